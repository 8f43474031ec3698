package com.beust.jcommander.validators;

import com.beust.jcommander.IValueValidator;
import com.beust.jcommander.ParameterException;

/**
 * No-op implementation of {@link IValueValidator}
 */
public class NoValueValidator<T> implements IValueValidator<T> {

    /**
     * Ignores every call, so it can fill any place that needs an IValueValidator.
     */
    @Override
    public void validate(String name, T object) throws ParameterException {
        // no-op
    }
}
