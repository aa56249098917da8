/*
 * Drives custom views directly, against a started AppCompatActivity and without any screen that
 * uses them. Each test builds a view, calls its callbacks, setters or layout by hand, and checks
 * the visible effect. The tests cover the refresh header's texts across pull states, placement of
 * a frame and taking of touches, the web view's answer to a location prompt, and the back key on a
 * dialog that blocks it.
 */
package com.dravedex.imageking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.imageking.view.BaseNiceDialog;
import com.dravedex.imageking.view.ClassicsHeader;
import com.dravedex.imageking.view.DragFrameLayout;
import com.dravedex.imageking.view.Html5WebView;
import com.dravedex.imageking.view.MoveFrameLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The views of view/, which layouts may use and nothing starts yet. */
@RunWith(RobolectricTestRunner.class)
public class ViewCodeTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void refreshHeaderFollowsThePullStates() {
        ClassicsHeader header = new ClassicsHeader(activity);
        // Child 3 is taken to be the title TextView; the cast fails if the header's children
        // change order.
        TextView title = (TextView) header.getChildAt(3);
        // The refresh layout argument is null, since the header is driven on its own.
        header.onStateChanged(null, RefreshState.None, RefreshState.ReleaseToRefresh);
        // The text shown in the release state. The last assert requires onFinish to show a
        // different text.
        String release = title.getText().toString();
        header.onStateChanged(null, RefreshState.ReleaseToRefresh, RefreshState.Refreshing);
        // While refreshing, child 0 must be visible and child 1 gone.
        assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
        assertEquals(View.GONE, header.getChildAt(1).getVisibility());
        header.onFinish(null, false);
        assertFalse(release.equals(title.getText().toString()));
    }

    @Test
    public void framesArePlacedAndTouchesTakenWhenMoving() {
        DragFrameLayout drag = new DragFrameLayout(activity);
        FrameLayout frame = new FrameLayout(activity);
        drag.addView(frame);
        drag.setFrameView(frame);
        // With bounds 10, 20, 60, 90 the frame ends at left 10 and height 90 minus 20, which is
        // 70. So the arguments act as left, top, right and bottom in the parent's coordinates.
        drag.setFrameBounds(10, 20, 60, 90);
        // The bounds take effect only in layout, so the frame's position is read after laying out
        // the parent.
        drag.layout(0, 0, 200, 200);
        assertEquals(10, frame.getLeft());
        assertEquals(70, frame.getHeight());

        MoveFrameLayout move = new MoveFrameLayout(activity);
        // The same down event at (5, 5) is passed both times. Interception goes from false to true
        // only because setMove(true) was called.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertFalse(move.onInterceptTouchEvent(down));
        move.setMove(true);
        assertTrue(move.onInterceptTouchEvent(down));
    }

    @Test
    public void webViewGrantsNoPageTheLocation() {
        AtomicReference<Boolean> allowed = new AtomicReference<>();
        new Html5WebView(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> allowed.set(allow));
        // Comparing with Boolean.FALSE also fails when the callback was never called, since the
        // reference would still be null.
        assertEquals(Boolean.FALSE, allowed.get());
    }

    @Test
    public void niceDialogKeepsBackOnlyWhenBlocked() {
        BaseNiceDialog dialog = BaseNiceDialog.newInstance().setLayoutId(R.layout.dialog_comfirm);
        dialog.setBackKeyBlocked(true);
        dialog.show(activity.getSupportFragmentManager(), "nice");
        // The idle lets the fragment transaction run, so getDialog() returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // true means the dialog consumed the back key. The dialog still showing afterwards
        // confirms that it did not close.
        assertTrue(dialog.getDialog().dispatchKeyEvent(back));
        assertTrue(dialog.getDialog().isShowing());
    }
}
