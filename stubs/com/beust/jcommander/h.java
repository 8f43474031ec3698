package com.beust.jcommander;

/**
 * Stand-in for an outside library's interface that no served package holds under this name:
 * written from its one implementer, com.beust.jcommander.c.b.
 */
public interface h<T> {
    void a(String name, T object);
}
