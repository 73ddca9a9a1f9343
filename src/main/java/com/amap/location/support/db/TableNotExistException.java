package com.amap.location.support.db;

/**
 * Thrown by IDbHelper operations on a table that does not exist.
 */
public class TableNotExistException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; cause keeps the underlying error.
     */
    public TableNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
