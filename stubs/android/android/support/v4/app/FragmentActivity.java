package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity: empty, only so that Glide 3's API compiles.
 */
public class FragmentActivity extends Activity {
}
