/*
 * Single-method callback that delivers a track's tags, or null, to its receiver.
 */
package com.fenretro.KumpulanMp3Dangdut;

interface InfoCallback {
    /**
     * @param trackInfo the track's tags, or null when it has none
     */
    void onTrackInfo(TrackInfo trackInfo);
}
