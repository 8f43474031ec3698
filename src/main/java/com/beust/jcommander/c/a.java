package com.beust.jcommander.c;

import com.beust.jcommander.d;

/**
 * No-op implementation of {@link d}
 */
public class a implements d {

    /**
     * Ignores every name and value, so it can be used wherever a d is required.
     */
    @Override
    public void a(String name, String value) {
        // no-op
    }
}
