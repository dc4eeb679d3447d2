/*
 * Wraps one object in a Binder so that a client in the same process can cast the binder from
 * onBind and call getService().
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.os.Binder;

/**
 * Hands a bound client the service itself (local binding only).
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
