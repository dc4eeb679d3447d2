/*
 * Namespace for LoadListener only; the private constructor keeps Callbacks itself from being
 * instantiated.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Callbacks {
    private Callbacks() {
    }

    /**
     * Told how loading an item ended: onError with a message and a negative code, then onLoaded.
     */
    interface LoadListener {
        void onLoaded(LoadResult result);

        void onError(String message, int code);
    }
}
