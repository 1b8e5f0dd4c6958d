package com.utils.dbhelper.exception;

/**
 * Unchecked error of the helper, thrown on a missing id or a wrongly declared field.
 */
public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }
}
