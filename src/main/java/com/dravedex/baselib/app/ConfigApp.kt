package com.dravedex.baselib.app

import android.content.Context
import com.dravedex.baselib.base.BaseApplication
import config.AdKey
import config.QqConfig
import config.WxConfig

/**
 * 需要实现的配置项
 */
abstract class ConfigApp : BaseApplication() {
    abstract fun getQqConfig(): QqConfig? // QQ 配置
    abstract fun getWxConfig(): WxConfig? // 微信配置
    abstract fun getAdKey(): AdKey? // 广告秘钥配置
    abstract fun getAppIsRelease(): Boolean // 应用当前环境是否是发版状态
    abstract fun getAppLogoRes(): Int? // 应用 logo 资源文件
    abstract fun getSplashBgRes(): Int? // 开屏广告背景大图
    abstract fun getAppPackageName(): String? // 应用包名
    abstract fun getChannelName(): String? // 渠道名字

    abstract fun startMainActivity(context: Context)
    /**
     * Runs from BaseApplication.onCreate on every process; reading instance before this throws,
     * because it is lateinit.
     */
    override fun initCommonConfig(isMainProcess: Boolean) {
        instance = this
    }

    /**
     * All ad switches start off until something sets them.
     */
    var isSplashOpen = false // 开屏广告是否开启
    var isAdOpen = false // 广告总开关
    var isRewardOpen = false // 激励视频广告是否开启
    var insertOpen = false // 插屏广告是否开启
    var isBannerOpen = false // 横幅广告是否开启

    // 广告触发时间间隔
    var spaceTime = 0L
    var playSpaceTime = 0L

    // VIP 检测运行状态
    var isRunVip = false

    // 最后一次检测 VIP 的时间
    var lastRunVipTime = 0L

    // 主页面启动完成状态
    var isMainPageRun = false

    // 各种广告的播放标记类名
    var runAdClass: String? = null
    var markAdClass: String = ""

    companion object {
        lateinit var instance: ConfigApp
    }
}
