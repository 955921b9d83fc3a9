package com.aliyun.vodplayer.core.downloader;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The player SDK's store of download state: one "{save file name}.info" file per media in the
 * download folder with its status, progress and m3u8 index, so a later download of the same
 * media resumes from it.
 */
public class InfoSaveHelper {
    private final String downloadDir;

    public InfoSaveHelper(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    private File infoFile(AliyunDownloadMediaInfo info) {
        return new File(downloadDir, new File(info.getSavePath()).getName() + ".info");
    }

    /** Sets the saved status, progress and index on the info, if this media has saved ones. */
    public void fillDownloadInfoFromCache(AliyunDownloadMediaInfo info) {
        File file = infoFile(info);
        if (!file.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            saved.load(in);
            info.setStatus(AliyunDownloadMediaInfo.Status.valueOf(saved.getProperty("status")));
            info.setProgress(Integer.parseInt(saved.getProperty("progress")));
            info.setDownloadIndex(Integer.parseInt(saved.getProperty("downloadIndex")));
        } catch (IOException | RuntimeException e) {
            // an unreadable record counts as none
        }
    }

    public void saveInfo(AliyunDownloadMediaInfo info) {
        new File(downloadDir).mkdirs();
        Properties saved = new Properties();
        saved.setProperty("status", info.getStatus().name());
        saved.setProperty("progress", String.valueOf(info.getProgress()));
        saved.setProperty("downloadIndex", String.valueOf(info.getDownloadIndex()));
        try (OutputStream out = new FileOutputStream(infoFile(info))) {
            saved.store(out, null);
        } catch (IOException e) {
            // the download itself goes on; only resuming is lost
        }
    }

    public void deleteInfo(AliyunDownloadMediaInfo info) {
        infoFile(info).delete();
    }
}
