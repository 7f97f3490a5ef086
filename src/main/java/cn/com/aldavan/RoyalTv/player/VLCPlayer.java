/*
 * Wraps a LibVLC MediaPlayer in a SurfaceView and reports playback events to a VLCplyStaBack. Each
 * constructor calls init, which creates the LibVLC instance and the player and installs one
 * listener. That listener turns Playing, Paused, Stopped, EndReached and EncounteredError events
 * into mPlayState codes and callback calls. Callers then run initPlayer to supply the Activity,
 * callback and stream Uri, and play to bind this view as the video output and start. Frame size
 * reports arrive through setSurfaceSize and are posted to mHandler, which runs changeSurfaceSize
 * to resize the layout; destroy releases the player and LibVLC.
 */
package cn.com.aldavan.RoyalTv.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.socks.library.KLog;

import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VLCPlayer extends SurfaceView implements IVideoPlayer{
	
	Media media ;
	MediaPlayer mediaPlayer;
	public LibVLC mLibVLC;
	private Context mContext;
	/**
	 * Written only by the listener: -1 at start and after an error, 1 playing, 2 paused, 3
	 * stopped, 0 end reached.
	 */
	private int mPlayState = -1;
	/**
	 * Derived in initPlayer from the byte size of an RGBX_8888 pixel.
	 */
	private int mSurfaceAlign;//Surface对齐
	/**
	 * Last frame height and width from setSurfaceSize, both 0 until the first report;
	 * changeSurfaceSize derives the video aspect ratio from them.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	//Surface尺寸对应的常量
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Handler message code, not a sizing mode; it shares the value 1 with SURFACE_FIT_HORIZONTAL
	 * without clashing because it is only compared with msg.what.
	 */
	private static final int SURFACE_SIZE = 1;
	/**
	 * SURFACE_FILL matches no case in changeSurfaceSize, so the default branch keeps the full
	 * display width and height.
	 */
	private int mCurrentSize = SURFACE_FILL;
	
	/**
	 * Set by initPlayer; the listener calls it for each handled event without a null check, so
	 * initPlayer has to run before playback events arrive.
	 */
	VLCplyStaBack mCb = null;
	/** Set once in init; stop() takes it off the player and initPlayer puts it back. */
	private MediaPlayer.EventListener mListener;
	
	/**
	 * Built through Handler's no-argument constructor, so its messages run on the looper of the
	 * thread that constructs the view.
	 */
	@SuppressLint("HandlerLeak")
	private final VideoPlayerHandler mHandler = new VideoPlayerHandler(this);
	
	 public VLCPlayer(Context context) {
	        super(context);
	        Log.i("MichaelVLCPlayer","VLCPlayer == 1");
	        init();
	    }
	

	    public VLCPlayer(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        Log.i("MichaelVLCPlayer","VLCPlayer == 3");
	        init();
	    }

	    public VLCPlayer(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        Log.i("MichaelVLCPlayer","VLCPlayer == 2");
	        init();
	    }
	    
	    /**
	     * Creates LibVLC and the player only while they are null, so a second call reuses them; if
	     * creation throws, it returns before the listener is built and mListener stays null.
	     */
	    public void init() {
	    	
	        try {
	            if (mLibVLC == null){
	            	KLog.i("VLCPlayer mLibVLC == null");
	            	Log.i("MichaelVLCPlayer","VLCPlayer mLibVLC == null");
	                mLibVLC = new LibVLC() ;
	            }
	            if (mediaPlayer == null){
	            	mediaPlayer = new MediaPlayer(mLibVLC) ;
	            	
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            return;
	        }


	        // One listener serves the whole life of the view; each handled case updates mPlayState
	        // and forwards to mCb.
	        mediaPlayer.setEventListener(mListener = new MediaPlayer.EventListener() {
	            @Override
	            public void onEvent(MediaPlayer.Event event) {
	                switch (event.type)
	                {
	                    case MediaPlayer.Event.Playing: {
	                    	
	                        // A failure in the callback or in the length logging is only logged,
	                        // and the state still becomes 1.
	                        try {
	                        	mCb.playing(mediaPlayer.getLength());
	                        	
	                        	Log.i("MichaelVLCPlayer000","media.getDuration() = "+media.getDuration());
	                        	Log.i("MichaelVLCPlayer001","mediaPlayer.getLength() = "+mediaPlayer.getLength());
	                            KLog.i("mLibVLC.length:"+ mediaPlayer.getLength());
	                            KLog.i("MediaPlayerPlaying");
	                        } catch (Exception e) {
	                        	KLog.e(e.toString());
	                        }
	                        mPlayState = 1;
	                        break;
	                    }
	                    case MediaPlayer.Event.Paused: {
	                        mPlayState = 2;
	                        mCb.pause();
	                        break;
	                    }
	                    case MediaPlayer.Event.Stopped: {
	                        mPlayState = 3;
	                        KLog.i("MediaPlayerStopped");
	                        mCb.stopped();
	                        break;
	                    }
	                    case MediaPlayer.Event.EndReached: {
	                    	 KLog.i("MediaPlayerEndReached");
	                        mPlayState = 0;
	                        mCb.end();
	                        break;
	                    }
	                    // Resets the state to -1, the same value it holds before the first event.
	                    case MediaPlayer.Event.EncounteredError:
	                    	 KLog.i("MediaPlayerEncounteredError");
	                        mPlayState = -1;
	                        mCb.error();
	                        break;

	                    default:
	                        break;
	                }
	            }
	        });
	        
	    }
	    
	    /**
	     * mContext must be an Activity because changeSurfaceSize casts it; each call replaces the
	     * Media on the same player, releasing the previous one, and sets the listener again.
	     */
	    public void initPlayer(Activity context,VLCplyStaBack cb,Uri uri) {

	    	KLog.i("VLCPlayer initPlayer == ");
	    	Log.i("MichaelVLCPlayer", "uri ==" + uri);
	        mContext = context;
	        mCb = cb;
	        setKeepScreenOn(true);

	        PixelFormat info = new PixelFormat();
	        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
	        int bytesPerPixel = info.bytesPerPixel;
	        // RGBX_8888 has 4 bytes per pixel, so the alignment works out to 16 / 4 - 1 = 3.
	        mSurfaceAlign = 16 / bytesPerPixel - 1;
	       
	        // Releasing the old Media first means the view holds only one Media after repeated
	        // calls.
	        if (media != null) {
	            media.release();
	        }
            media = new Media(mLibVLC,uri);
	        
	        mediaPlayer.setMedia(media);
	        mediaPlayer.setEventListener(mListener);
	        
	    }
	    
	    /**
	     * Detaching first lets play be called again to rebind the output to this view; detach and
	     * attach failures are printed and playback still starts. The guard tests mLibVLC, which
	     * destroy sets to null, so play does nothing after destroy.
	     */
	    public void play() {
			
	    	if (null != mLibVLC) {
				
	    		try {
					mediaPlayer.getVLCVout().detachViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		mediaPlayer.getVLCVout().setVideoView(this);
				try {
					mediaPlayer.getVLCVout().attachViews();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
				mediaPlayer.play();
			}
	    	
	    }
	    
	    /**
	     * Returns -1 until initPlayer has created a Media, otherwise the player's current position
	     * in milliseconds.
	     */
	    public long getPlayTime() {
	    	
	    	if (null != media) {
	    		
				Log.i("MichaelVLCPlayer", "getPlayTime = " + mediaPlayer.getTime()+"  media.getDuration()== "+media.getDuration());
				return mediaPlayer.getTime();
			}else {
				
				return -1;
			}
	    	
	    }
	    
	    /**
	     * Returns -1 only when the player was never created; otherwise the length the player
	     * reports.
	     */
	    public long getTotalLenght(){
	    	
	    	if(null != mediaPlayer){
				Log.i("MichaelVLCPlayer2", "getTotalLenght = " + mediaPlayer.getLength());
				return mediaPlayer.getLength();
			}else {
				
				return -1;
			}
	    	
	    }
	    
	    public boolean isPlaying() {
			
	    	if(mediaPlayer != null){
	    		
				return mediaPlayer.isPlaying();
			}
			return false;
		}
	
		/**
		 * stop() removes the event listener only while playing; releasing the player then drops it,
		 * so the callback gets no Stopped event after destroy.
		 */
		public void destroy() {
			
			KLog.i("VLCPlayer destroy == ");
			
			// stop runs first so that, while playing, the listener is cleared before the player is
			// stopped and released; LibVLC is released after the player built on it, and nulling
			// mLibVLC turns play into a no-op.
			this.stop();
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			if(mLibVLC != null){
				mLibVLC.release();
			}
			mLibVLC = null;
		}

		/**
		 * Acts only while playing: the listener is removed before stopping, so no Stopped event
		 * reaches mCb; when paused or idle nothing changes.
		 */
		public void stop() {
			
			if( null != mediaPlayer  && mediaPlayer.isPlaying()){
				
		    	mediaPlayer.setEventListener(null);
		    	mediaPlayer.stop();
			}
		}

		public void pause() {
			if(isPlaying()){
				mediaPlayer.pause();
			}
			
		}

		/**
		 * Pauses if needed, seeks, then always calls play, so seeking on a paused stream resumes
		 * it; for example 90000 seeks to what getTimeFormat shows as "0:1:30".
		 */
		public void setMovieTime(long miao) {
			
			if(isPlaying()){
				mediaPlayer.pause();
			}
			mediaPlayer.setTime(miao);
			mediaPlayer.play();
		}
		
	
		/**
		 * Splits milliseconds into unpadded fields: 3725000 gives hour 1, minute (3725000 -
		 * 3600000) / 60000 = 2, second 5000 / 1000 = 5, so "1:2:5".
		 */
		public static String getTimeFormat(long mi) {
			long hour = mi / (1000 * 60 * 60);
			long minute = (mi- (hour * 60 * 60 * 1000)) / (1000 * 60);
			long second = (mi- (hour * 60 * 60 * 1000) - (minute * 60 * 1000)) / (1000);
			
			return hour+":"+minute+":"+second;
		}

		/**
	     * 尺寸发生改变后调用的接口方法
	     */
		@Override
		public void setSurfaceSize(int width, int height, int visible_width,
				int visible_height, int sar_num, int sar_den) {
			
			Log.i("MichaelVlcP", "setSurfaceSize");
			Log.i("MichaelVlcP", "调用了setSurfaceSize");
			// Only a changed width or height posts SURFACE_SIZE, and the resize then runs on the
			// handler's thread instead of the caller's.
			if (mVideoHeight != height || mVideoWidth != width)
			{
				mVideoHeight = height;
				mVideoWidth = width;
				
				
				KLog.i("mVideoHeight =="+height);
				KLog.i("mVideoWidth =="+width);
				Message msg = mHandler.obtainMessage(SURFACE_SIZE);
				mHandler.sendMessage(msg);
			}
		}
		
		 /**
	     * 改变Surface尺寸
	     * The computed size is applied to the view's layout.
	     */
	    private void changeSurfaceSize()
	    {
	    	// The display size comes from the Activity kept by initPlayer and is narrowed per mode
	    	// below.
	    	int dWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
	        int dHeight = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
	        KLog.i("dWidth == " + dWidth);
	        KLog.i("dHeight == " + dHeight);

	        // save video aspect ratio (width / height)
	        double videoAspectRatio = (double)mVideoWidth / mVideoHeight;
	        // screen aspect ratio
	        double screenAR = (double)dWidth / dHeight;

	        // Best fit with a 1920x1080 display and a 640x480 video: the screen ratio 1.78 is not
	        // below 1.33, so the width becomes (int)(1080 * 1.333) = 1440 and the layout is
	        // 1440x1080.
	        switch (mCurrentSize)
	        {
	            case SURFACE_BEST_FIT:
	                if (screenAR < videoAspectRatio)
	                {
	                    dHeight = (int)(dWidth / videoAspectRatio);
	                }
	                else
	                {
	                    dWidth = (int)(dHeight * videoAspectRatio);
	                }
	                break;
	            // Keeps the display width and lets the height follow the video ratio, so the
	            // height can exceed the display: 1920 / 1.333 = 1440 on a 1080-high screen.
	            case SURFACE_FIT_HORIZONTAL:
	                dHeight = (int)(dWidth / videoAspectRatio);
	                break;
	            case SURFACE_FIT_VERTICAL:
	                dWidth = (int)(dHeight * videoAspectRatio);
	                break;
	            // Same fitting as best fit, but with a fixed 4:3 ratio in place of the video's
	            // own.
	            case SURFACE_4_3:
	                videoAspectRatio = 4D / 3;
	                if (screenAR < videoAspectRatio)
	                {
	                    dHeight = (int)(dWidth / videoAspectRatio);
	                }
	                else
	                {
	                    dWidth = (int)(dHeight * videoAspectRatio);
	                }
	                break;
	            case SURFACE_16_9:
	                videoAspectRatio = 16D / 9;
	                if (screenAR < videoAspectRatio)
	                {
	                    dHeight = (int)(dWidth / videoAspectRatio);
	                }
	                else
	                {
	                    dWidth = (int)(dHeight * videoAspectRatio);
	                }
	                break;
	            // Uses the frame size from setSurfaceSize without scaling.
	            case SURFACE_ORIGINAL:
	                dHeight = mVideoHeight;
	                dWidth = mVideoWidth;
	                break;
	            default:
	                break;
	        }
	        // Writing the size back through setLayoutParams makes the view request a new layout
	        // pass.
	        ViewGroup.LayoutParams lp = getLayoutParams();
	        lp.width = dWidth;
	        lp.height = dHeight;
	        setLayoutParams(lp);
	    }
	    
	    
	    /**
	     * Reaches the player through getOwner and drops the message when the owner is null.
	     */
	    private static class VideoPlayerHandler extends WeakHandler<VLCPlayer> {
			public VideoPlayerHandler(VLCPlayer owner) {
				super(owner);
			}

			@Override
			public void handleMessage(Message msg) {
				VLCPlayer player = getOwner();
				if (player == null)
					return;

				// Only SURFACE_SIZE is handled; other codes are ignored.
				switch (msg.what)
				{
					case SURFACE_SIZE:
						player.changeSurfaceSize();
						break;
				}				
			}
		};

	
}
