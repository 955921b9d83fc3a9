/*
 * Drives the video screen (SkinActivity) and the player SDK's download and quality-choice classes
 * under Robolectric. Results are checked in TBMPlayer.lastUrl, in toasts, in view visibility and
 * in the JSON the StubServer keeps in server.data. Each test starts from setUp, which clears
 * static state and logs in. play opens the screen for a vid and waits with await, because the
 * player core answers from its own threads. Download tests build a DownloadItem from a play auth
 * fetched through MainHttp and read what its listener reports through Recorder.
 */
package com.brirora.ldz.shanghai;

import android.content.Intent;
import android.view.View;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.core.QualityChooser;
import com.aliyun.vodplayer.core.downloader.DownloadItem;
import com.aliyun.vodplayer.core.requestflow.mtsrequest.bean.PlayInfoList;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.brirora.ldz.shanghai.activity.SkinActivity;
import com.brirora.ldz.shanghai.http.HttpBase;
import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.ResponseHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.Robo;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Holds the JSON the tests read back after acting: the watch logs under "video" and the list
     * under "reports".
     */
    private StubServer server;
    /** Run when the download flow asks for a fresh play auth, while it resolves the media. */
    private Runnable onRefresh;

    @Before
    public void setUp() throws Exception {
        server = Robo.server();
        // Static fields outlive a single test in the same JVM. Clearing the token and the last
        // played URL keeps one test's login or URL from satisfying the next test's assertions or
        // its await condition.
        HttpBase.token = "";
        TBMPlayer.lastUrl = null;
        Robo.login("student01", "123456");
    }

    /** The player core runs its requests on its own threads: wait for them too. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, so about 5 s. On timeout it returns without failing,
        // and the caller's following assertions are what report the problem.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Robo.settle();
        }
    }

    private static ActivityController<SkinActivity> play(String vid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("timuId", "T1001");
        // The source extra comes back as the string "7" in the watch log checked in
        // playsStoredVideoAndLogsWatchTime.
        intent.putExtra("source", 7);
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class, intent).setup();
        // Stops waiting on either outcome: a URL handed to the player on success, or a toast on a
        // service error, as in unknownVideoShowsTheServiceError.
        await(() -> TBMPlayer.lastUrl != null || ShadowToast.getTextOfLatestToast() != null);
        return controller;
    }

    @Test
    public void playsStoredVideoAndLogsWatchTime() throws Exception {
        ActivityController<SkinActivity> controller = play("V1001");
        // OD asked; of OD's mp4 and m3u8 the mp4 is taken
        assertEquals("https://media.example/vod-media/V1001/OD.mp4", TBMPlayer.lastUrl);
        // The screen hides videoLayout once a URL plays; on the error path it stays VISIBLE.
        assertEquals(View.GONE, controller.get().findViewById(R.id.videoLayout).getVisibility());
        // Sleeping 1.1 s guarantees at least one whole second of watching, which is why the logged
        // time must be at least 1.
        Thread.sleep(1100);
        // The watch log is only expected after the screen is torn down and the main looper is
        // settled, so it is read at index 0 only afterwards.
        controller.pause().stop().destroy();
        Robo.settle();
        JsonObject log = server.data.getAsJsonObject("video").getAsJsonArray("logs").get(0).getAsJsonObject();
        assertEquals("V1001", log.get("videoLog").getAsString());
        assertEquals("7", log.get("source").getAsString());
        assertTrue(Integer.parseInt(log.get("time").getAsString()) >= 1);
    }

    @Test
    public void unknownVideoShowsTheServiceError() throws Exception {
        ActivityController<SkinActivity> controller = play("V9999");
        // The service's own message is shown unchanged, and no URL ever reaches the player.
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertNull(TBMPlayer.lastUrl);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.videoLayout).getVisibility());
    }

    @Test
    public void leavingBeforeThePlayAuthArrivesBuildsNoPlayer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinActivity.class).putExtra("vid", "V1001");
        // the screen opens and is left again before the main looper runs the answer
        Robolectric.buildActivity(SkinActivity.class, intent).create().start().resume().pause().stop().destroy();
        Robo.settle();
        // no player set up for the gone screen: no learning record, nothing played
        for (int i = 0; i < server.data.getAsJsonArray("reports").size(); i++) {
            assertFalse("userLearning".equals(server.data.getAsJsonArray("reports").get(i).getAsJsonObject().get("kind").getAsString()));
        }
        assertNull(TBMPlayer.lastUrl);
    }

    /** Records what a download reports. */
    private static class Recorder implements AliyunDownloadInfoListener {
        /**
         * Download callbacks arrive on the player's threads while await reads the list on the test
         * thread, so the list must be safe for concurrent add and read.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onStart(AliyunDownloadMediaInfo info) {
            events.add("start");
        }

        public void onProgress(AliyunDownloadMediaInfo info, int percent) {
            events.add("progress " + percent);
        }

        /**
         * Index updates are not recorded, so the event list only ever holds start, progress,
         * complete, stop and error entries.
         */
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index) {
        }

        public void onCompletion(AliyunDownloadMediaInfo info) {
            events.add("complete");
        }

        public void onStop(AliyunDownloadMediaInfo info) {
            events.add("stop");
        }

        public void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId) {
            events.add("error " + code);
        }
    }

    /** A download item for the video, with a play auth from the app's server. */
    private DownloadItem downloadItem(String vid, String quality, String format, Recorder recorder) {
        // A one-element array lets the anonymous handler hand back the body. It is only filled
        // once Robo.settle has run the response. If the request fails it stays null, and the test
        // stops at the playAuth parsing below.
        final String[] playAuth = new String[1];
        MainHttp.getVideoPlayAuth(vid, new ResponseHandler() {
            public void onSuccess(String body) {
                playAuth[0] = body;
            }

            public void onFailure(String result) {
            }
        });
        Robo.settle();
        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        builder.setVid(vid);
        // The server's body is a JSON object, and only its playAuth string goes into the builder.
        builder.setPlayAuth(new Gson().fromJson(playAuth[0], JsonObject.class).get("playAuth").getAsString());
        builder.setQuality(quality);
        builder.setFormat(format);
        final AliyunPlayAuth auth = builder.build();
        AliyunDownloadConfig config = new AliyunDownloadConfig();
        // All items share the "dl" folder under the app cache. That is what lets the second item
        // in downloadSavesTheFileWithProgress find the first item's finished download.
        config.setDownloadDir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath());
        DownloadItem item = new DownloadItem(RuntimeEnvironment.getApplication(), auth, config,
                (v, q, f, t, encrypted) -> {
                    if (onRefresh != null) {
                        onRefresh.run();
                    }
                    return auth;
                });
        item.setDownloadInfoListener(recorder);
        return item;
    }

    @Test
    public void downloadSavesTheFileWithProgress() throws Exception {
        Recorder recorder = new Recorder();
        DownloadItem item = downloadItem("V1001", "HD", "flv", recorder);
        // run is called on the test thread, and the await afterwards waits for both start and
        // complete to be reported.
        item.run();
        await(() -> recorder.events.containsAll(Arrays.asList("start", "complete")));
        AliyunDownloadMediaInfo info = item.getDownloadMediaInfo();
        assertEquals(AliyunDownloadMediaInfo.Status.Complete, info.getStatus());
        assertEquals(120000, new File(info.getSavePath()).length());
        // An index above 1 means at least two events came before "progress 100", for example
        // "start" and an earlier progress, so progress was reported in steps rather than once.
        assertTrue(recorder.events.contains("progress 100") && recorder.events.indexOf("progress 100") > 1);
        // the saved info tells a later item for the same media it is done
        assertEquals(AliyunDownloadMediaInfo.Status.Complete,
                downloadItem("V1001", "HD", "flv", new Recorder()).getDownloadMediaInfo().getStatus());
    }

    @Test
    public void downloadStoppedWhileItsMediaIsResolvedDoesNotStart() throws Exception {
        Recorder recorder = new Recorder();
        DownloadItem[] item = new DownloadItem[1];
        // JUnit builds a new VideoTest for each test, so onRefresh is null everywhere but here.
        // Here it stops the item while the item is still asking for a fresh auth.
        onRefresh = () -> item[0].stopDownloadMedia();
        item[0] = downloadItem("V1001", "HD", "flv", recorder);
        item[0].run();
        // A fixed sleep is used instead of await because the expected outcome is that nothing
        // happens.
        Thread.sleep(500);
        Robo.settle();
        // "[]" means not even "start" was reported.
        assertEquals("[]", recorder.events.toString());
        assertFalse(new File(item[0].getDownloadMediaInfo().getSavePath()).exists());
    }

    @Test
    public void downloadOffModeIsRefused() throws Exception {
        Recorder recorder = new Recorder();
        // V1003's record on the server does not allow downloading. The first event must therefore
        // be the no-permission error, and no file may be written.
        DownloadItem item = downloadItem("V1003", "SD", "mp4", recorder);
        item.run();
        await(() -> !recorder.events.isEmpty());
        assertEquals("error " + AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(), recorder.events.get(0));
        assertFalse(new File(item.getDownloadMediaInfo().getSavePath()).exists());
    }

    /**
     * Each string is "definition format", with any third word marking the entry as encrypted. The
     * whole string becomes the URL, so the returned URL shows which entry won. For example, "HD
     * m3u8 enc" gives definition HD, format m3u8, encryption true and url "HD m3u8 enc".
     */
    private static QualityChooser chooser(String... infos) throws Exception {
        JSONArray list = new JSONArray();
        for (String info : infos) {
            String[] p = info.split(" ");
            list.put(new JSONObject().put("definition", p[0]).put("format", p[1])
                    .put("encryption", p.length > 2).put("url", info));
        }
        // Gson parses leniently by default, so the unquoted playInfos key is accepted.
        return new QualityChooser(new Gson().fromJson("{playInfos:" + list + "}", PlayInfoList.class), "rand");
    }

    @Test
    public void qualityChooserRules() throws Exception {
        // nearest supported quality, the lower one on a tie
        QualityChooser chooser = chooser("SD mp4", "2K mp4");
        assertEquals("SD mp4", chooser.getMatchPlayInfo("HD", false).getURL());
        // The chooser keeps the quality it settled on, SD here, rather than the HD that was asked
        // for.
        assertEquals("SD", chooser.getCurrentQuality());
        // With no 4K entry, the nearest one, 2K, is taken.
        assertEquals("2K mp4", chooser.getMatchPlayInfo("4K", false).getURL());
        // forced: only that quality
        assertNull(chooser.getMatchPlayInfo("HD", true));
        // mp4 > flv > m3u8
        assertEquals("HD flv", chooser("HD m3u8", "HD flv").getMatchPlayInfo("HD", false).getURL());
        assertEquals("HD mp4", chooser("HD m3u8", "HD mp4", "HD flv").getMatchPlayInfo("HD", false).getURL());
        // encrypted before normal, whatever the format
        assertEquals("HD m3u8 enc", chooser("HD mp4", "HD m3u8 enc").getMatchPlayInfo("HD", false).getURL());
        // NormalOnly excludes encrypted entries, so a list holding only an encrypted one yields
        // null.
        assertNull(chooser("HD m3u8 enc").getMatchPlayInfo("HD", false, QualityChooser.ChoosePriority.NormalOnly));
    }
}
