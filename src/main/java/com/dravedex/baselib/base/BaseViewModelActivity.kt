/*
 * Base Activity that checks its intent first and finishes at once if initByIntentData returns
 * false. Otherwise it registers itself in ActivityRegistry, sets the layout from getLayoutId, then
 * runs initViews and setupSubscribers in that order. The ViewModel is created lazily from
 * getViewModelClass, resources pass through ConfigurationUtils, and onDestroy unregisters from
 * ActivityRegistry.
 */
package com.dravedex.baselib.base

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dravedex.baselib.manage.ActivityRegistry
import com.dravedex.baselib.utils.ConfigurationUtils

/**
 * Activity基础封装。
 * 使用 ViewModel
 * @param T 对应的ViewModel类
 */
abstract class BaseViewModelActivity<T : BaseViewModel> : AppCompatActivity() {

    val viewModel: T? by lazy {
        getViewModelClass()?.run { ViewModelProvider(this@BaseViewModelActivity)[this] }
    }

    var fragment: BaseFragment<*>? = null

    /**
     * 获取layout  id
     *
     * @return                  id
     */
    abstract fun getLayoutId(): Int

    open fun setupSubscribers() {}

    abstract fun getViewModelClass(): Class<T>?

    override fun getResources(): Resources {
        return ConfigurationUtils.updateConfiguration(this, super.getResources())
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!initByIntentData()) {
            finish()
            // Returning here skips registration, layout and view setup.
            return
        }
        ActivityRegistry.register(this)
        setContentView()
        initViews()
        setupSubscribers()
    }

    open fun initByIntentData(): Boolean = true

    public override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)
        // setIntent comes first so that getIntent returns the new data while initByIntentData
        // runs; a false result finishes the activity.
        setIntent(data)
        if (!initByIntentData()) finish()
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    open fun setContentView() {
        super.setContentView(getLayoutId())
    }

    abstract fun initViews()

    public override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.unregister(this)
    }

    override fun onBackPressed() {
        // A null fragment, or false from interceptBackPressed, falls through to the default back
        // handling.
        when (fragment?.interceptBackPressed()) {
            true -> return
            else -> super.onBackPressed()
        }
    }
}
