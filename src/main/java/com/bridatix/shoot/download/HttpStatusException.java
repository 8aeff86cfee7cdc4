/*
 * Checked exception that carries an HTTP status text as its message.
 */
package com.bridatix.shoot.download;

public class HttpStatusException extends Exception {
    public HttpStatusException(String status) {
        super(status);
    }
}
