/*
 * A DialogFragment base: subclasses name a layout in intLayoutId and fill it in convertView, which
 * gets a ViewHolder over the inflated root and the dialog itself. The chained setters only store
 * fields. onStart copies those fields into the window on every start, and onSaveInstanceState with
 * onCreate carries them across recreation, so the setters belong before show. show removes an
 * instance that is still added before showing it again, tagged with the class's simple name.
 */
package com.dravedex.imageking.view.nredialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dravedex.imageking.R;
import com.othershe.nicedialog.ViewHolder;

/**
 * Base of the app's dialogs: the layout intLayoutId() names is inflated and handed to convertView.
 * The window's dim, margin, height, bottom placement and cancelling are set by the builders and take
 * effect in onStart.
 */
public abstract class DialogHolder extends DialogFragment {
    private static final String MARGIN = "margin";
    private static final String HEIGHT = "height";
    private static final String DIM = "dim_amount";
    private static final String BOTTOM = "show_bottom";
    private static final String CANCEL = "out_cancel";
    private static final String LAYOUT_ID = "layout_id";

    private int margin;
    private int height;
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;
    @LayoutRes
    protected int layoutId;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, DialogHolder dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built in onCreateDialog, which is why it is
        // called here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NiceDialog);
        // The saved values replace the field defaults (dim 0.5, cancellable) after the fragment is
        // recreated.
        if (savedInstanceState != null) {
            margin = savedInstanceState.getInt(MARGIN);
            height = savedInstanceState.getInt(HEIGHT);
            dimAmount = savedInstanceState.getFloat(DIM);
            showBottom = savedInstanceState.getBoolean(BOTTOM);
            outCancel = savedInstanceState.getBoolean(CANCEL);
            layoutId = savedInstanceState.getInt(LAYOUT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        // convertView runs before the view is returned, so subclasses can bind views and listeners
        // before the dialog appears.
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog; the window styling is then
        // skipped, but setCancelable below still runs.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            if (showBottom) {
                lp.gravity = Gravity.BOTTOM;
                window.setWindowAnimations(R.style.DefaultAnimation);
            }
            // The margins are converted to pixels first: on a 1080 px screen at density 3, margin
            // 20 gives 1080 - 2 * 60 = 960.
            lp.width = getResources().getDisplayMetrics().widthPixels - 2 * dp(margin);
            // For example, 300 dp at density 2.75 is 825 + 0.5, which truncates to 825 px.
            lp.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : dp(height);
            window.setAttributes(lp);
        }
        // Applied on every start, so changing outCancel after show takes effect the next time the
        // fragment starts.
        setCancelable(outCancel);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MARGIN, margin);
        outState.putInt(HEIGHT, height);
        outState.putFloat(DIM, dimAmount);
        outState.putBoolean(BOTTOM, showBottom);
        outState.putBoolean(CANCEL, outCancel);
        outState.putInt(LAYOUT_ID, layoutId);
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 15 dp at
        // density 1.5 is 22.5, which gives 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Left and right margin in dp; the width is the screen's less both margins. */
    public DialogHolder setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** Height in dp; 0 wraps the content. */
    public DialogHolder setHeight(int height) {
        this.height = height;
        return this;
    }

    /** Dim behind the dialog, 0..1. */
    public DialogHolder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** true: the dialog sits at the bottom and slides in and out. */
    public DialogHolder setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    /** Whether Back or a touch outside closes the dialog. */
    public DialogHolder setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public DialogHolder show(FragmentManager manager) {
        // Removing an instance that is still added first, with state loss allowed, lets the same
        // object be shown again through the add in show(manager, tag).
        if (isAdded()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        show(manager, getClass().getSimpleName());
        return this;
    }
}
