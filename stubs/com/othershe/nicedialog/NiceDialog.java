package com.othershe.nicedialog;

import androidx.annotation.LayoutRes;

/**
 * Stand-in for NiceDialog's NiceDialog (com.othershe.nicedialog), which no registry here serves: the
 * dialog whose layout is set by the caller. Only setLayoutId, which the project's view/BaseNiceDialog
 * overrides; that class gives intLayoutId and convertView.
 */
public abstract class NiceDialog extends BaseNiceDialog {

    public NiceDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }
}
