package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (not served by the registries here): a
 * plain framework Activity, which is all that the app's screens call.
 */
public class AppCompatActivity extends Activity {
}
