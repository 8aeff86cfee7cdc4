package com.lansosdk.box;

/**
 * Thrown when a media file cannot be used by the engine.
 */
public class LSOFileNotSupportException extends Exception {

    public LSOFileNotSupportException(String message) {
        super(message);
    }
}
