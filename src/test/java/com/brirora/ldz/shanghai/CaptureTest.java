/*
 * Tests for the screen capture that is reached through a capture object for a started login
 * screen. A listener with three callbacks records into fields: a start flag, the delivered bitmap
 * together with whether it arrived on the main looper, and the error's message. Each test expects
 * the start callback at once and the outcome only after the main looper is idled. JUnit makes a
 * new instance for each test method, so these fields begin unset every time.
 */
package com.brirora.ldz.shanghai;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.brirora.ldz.shanghai.activity.LoginActivity;
import com.pgyersdk.b.d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.Robo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The feedback SDK's screen capture (com.pgyersdk.b). */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private Bitmap bitmap;
    private boolean started, onMainLooper;
    private String failure;
    private final com.pgyersdk.b.b.a listener = new com.pgyersdk.b.b.a() {
        public void a() {
            started = true;
        }

        public void a(Bitmap b) {
            bitmap = b;
            onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        }

        public void a(com.pgyersdk.b.a.b error) {
            failure = error.message;
        }
    };

    @Test
    public void captureOfViewsReachesListenerOnMainLooper() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        View button = login.findViewById(R.id.Btn_Login);
        d capture = d.a(login);
        capture.b = listener;
        capture.a(new View[]{button});
        assertTrue(started);
        // No bitmap is there yet, so the result is delivered through the main looper and not
        // inside the call.
        assertNull(bitmap);
        ShadowLooper.idleMainLooper();
        assertNull(failure);
        assertTrue(onMainLooper);
        // This guards the two size checks below, which would pass trivially if the button had zero
        // size.
        assertTrue(button.getWidth() > 0);
        assertEquals(button.getWidth(), bitmap.getWidth());
        assertEquals(button.getHeight(), bitmap.getHeight());
    }

    @Test
    public void captureOfAViewOfNoSizeEndsInTheListenersError() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        d capture = d.a(login);
        capture.b = listener;
        // A View created here was never laid out, so it has zero width and height. The capture is
        // expected to end in the error callback with no bitmap.
        capture.a(new View[]{new View(login)});
        assertTrue(started);
        ShadowLooper.idleMainLooper();
        assertEquals("Sorry,Capture is failed.", failure);
        assertNull(bitmap);
    }

    @Test
    public void captureWithNoActivityFails() {
        LoginActivity login = Robo.start(LoginActivity.class, null);
        d capture = d.a(login);
        login.finish();
        // Once the activity is finishing, the no-argument call is expected to throw the library's
        // exception type instead of calling the listener.
        assertThrows(com.pgyersdk.b.a.a.class, capture::a);
    }
}
