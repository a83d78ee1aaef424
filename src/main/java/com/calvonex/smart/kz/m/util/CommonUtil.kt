/*
 * Switches the app's display language and launches other installed apps. configLanguage maps one
 * of four integer codes to a Locale, writes it into the current Resources configuration and stores
 * the code in SP.language. An unrecognised code changes neither the locale nor SP, though the
 * configuration is still re-applied. doStartApplicationWithPackageName finds a package's launcher
 * activity and starts it, doing nothing when the package or its launcher entry is absent.
 */
package com.calvonex.smart.kz.m.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.webkit.WebView
import java.io.File
import java.util.Locale

object CommonUtil {

    /**
     * These codes are the only values configLanguage acts on and the only ones it writes to
     * SP.language.
     */
    const val LANG_CHINESE = 1
    const val LANG_ENGLISH = 2
    const val LANG_JAPANESE = 3
    const val LANG_KOREAN = 4

    /**
     * 切换语言
     */
    fun configLanguage(context: Context,lang:Int){

        //创建并销毁一个webview
        val webview = WebView(context)
        // The WebView is created and destroyed before the locale is set, so that WebView setup
        // happens before the locale change below, not after it.
        webview.destroy()

        //系统语言设置
        val locale: Locale
        // The live configuration object of these Resources is changed in place and then re-applied
        // below.
        var config: Configuration? = context.resources.configuration
        when(lang){
            LANG_ENGLISH -> {
                locale = Locale.US
                config!!.locale = locale
                SP.language = lang
            }
            LANG_CHINESE -> {
                locale = Locale.SIMPLIFIED_CHINESE
                config!!.locale = locale
                SP.language = lang
            }
            LANG_JAPANESE -> {
                locale = Locale.JAPAN
                config!!.locale = locale
                SP.language = lang
            }
            LANG_KOREAN -> {
                locale = Locale.KOREA
                config!!.locale = locale
                SP.language = lang
            }
            else -> {
            }
        }

        // A null DisplayMetrics keeps the current metrics; resources loaded after this call use
        // the new locale.
        context.resources.updateConfiguration(config, null)

    }

    /**
     * 启动安装了的app
     * @param context
     * @param packagename 包名
     */
    fun doStartApplicationWithPackageName(context: Context, packagename: String) {
        var packageinfo: PackageInfo? = null
        try {
            // Throws NameNotFoundException for a package that is not installed; the catch leaves
            // packageinfo null so the method returns early.
            packageinfo = context.packageManager.getPackageInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (packageinfo == null) {
            return
        }

        // 查询应用的入口activity
        val intent: Intent
        val resolveinfo: ResolveInfo?
        intent = Intent(Intent.ACTION_MAIN, null)// 设置Intent的action值为android.intent.action.MAIN;
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageinfo.packageName)// 设置包名
        // If the package has several launcher activities, the first one returned is used; null
        // when it has none.
        resolveinfo = context.packageManager.queryIntentActivities(intent, 0).firstOrNull()
        // 通过上面的方法，我们得到了该应用安装之后的主界面的信息在ResolveInfo中。然后可以通过下面代码开启这个应用：

        if (null != resolveinfo) {
            val packageD = resolveinfo.activityInfo.packageName// 获取包名
            val className = resolveinfo.activityInfo.name// 获取启动的第一个activity的名字
            val intent2 = Intent(Intent.ACTION_MAIN)
            intent2.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName(packageD, className)
            // An explicit component makes the intent start exactly that activity.
            intent2.component = cn
            context.startActivity(intent2)
        }
    }


    fun isInstallByread(packageName: String): Boolean {
        // Tests only whether the app's data directory exists, e.g. "com.example.app" checks
        // "/data/data/com.example.app".
        return File("/data/data/$packageName").exists()
    }

}
