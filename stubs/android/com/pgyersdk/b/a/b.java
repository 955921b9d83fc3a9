package com.pgyersdk.b.a;

/**
 * Stand-in for the crash/feedback SDK's capture error object handed to the capture listener.
 */
public class b {
    public final String message;

    public b(String message) {
        this.message = message;
    }
}
