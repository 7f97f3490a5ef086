package cn.com.aldavan.RoyalTv.player;

import android.os.Handler;

/**
 * Despite the name, it holds a strong reference to its owner.
 */
public class WeakHandler<T> extends Handler {
	private T owner;
	
	public WeakHandler(T owner){
		
		this.owner = owner;
	}
	
	public T getOwner(){
		
		return owner;
		
	}
}
