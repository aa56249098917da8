/*
 * Hides a screen's feed-ad area: load collapses the ad container and its divider line, and destroy
 * removes any child views from the container.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the feed ad of a screen: no ad network is part of this build, so no ad is ever
 * shown and its container and divider stay hidden.
 */
public class ExpressAdHelper {

    private final ViewGroup container;
    private final View line;

    /**
     * Only the container and divider are stored; the activity, context and type are not kept.
     */
    public ExpressAdHelper(Activity activity, Context context, ViewGroup container, View line, int type) {
        this.container = container;
        this.line = line;
    }

    public void load() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (line != null) {
            line.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
