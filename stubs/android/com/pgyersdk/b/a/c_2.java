package com.pgyersdk.b.a;

/**
 * Stand-in for the crash/feedback SDK's exception thrown when a capture gives no bitmap.
 */
public class c_2 extends RuntimeException {
    public c_2() {
    }
}
