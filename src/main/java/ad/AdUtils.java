/*
 * Counts free uses of the VIP tools in the shared preferences under FREE_CHANCE_KEY. hasFreeChance
 * checks the count and consumeFreeChance takes one use from it, while the two ad entry points do
 * nothing.
 */
package ad;

import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.utils.SpUtils;

/**
 * Free uses of the VIP tools. A chance is what a watched reward ad grants; no ad is shown in this
 * build (see ExpressAdHelper), so none is ever watched to the end and no chance is granted.
 */
public class AdUtils {

    private static final String FREE_CHANCE_KEY = "free_chance_count";

    public static boolean hasFreeChance() {
        return (Integer) SpUtils.get(AppAplication.getInstance(), FREE_CHANCE_KEY, 0) > 0;
    }

    public static void consumeFreeChance() {
        // A missing count reads as 0, so when nothing is stored there is no chance and nothing is
        // written. The count never drops below 0.
        int chances = (Integer) SpUtils.get(AppAplication.getInstance(), FREE_CHANCE_KEY, 0);
        if (chances > 0) {
            SpUtils.put(AppAplication.getInstance(), FREE_CHANCE_KEY, chances - 1);
        }
    }

    /**
     * The reward ad offered when the free-use prompt is closed: none is shown.
     */
    public static void onDialogCancel() {
    }

    /**
     * A reward ad: none is shown.
     */
    public static void showAd() {
    }
}
