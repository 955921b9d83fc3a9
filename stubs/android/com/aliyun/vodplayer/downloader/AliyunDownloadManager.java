package com.aliyun.vodplayer.downloader;

import android.content.Context;

import java.io.File;

/**
 * The player SDK's download manager: only the parts the download core calls (where a download is
 * saved, whether the encryption file is there).
 */
public class AliyunDownloadManager {
    private static AliyunDownloadManager instance;
    private final Context context;

    private AliyunDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager(context);
        }
        return instance;
    }

    /** {dir}/{vid}_{quality}.{format}, e.g. /dl/abc_HD.m3u8. */
    public static String createSavePath(AliyunDownloadMediaInfo info, String dir) {
        return new File(dir, info.getVid() + "_" + info.getQuality() + "." + info.getFormat()).getAbsolutePath();
    }

    /** The encryption file an app puts in its files folder for "on-encryption" downloads. */
    public boolean isEncryptFileExits() {
        return new File(context.getFilesDir(), "encryptedApp.dat").exists();
    }
}
