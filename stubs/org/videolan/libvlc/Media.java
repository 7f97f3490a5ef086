/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the native VLC player is a renderer that
 * can't be had here. No stream is opened or decoded: every playable address counts as a clip of
 * LENGTH milliseconds, and one that no VLC access module takes (no scheme, or an unknown one)
 * can't be played.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class Media {

    public static final long LENGTH = 90 * 60 * 1000;
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtsp", "rtmp", "rtp", "udp", "mms", "file");
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    boolean isPlayable() {
        return uri != null && uri.getScheme() != null && SCHEMES.contains(uri.getScheme().toLowerCase());
    }

    /** Nothing native is held here, so there is nothing to free. */
    public void release() {
    }

    public long getDuration() {
        return isPlayable() ? LENGTH : -1;
    }
}
