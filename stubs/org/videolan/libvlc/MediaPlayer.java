/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc): the native VLC player is a renderer
 * that can't be had here. It decodes nothing; it keeps the play state and a clock, and sends
 * Playing, Paused, Stopped, EndReached and EncounteredError to its listener on the main thread,
 * as the player does.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout() {
        @Override
        public void setVideoView(SurfaceView view) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    };
    private EventListener listener;
    private Media media;
    private boolean playing;
    /** Position at the last start, pause or seek, and the uptime at which it was taken. */
    private long position;
    private long since;
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            position = getLength();
            playing = false;
            send(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Frees the player: its clock stops and its listener gets no more events. */
    public void release() {
        handler.removeCallbacks(endReached);
        playing = false;
        listener = null;
        media = null;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        handler.removeCallbacks(endReached);
        this.media = media;
        playing = false;
        position = 0;
    }

    public void play() {
        if (playing || media == null) {
            return;
        }
        if (!media.isPlayable()) {
            send(Event.EncounteredError);
            return;
        }
        if (position >= getLength()) {
            position = 0;
        }
        playing = true;
        since = SystemClock.uptimeMillis();
        handler.postDelayed(endReached, getLength() - position);
        send(Event.Playing);
    }

    public void pause() {
        if (playing) {
            position = getTime();
            playing = false;
            handler.removeCallbacks(endReached);
            send(Event.Paused);
        }
    }

    public void stop() {
        handler.removeCallbacks(endReached);
        playing = false;
        position = 0;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getLength() {
        return media == null ? -1 : media.getDuration();
    }

    public long getTime() {
        if (!playing) {
            return position;
        }
        return Math.min(getLength(), position + SystemClock.uptimeMillis() - since);
    }

    public void setTime(long time) {
        position = Math.max(0, Math.min(time, getLength()));
        since = SystemClock.uptimeMillis();
        if (playing) {
            handler.removeCallbacks(endReached);
            handler.postDelayed(endReached, getLength() - position);
        }
    }

    private void send(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }
}
