package com.alivc.player;

/**
 * Stand-in for the player SDK's native player and its key derivation: it renders nothing and
 * only records the URL it is given to play (lastUrl).
 */
public class TBMPlayer {
    /** The URL a player was last given to play. */
    public static String lastUrl;

    /** The native download mode: nothing to set here. */
    public static void setDownloadMode(String mode) {
    }

    /** The native key derivation: here just the three parts joined. */
    public static String getKey(String clientRand, String rand, String plainText) {
        return clientRand + ":" + rand + ":" + plainText;
    }

    public static int getCircleCount(String clientRand, String rand, String plainText) {
        return 0;
    }

    public void prepareAndPlay(String url) {
        lastUrl = url;
    }

    public void start() {
    }

    public void stop() {
    }
}
