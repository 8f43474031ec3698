package com.beust.jcommander.validators;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * No-op implementation of {@link IParameterValidator}
 */
public class NoValidator implements IParameterValidator {

    /**
     * Ignores every name and value, so it can be used wherever an IParameterValidator is required.
     */
    @Override
    public void validate(String name, String value) throws ParameterException {
        // no-op
    }
}
