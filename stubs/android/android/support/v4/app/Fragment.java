package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: empty, only so that Glide 3's API compiles.
 */
public class Fragment {
}
