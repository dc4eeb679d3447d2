/*
 * Holds five tag strings as package-private fields with no logic of its own.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * The tags read from a track.
 */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String year;
    String genre;
}
