/*
 * Carries only a message, passed unchanged to BwBaseException; it adds no fields or behaviour of
 * its own.
 */
package com.tormerix.exception;

import com.tormerix.base.exception.BwBaseException;

/**
 * Thrown by ServiceManager when a device service is asked for before init() or is not allowed on
 * this device.
 */
public class AidlServiceException extends BwBaseException {

    private static final long serialVersionUID = 1L;

    public AidlServiceException(String message) {
        super(message);
    }
}
