package com.othershe.nicedialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for NiceDialog's BaseNiceDialog (com.othershe.nicedialog), which no registry here serves.
 * Only what the project's view/BaseNiceDialog rests on: a DialogFragment whose view is the layout
 * intLayoutId() names, handed to convertView once inflated. (The project's own copy of this library
 * class, with the window settings, is view/nredialog/DialogHolder.)
 */
public abstract class BaseNiceDialog extends DialogFragment {

    @LayoutRes
    protected int layoutId;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates intLayoutId() without storing it in layoutId, which the library assigns first.
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(ViewHolder.create(view), this);
        return view;
    }
}
