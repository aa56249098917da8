package com.dravedex.imageking.view.nredialog;

import android.os.Bundle;

import com.othershe.nicedialog.f_2;

import d.a0_2;
import d.g0_2;

public class ConvertDialog extends DialogHolder {
    private ViewConvertListener listener;

    public static ConvertDialog createDialog() {
        ConvertDialog dialog = new ConvertDialog();
        return dialog;
    }

    @Override
    public void c(f_2 holder, DialogHolder dialogHolder) {
        if (listener != null) {
            listener.convert(holder, dialogHolder);
        }
    }

    @Override
    public int e() {
        return i;
    }

    public ConvertDialog p(@a0_2 int layoutId) {
        i = layoutId;
        return this;
    }

    public ConvertDialog setViewConvertListener(ViewConvertListener convertListener) {
        this.listener = convertListener;
        return this;
    }

    @Override
    public void onCreate(@g0_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            listener = (ViewConvertListener) savedInstanceState.getParcelable("listener");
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
        outState.putParcelable("listener", listener);
    }

}
