/*
 * Wraps the library dialog so callers can chain a layout id, a convert callback, a back-key block
 * and a dismiss callback. The setters only store fields. convertView hands the inflated view to
 * the convert listener. onStart attaches key and dismiss listeners to the platform dialog, and
 * these read the back-key flag and the dismiss listener through the static accessors.
 */
package com.dravedex.imageking.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.othershe.nicedialog.ViewHolder;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

// NiceDialog基类
public class BaseNiceDialog extends com.othershe.nicedialog.NiceDialog {

    private boolean backKeyBlocked = false;
    private ConvertListener convertListener;
    private DismissListener dismissListener;

    /**
     * Static accessors read the fields of the given instance; the anonymous listeners in onStart
     * call them with BaseNiceDialog.this.
     */
    public static boolean isBackKeyBlocked(BaseNiceDialog b) {
        return b.backKeyBlocked;
    }

    public static DismissListener getDismissListener(BaseNiceDialog d) {
        return d.dismissListener;
    }

    public static BaseNiceDialog newInstance() {
        return new BaseNiceDialog();
    }

    @Override
    public BaseNiceDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, com.othershe.nicedialog.BaseNiceDialog dialogHolder) {
        // Runs only when a convert listener is set; otherwise the inflated layout is shown as is.
        if (convertListener != null) {
            convertListener.convert(holder, dialogHolder);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Installed on every start, replacing any earlier key listener. Returning true consumes
        // the event, so while blocked both the down and the up of the back key are eaten and the
        // dialog stays open. Every other key falls through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return isBackKeyBlocked(BaseNiceDialog.this) && (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getDismissListener(BaseNiceDialog.this)!=null){
                    getDismissListener(BaseNiceDialog.this).onDismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the convert listener is cleared, so a recreated view stays unconverted unless
        // setConvertListener is called again; the dismiss listener and the back-key flag survive.
        convertListener = null;
    }

    public BaseNiceDialog setConvertListener(ConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    public BaseNiceDialog setDismissListener(DismissListener listener){
        this.dismissListener=listener;
        return this;
    }

    public void setBackKeyBlocked(boolean backKeyBlocked) {
        this.backKeyBlocked = backKeyBlocked;
    }

    public interface ConvertListener {
        void convert(ViewHolder holder, com.othershe.nicedialog.BaseNiceDialog dialog);
    }
    public interface DismissListener{
        void onDismiss();
    }
}
