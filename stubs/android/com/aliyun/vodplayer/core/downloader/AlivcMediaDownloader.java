package com.aliyun.vodplayer.core.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alivc.player.AliyunErrorCode;
import com.brirora.ldz.shanghai.http.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the player SDK's native media downloader: it fetches the URL whole, on its own
 * thread, to the save path (m3u8 too: no segments, no decryption), reporting progress, completion
 * and errors on the main looper. Start and stop are reported by DownloadItem itself, so they are
 * not reported here.
 * It goes through the app's OkHttp client (tests point that client at the stand-in server).
 */
public class AlivcMediaDownloader {
    private OnDownloadErrorListener errorListener;
    private OnDownloadProgressListener progressListener;
    private OnDownloadCompletionListener completionListener;
    private String savePath;
    private volatile boolean stopped;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlivcMediaDownloader(Context context) {
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener l) {
        errorListener = l;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener l) {
        progressListener = l;
    }

    public void setOnDownloadCompletionListener(OnDownloadCompletionListener l) {
        completionListener = l;
    }

    public void setOnDownloadStartListener(OnDownloadStartListener l) {
    }

    public void setOnDownloadStopListener(OnDownloadStopListener l) {
    }

    public void setOnDownloadM3u8IndexUpdateListener(OnDownloadM3u8IndexUpdateListener l) {
    }

    /** The decryption key: nothing is decrypted here. */
    public void setDownloadSourceKey(String key, int circleCount) {
    }

    public void setDownloadMetaData(boolean encrypted, String quality, int progress) {
    }

    public void setSaveM3u8Path(String name, String dir) {
    }

    public void setSaveMp4Path(String path) {
        savePath = path;
    }

    public int startDownloadMedia(final String url, String format, int index) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }).start();
        return 0;
    }

    private void download(final String url) {
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        Request request = new Request.Builder().url(url).build();
        try (Response response = MyApplication.okHttpClient.newCall(request).execute();
             InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(file)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long done = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (stopped) {
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    final int reported = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onDownloadProgress(url, reported);
                        }
                    });
                }
            }
        } catch (final IOException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        errorListener.onDownloadError(url, AliyunErrorCode.ALIVC_ERR_DOWNLOAD_FAILED.getCode(), e.getMessage());
                    }
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                completionListener.onDownloadCompletion(url);
            }
        });
    }

    public void stopDownloadMedia() {
        stopped = true;
    }

    /** Stops and deletes what was saved. */
    public void clearDownloadMedia() {
        stopped = true;
        if (savePath != null) {
            new File(savePath).delete();
        }
    }

    public interface OnDownloadErrorListener {
        void onDownloadError(String url, int code, String msg);
    }

    public interface OnDownloadProgressListener {
        void onDownloadProgress(String url, int percent);
    }

    public interface OnDownloadCompletionListener {
        void onDownloadCompletion(String url);
    }

    public interface OnDownloadStartListener {
        void onDownloadStart(String url);
    }

    public interface OnDownloadStopListener {
        void onDownloadStop(String url);
    }

    public interface OnDownloadM3u8IndexUpdateListener {
        void onDownloadM3u8IndexUpdate(String url, int index);
    }
}
