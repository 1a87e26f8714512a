package com.lanvelor.fnsdk.core;

/** Stand-in for the FN SDK host's exception. */
public class SsjjFNException extends Exception {
    public SsjjFNException(String message) {
        super(message);
    }
}
