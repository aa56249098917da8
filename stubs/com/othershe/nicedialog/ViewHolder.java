package com.othershe.nicedialog;

import android.view.View;

import androidx.annotation.IdRes;

/**
 * Stand-in for NiceDialog's ViewHolder (com.othershe.nicedialog), which no registry here serves: the
 * views of a dialog's layout, for convertView.
 */
public class ViewHolder {

    private final View convertView;

    private ViewHolder(View view) {
        this.convertView = view;
    }

    public static ViewHolder create(View view) {
        return new ViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // Looks the view up on every call, where the library caches it per id.
        return (T) convertView.findViewById(viewId);
    }

    public void setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
