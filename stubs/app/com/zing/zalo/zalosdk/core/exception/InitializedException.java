// Stand-in for the Zalo sign-in SDK: thrown when the SDK is used before initialize.
package com.zing.zalo.zalosdk.core.exception;

public class InitializedException extends Exception {
    public InitializedException(String message) {
        super(message);
    }
}
