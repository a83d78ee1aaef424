package com.calvonex.smart.kz.m

import android.app.Application
import android.content.res.Configuration

import com.calvonex.smart.kz.m.util.LocaleUtil
import com.calvonex.zwf.okpreference.PreferenceHolder
import com.chibatching.kotpref.Kotpref

/**
 * 应用入口：初始化偏好设置并应用保存的语言
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
        // SearchConfig's PreferenceHolder stores its fields through this context.
        PreferenceHolder.setContext(applicationContext)
        LocaleUtil.changeAppLanguage(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A system configuration change would otherwise reset the resources to the system locale.
        LocaleUtil.setLanguage(this, newConfig)
    }
}
