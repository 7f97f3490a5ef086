/*
 * Callbacks through which VLCPlayer's event listener reports playback state; playing receives the
 * player's length.
 */
package cn.com.aldavan.RoyalTv.player;

public interface VLCplyStaBack {

	void stopped();
	
	void playing(long totalLength);
	
	void pause();
	
	void error();
	
	void end();
	
	void buffering(int previousBuffering);
}
