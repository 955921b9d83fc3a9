package stub;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirora.ldz.shanghai.http.MainHttp;
import com.brirora.ldz.shanghai.http.MyApplication;
import com.brirora.ldz.shanghai.http.ResponseHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/**
 * What the launcher and the tests share: the stand-in server with the app pointed at it, waiting
 * for the app's requests, following the screens it opens, and reading what a screen shows.
 */
public class Robo {

    private static StubServer server;

    /**
     * Starts the stand-in server and points the app's client at it; later calls put the server
     * back to its seeded state.
     */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer();
            MyApplication.okHttpClient = MyApplication.okHttpClient.newBuilder()
                    .addInterceptor(server.interceptor()).build();
        } else {
            server.reset();
        }
        return server;
    }

    /** Waits until OkHttp has no call left and the main looper has run everything they posted. */
    public static void settle() {
        Dispatcher dispatcher = MyApplication.okHttpClient.dispatcher();
        long deadline = System.currentTimeMillis() + 20000;
        do {
            while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0
                    && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            ShadowLooper.idleMainLooper();
        } while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0
                && System.currentTimeMillis() < deadline);
    }

    /** A handler for requests whose answer the caller doesn't look at. */
    public static ResponseHandler ignore() {
        return new ResponseHandler() {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onFailure(String result) {
            }
        };
    }

    /** Logs the device in as that student (the session the server keys by deviceId). */
    public static void login(String user, String password) {
        MainHttp.passwordLogin(user, password, ignore());
        settle();
    }

    /** Clicks the visible view showing that text, as a user would, and lets its requests finish. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts an activity as the system would, and lets its requests finish. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that {@code from} opened last, or returns null when it opened none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes a photo for the question on screen (its takePhoto button), as the camera would hand it back. */
    public static void photo(Activity screen) throws IOException {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(com.brirora.ldz.shanghai.R.id.takePhoto).performClick();
        Intent camera = Shadows.shadowOf(screen).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
