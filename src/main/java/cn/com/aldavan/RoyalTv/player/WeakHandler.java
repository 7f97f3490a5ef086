package cn.com.aldavan.RoyalTv.player;

import android.os.Handler;

/**
 * Despite the name, it holds a strong reference to its owner; the type parameter VLCplayer is only
 * a generic name.
 */
public class WeakHandler<VLCplayer> extends Handler {
	private VLCplayer palyer ;
	
	public WeakHandler(VLCplayer vlCplayer){
		
		this.palyer = vlCplayer;
	}
	
	public VLCplayer getOwner(){
		
		return palyer;
		
	}
}
