/*
 * Stand-in for libVLC's LibVLC instance (org.videolan.libvlc): the native VLC player is a renderer
 * that can't be had here; nothing is loaded.
 */
package org.videolan.libvlc;

public class LibVLC {

    /** Nothing native is held here, so there is nothing to free. */
    public void release() {
    }
}
