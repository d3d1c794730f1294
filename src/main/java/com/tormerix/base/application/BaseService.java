/*
 * Subclasses call the validate helpers at the start of their methods, so a bad argument stops the
 * call before any device work; each message names the argument and the values involved. The
 * rethrow helpers let checked exceptions pass out of methods that declare none.
 */
package com.tormerix.base.application;

import android.content.Context;

import com.tormerix.utils.AppTools;

/**
 * Base of the device binders: the Context each one keeps, and the argument checks and exception
 * helpers they share. Every check throws an unchecked exception.
 */
public class BaseService {
    // The binders keep their Context under the name each was written with.
    protected Context a;
    protected Context appContext;
    protected Context mContext;
    protected Context context;

    public BaseService() {
    }

    protected void validateNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * Inclusive bound: a value equal to min passes. E.g. with min 1, a value of 0 throws "must be
     * at least 1, was 0".
     */
    protected void validateMinNumber(int value, String name, int min) {
        if (value < min) {
            throw new IllegalArgumentException(name + " must be at least " + min + ", was " + value);
        }
    }

    protected void validateMinNumber(long value, String name, long min) {
        if (value < min) {
            throw new IllegalArgumentException(name + " must be at least " + min + ", was " + value);
        }
    }

    /**
     * Inclusive bound: a value equal to max passes.
     */
    protected void validateMaxNumber(int value, String name, int max) {
        if (value > max) {
            throw new IllegalArgumentException(name + " must be at most " + max + ", was " + value);
        }
    }

    /**
     * A linear search of the allowed values; an empty list rejects every value.
     */
    protected void validateInclude(int value, String name, int... allowed) {
        for (int v : allowed) {
            if (v == value) {
                return;
            }
        }
        throw new IllegalArgumentException(name + " has an unsupported value " + value);
    }

    protected void validateEqual(int value, String name, int expected) {
        if (value != expected) {
            throw new IllegalArgumentException(name + " must be " + expected + ", was " + value);
        }
    }

    /** The running SDK must be newer than the given version (see AppTools.validateSdkVersion). */
    protected void validateSdkVersion(String version) {
        AppTools.validateSdkVersion(version);
    }

    /** Throws any Throwable unchanged without declaring it; written as "throw rethrow$(e)". */
    protected static RuntimeException rethrow$(Throwable t) {
        // sneaky is called with T bound to RuntimeException, so no throws clause is needed, while
        // the original Throwable, checked or not, is thrown unchanged. The return type lets
        // callers write throw, so the compiler sees the path end.
        throw BaseService.<RuntimeException>sneaky(t);
    }

    /**
     * Does the same as rethrow$ under another name.
     */
    protected static RuntimeException sneakyThrow(Throwable t) {
        throw BaseService.<RuntimeException>sneaky(t);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        // The cast to T is unchecked and erased, so it never fails at run time.
        throw (T) t;
    }
}
