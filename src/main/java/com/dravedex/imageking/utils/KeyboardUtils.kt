/*
 * Static helpers for the soft keyboard. One hides it for the window that holds a given view. The
 * other sets a window's soft-input state to always visible or always hidden.
 */
package com.dravedex.imageking.utils

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

class KeyboardUtils {
    companion object {
        /**
         * 关闭键盘
         * @param view
         */
        @JvmStatic
        fun hideKeyboard(view: View?) {
            // The method returns without doing anything if the view is null, the view has no
            // context, or the service is not an InputMethodManager.
            val imm = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }

        /**
         * 设置键盘始终显示或始终隐藏
         */
        @JvmStatic
        fun setSoftInputAdjust(flag: Boolean, window: Window?) {
            if (flag) {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            } else {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
        }
    }
}
