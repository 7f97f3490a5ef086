/*
 * Stand-in for libVLC's IVideoPlayer (org.videolan.libvlc): the native VLC player is a renderer
 * that can't be had here; this is the callback its video output would call on a size change.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
