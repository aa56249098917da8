package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, named (never used here) by AndPermission 2.0.0-rc4's
 * with(Fragment) / permissionSetting(Fragment) overloads, so that javac can read that library.
 */
public class Fragment {
}
