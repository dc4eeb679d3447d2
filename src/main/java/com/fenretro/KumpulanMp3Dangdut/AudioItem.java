/*
 * An immutable record of one track; url is its key in the download cache and the player, and a
 * trackType of mp3 (any case) decides whether tags are read.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * One track of a playlist.
 */
public class AudioItem {
    public final String title;
    public final String url;
    public final String description;
    public final String trackType;

    public AudioItem(String title, String url, String description, String trackType) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.trackType = trackType;
    }
}
