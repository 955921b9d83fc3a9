package stub;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.brirora.ldz.shanghai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher the README's start command runs: the stand-in server, the app pointed at it, the
 * start screen launched under Robolectric, and each screen it opens in turn printed with its texts.
 * -Dusername=... -Dpassword=... store an account first, as an earlier login would have.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Robo.server();
        String username = System.getProperty("username", "");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", username)
                .putString("password", System.getProperty("password", "")).apply();
        Activity screen = Robo.start(MainActivity.class, null);
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + Robo.texts(screen));
            screen = Robo.next(screen);
        }
    }
}
