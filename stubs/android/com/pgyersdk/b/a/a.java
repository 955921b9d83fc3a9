package com.pgyersdk.b.a;

/**
 * Stand-in for the crash/feedback SDK's exception thrown when a capture finds no activity.
 */
public class a extends RuntimeException {
    public a(String message) {
        super(message);
    }
}
