/*
 * Wraps subclass content in a shared frame inside a DialogFragment, sizes and places the dialog
 * window, and animates that frame in and out. onCreateView inflates the frame and fills it from a
 * layout resource or the onInflateContent hook, then onStart applies the window layout and plays
 * the enter animation, which ends in onShown. dismiss plays the exit animation before dismissReal
 * removes the fragment; cancel, and by default the back key, go through dismiss. Errors in start,
 * show and dismiss are logged instead of thrown, and a failed start dismisses at once.
 */
package ui.basedialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dravedex.baselib.log.AppLogger
import com.dravedex.baselib.utils.ScreenUtils
import ui.R

abstract class BaseFragmentDialog : DialogFragment(){
    private val TAG =BaseFragmentDialog::class.java.simpleName
    /**
     * Set in onCreateView; both animation methods use it, so they need the view to exist first.
     */
    lateinit var parent: FrameLayout
    /**
     * Run by dismiss only when the dialog was resumed and showing, right after the exit animation
     * starts and before the fragment is removed.
     */
    var dismissCallback: (() -> Unit)?=null
    /**
     * Set by onShown and never reset here, so it stays true for the fragment's lifetime.
     */
    var shown = false

    open fun onInflateContent(parent: FrameLayout){

    }

    open fun onContentReady(){

    }
    /**
     * -1 means no resource, and onCreateView calls onInflateContent instead.
     */
    open fun getContentLayoutRes()=-1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The frame is inflated without attaching, so it is returned as the fragment's view.
        val view = inflater.inflate(R.layout.base_fragment_dialog, container, false)
        parent = view.findViewById<FrameLayout>(R.id.content_layout)
        if (isDismissOnClickEnabled()) {
            parent.setOnClickListener { dismissOnClick(it) }
        }
        AppLogger.debugTagged(TAG,"onCreateView")
        if(getContentLayoutRes()!=-1) {
            inflater.inflate(getContentLayoutRes(), parent, true)
        }else{
            onInflateContent(parent)
        }
        // Runs after either branch has filled the frame, before the view is returned.
        onContentReady()
        return view
    }

    private fun dismissOnClick(view: View?) {
        dismiss()
    }

    @CallSuper
    override fun onStart() {
        try {
            super.onStart()
            // Called after super.onStart so the dialog from onCreateDialog already exists.
            applyWindowLayout(dialog)
            runShowAnimation()
        } catch (e: Exception) {
            AppLogger.errorTagged("AppLog", "safeTry exception=" + e.javaClass.simpleName + "}\uff1a" + e.message)
            AppLogger.error("app_update/BaseFragmentDialog onStart e=${e.message}")
            // Skips the exit animation and removes the fragment directly.
            dismissReal()
        }
    }

    private fun runShowAnimation() {
        parent.clearAnimation()

        // The enter animation plays on the first start, or on any start when
        // shouldSkipEnterAnimation() returns true. Once onShown() has set shown, later starts
        // call onShown() directly.
        val enter = if (shouldSkipEnterAnimation() || !shown) {
            getEnterAnimation()?.apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        // onShown runs 100 ms after the animation ends, not at its end.
                        parent.postDelayed({ onShown() }, 100)
                    }
                })
            }
        } else {
            null
        }

        // Null either when getEnterAnimation returns null or when the dialog was already shown and
        // skipping is off.
        if (enter == null) {
            onShown()
        } else {
            parent.startAnimation(enter)
        }
    }
    open fun getEnterAnimation(): Animation? =
        AnimationUtils.loadAnimation(requireActivity(), R.anim.scale_in)

    open fun getExitAnimation(): Animation? =
        AnimationUtils.loadAnimation(requireActivity(), R.anim.scale_out)

    @CallSuper
    open fun onShown() {
        shown = true
    }

    @CallSuper
    open fun dismissReal() {
        AppLogger.debugTagged(TAG,"onStopReal")
        try {
            // Allowing state loss keeps a dismissal after the state was saved from throwing.
            super.dismissAllowingStateLoss()
        }catch (e:Exception){
            AppLogger.errorTagged("AppLog", "safeTry exception=" + e.javaClass.simpleName + "}\uff1a" + e.message)
        }
    }

    fun showSafely(fragmentManager: FragmentManager) {
        // Returns quietly if already added or if a transaction now would fail on saved state; the
        // class name is used as the tag.
        if (isAdded || fragmentManager.isStateSaved) {
            return
        }
        try {
            show(fragmentManager, javaClass.name)
        }
        catch (e: Exception) {
            AppLogger.errorTagged("AppLog", "safeTry exception=" + e.javaClass.simpleName + "}\uff1a" + e.message)
        }
    }


    @SuppressLint("ObsoleteSdkInt")
    @CallSuper
    override fun dismiss() {
        try {
            // Read before the exit animation, because with no exit animation dismissReal runs at
            // once and the dialog would then read as not showing.
            val showing = isDialogShowing()
            runExitAnimation()
            if (showing) {
                dismissCallback?.invoke()
            }
        } catch (e: Exception) {
            AppLogger.errorTagged("AppLog", "safeTry exception=" + e.javaClass.simpleName + "}\uff1a" + e.message)
        }
    }

    private fun runExitAnimation() {
        parent.clearAnimation()
        val exit = getExitAnimation()?.apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    dismissReal()
                }
            })
        }
        if (exit == null) {
            dismissReal()
        } else {
            parent.startAnimation(exit)
        }
    }

    open fun applyWindowLayout(dialog: Dialog?) {
        dialog?.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes.also { attrs ->
                attrs.gravity = getGravity()
                attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
                // The smaller screen side is used, so width is the same in either orientation; for
                // 1080 by 2340 and a margin of 16, width is 1080 - 32 = 1048.
                val width = minOf(ScreenUtils.getScreenWidth(),ScreenUtils.getScreenHeight())
                attrs.width = width - (getHorizontalMargin() * 2)
            }
            try {
                // Assigning attributes back pushes the edited values to the window.
                attributes = params
            } catch (e: Exception) {
                AppLogger.errorTagged("AppLog", "safeTry exception=" + e.javaClass.simpleName + "}\uff1a" + e.message)
            }
        }
    }



    open fun getHorizontalMargin(): Int= 0

    open fun getGravity() = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    open fun isDefaultStyle() = true

    open fun getDialogTheme() =
        if (isDefaultStyle()) R.style.DefaultDialogStyle else R.style.CustomDialogStyle

    @SuppressLint("WrongConstant")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        AppLogger.debugTagged(TAG,"onCreateDialog")
        // cancel is redirected so every cancel, including touches outside, plays the exit
        // animation through dismiss.
        return object : Dialog(requireActivity(), getDialogTheme()) {
            override fun cancel() {
                this@BaseFragmentDialog.dismiss()
            }
        }.apply {
            setCancelable(isDialogCancelable())
            // Outside touches cancel only when the dialog is also cancelable.
            setCanceledOnTouchOutside(isDialogCancelable() && isCanceledOnTouchOutside())
            setOnKeyListener{ di, keyCode, event -> handleKeyEvent(di, keyCode, event) }
            if(isOverlayWindow()){
                // Set before the window is shown, when the subclass asks for an overlay.
                window?.attributes?.type = WindowManager.LayoutParams.LAST_SUB_WINDOW
            }

        }
    }

    open fun shouldSkipEnterAnimation(): Boolean =  false

    open fun isDismissOnClickEnabled(): Boolean = false

    open fun isDialogCancelable(): Boolean =  true

    open fun isCanceledOnTouchOutside(): Boolean =  true

    open fun isOverlayWindow(): Boolean =  false

    /**
     * Back is consumed on both down and up but acts only on down, so one press dismisses once;
     * menu is swallowed, and other keys fall through.
     */
    private fun handleKeyEvent(di: DialogInterface?, keyCode: Int, event: KeyEvent) = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            if (event.action == KeyEvent.ACTION_DOWN) {
                onBackPressed()
            }
            true
        }
        KeyEvent.KEYCODE_MENU -> true
        else -> false
    }

    fun isDialogShowing(): Boolean {
        // Both conditions are needed: a dialog can be showing while the fragment is not yet or no
        // longer resumed.
        return isResumed && dialog?.isShowing == true
    }

    /**
     * By default back does nothing on a dialog that is not cancelable.
     */
    open fun onBackPressed() {
        if (isDialogCancelable()) {
            dismiss()
        }
    }


}
