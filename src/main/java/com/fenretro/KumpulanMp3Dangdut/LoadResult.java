/*
 * Immutable: source is final and the constructor is the only place that sets it.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * How loading an item ended: the file or URL it resolved to, or null when it failed.
 */
final class LoadResult {
    final String source;

    LoadResult(String source) {
        this.source = source;
    }
}
