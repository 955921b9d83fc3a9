package com.pgyersdk.crash;

/**
 * Stand-in for the crash-report service's entry point: nothing is reported from here.
 */
public class PgyCrashManager {

    /**
     * Empty here; the SDK's register installs a handler that reports uncaught exceptions.
     */
    public static void register() {
    }
}
