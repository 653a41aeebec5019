// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (library not served here).
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
