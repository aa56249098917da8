/*
 * Robolectric tests that subclass baselib's view-model activity, fragment and dialog the way app
 * screens do, then drive their lifecycles to check that the base classes call the hooks: views
 * initialised, a view model built, the activity registered and removed, fragment visibility
 * reported first and later, and dialog content shown and dismissed with a callback.
 */
package com.dravedex.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravedex.baselib.base.BaseFragment;
import com.dravedex.baselib.base.BaseViewModel;
import com.dravedex.baselib.base.BaseViewModelActivity;
import com.dravedex.baselib.manage.ActivityRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import androidx.appcompat.app.AppCompatActivity;
import ui.basedialog.BaseFragmentDialog;

/** baselib's base activity, fragment and dialog, as an app screen extends them. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Any inflatable layout will do, so the dialog layout from the ui module is borrowed;
     * initViews only sets a flag read after setup.
     */
    public static class DemoActivity extends BaseViewModelActivity<BaseViewModel> {
        boolean viewsReady;

        @Override
        public int getLayoutId() {
            return ui.R.layout.base_fragment_dialog;
        }

        @Override
        public Class<BaseViewModel> getViewModelClass() {
            return BaseViewModel.class;
        }

        @Override
        public void initViews() {
            viewsReady = true;
        }
    }

    /**
     * Counts onFragmentVisible calls split by the firstVisible flag, so the first showing can be
     * told from later ones.
     */
    public static class DemoFragment extends BaseFragment<BaseViewModel> {
        int firstVisits, laterVisits;

        @Override
        public int getLayoutId() {
            return ui.R.layout.base_fragment_dialog;
        }

        @Override
        public Class<BaseViewModel> getViewModelClass() {
            return BaseViewModel.class;
        }

        @Override
        public void initViews() {
        }

        @Override
        public void onFragmentVisible(boolean firstVisible) {
            if (firstVisible) firstVisits++; else laterVisits++;
        }
    }

    /**
     * Adds one TextView to the container the base dialog passes in; the test reads it back as
     * child 0 of parent.
     */
    public static class DemoDialog extends BaseFragmentDialog {
        @Override
        public void onInflateContent(FrameLayout parent) {
            TextView text = new TextView(parent.getContext());
            text.setText("dialog body");
            parent.addView(text);
        }
    }

    @Test
    public void viewModelActivityAndFragmentRunTheirSteps() {
        // setup() runs create, start and resume, during which the base class must inflate, build
        // the view model and call initViews.
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity activity = controller.get();
        assertTrue(activity.viewsReady);
        assertNotNull(activity.getViewModel());
        assertTrue(ActivityRegistry.INSTANCE.getActivities().contains(activity));

        DemoFragment fragment = new DemoFragment();
        // commitNow adds the fragment synchronously to the resumed activity, so its view model
        // exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getViewModel());
        // Being added to a resumed host gives one first visit; pausing and resuming the host must
        // give exactly one later visit.
        controller.pause().resume();
        assertEquals(1, fragment.firstVisits);
        assertEquals(1, fragment.laterVisits);

        // Destroying the activity must take it back out of the registry it joined during setup.
        controller.pause().stop().destroy();
        assertFalse(ActivityRegistry.INSTANCE.getActivities().contains(activity));
    }

    @Test
    public void fragmentDialogIsShownAndDismissed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DemoDialog dialog = new DemoDialog();
        // Idling lets the show transaction run before showing state and content are checked.
        dialog.showSafely(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isDialogShowing());
        assertEquals("dialog body", ((TextView) dialog.parent.getChildAt(0)).getText().toString());

        // A one-element array lets the lambda record the call, since captured locals must be
        // effectively final.
        boolean[] dismissed = {false};
        dialog.setDismissCallback(() -> {
            dismissed[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        dialog.dismiss();
        // Clock and main looper both move a second forward so delayed dismissal work comes due;
        // then the callback must have run and the fragment be detached.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dismissed[0]);
        assertFalse(dialog.isAdded());
    }
}
