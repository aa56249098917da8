/*
 * A DialogHolder whose view setup is handed to a ViewConvertListener, with chainable setters for
 * layout and listener. The listener is written into the saved state as a Parcelable, read back in
 * onCreate, and cleared when the view is destroyed.
 */
package com.dravedex.imageking.view.nredialog;

import android.os.Bundle;

import com.othershe.nicedialog.ViewHolder;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

public class ConvertDialog extends DialogHolder {
    private ViewConvertListener listener;

    public static ConvertDialog createDialog() {
        return new ConvertDialog();
    }

    @Override
    public void convertView(ViewHolder holder, DialogHolder dialogHolder) {
        // Without a listener the inflated layout is shown unchanged.
        if (listener != null) {
            listener.convert(holder, dialogHolder);
        }
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    public ConvertDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ConvertDialog setViewConvertListener(ViewConvertListener convertListener) {
        this.listener = convertListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means first creation, so the listener set through setViewConvertListener
        // is kept. On recreation it is replaced by whatever the bundle holds under "listener".
        if (null != savedInstanceState) {
            listener = savedInstanceState.getParcelable("listener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putParcelable("listener", listener);
    }

}
