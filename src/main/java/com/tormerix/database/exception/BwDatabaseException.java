/*
 * Signals a database failure; BaseDbManagerDao wraps every error it catches in this type, keeping
 * only the message.
 */
package com.tormerix.database.exception;

import com.tormerix.base.exception.BwBaseException;

public class BwDatabaseException extends BwBaseException {

    private static final long serialVersionUID = 7887261278241877779L;

    public BwDatabaseException() {
    }

    public BwDatabaseException(String detailMessage) {
        super(detailMessage);
    }

}
