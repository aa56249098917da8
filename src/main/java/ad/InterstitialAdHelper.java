/*
 * Gives screens a full-screen-ad object whose constructor keeps nothing and whose show and destroy
 * do nothing, so Callback.onFinish is never called from here.
 */
package ad;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the full-screen ad: no ad network is part of this build, so show() shows nothing.
 */
public class InterstitialAdHelper {

    public interface Callback {
        void onFinish();
    }

    public InterstitialAdHelper(Activity activity, Context context, Callback callback) {
    }

    public void show() {
    }

    public void destroy() {
    }
}
