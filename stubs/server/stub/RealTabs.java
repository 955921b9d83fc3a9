package stub;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric shadows tabs with its own bookkeeping, so a TabActivity never shows its screens.
 * These empty shadows take their place: the framework's own code runs.
 */
public class RealTabs {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }
}
