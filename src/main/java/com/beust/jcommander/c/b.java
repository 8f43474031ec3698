package com.beust.jcommander.c;

import com.beust.jcommander.h;

/**
 * No-op implementation of {@link h}
 */
public class b<T> implements h<T> {

    /**
     * Ignores every call, so it can fill any place that needs an h.
     */
    @Override
    public void a(String name, T object) {
        // no-op
    }
}
