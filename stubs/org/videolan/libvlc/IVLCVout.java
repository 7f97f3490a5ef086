/*
 * Stand-in for libVLC's video output (org.videolan.libvlc): the native VLC player is a renderer
 * that can't be had here, so there is nothing to draw into the view.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);

    void attachViews();

    void detachViews();
}
