/*
 * Maps the language code stored in SP.language to a Locale and writes it into the application
 * context's resources configuration. The changeAppLanguage overloads and setLanguage choose the
 * locale. updateLocale applies it, and needUpdateLocale compares it with getCurrentLocale so that
 * nothing is written when the locale already matches. The second changeAppLanguage overload saves
 * its code first, so later calls that read SP.language resolve the same choice.
 */
package com.calvonex.smart.kz.m.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

object LocaleUtil {

    /**
     * 切换应用语言
     */
    fun changeAppLanguage(context: Context?) {
        if (context == null) return
        val ctx = context.applicationContext
        val current = ctx.resources.configuration.locale
        // Codes 1 to 6 pick a locale, and any other stored value keeps the current locale, so
        // nothing changes. For example, 3 gives Locale.JAPAN, and if the resources already use
        // ja_JP, no update is made.
        val locale = when (SP.language) {
            1 -> Locale.SIMPLIFIED_CHINESE
            2 -> Locale.US
            3 -> Locale.JAPAN
            4 -> Locale.KOREA
            5 -> Locale.FRANCE
            6 -> Locale("ru", "RU")
            else -> current
        }
        if (needUpdateLocale(ctx, locale)) {
            updateLocale(ctx, locale)
        }
    }

    /**
     * 切换应用语言
     */
    fun changeAppLanguage(context: Context?, currentLanguage:Int) {
        if (context == null) return
        val ctx = context.applicationContext
        // The code is saved before the lookup, so the first overload and setLanguage later resolve
        // the same value. Unknown codes fall back to simplified Chinese here, unlike in the other
        // two methods.
        SP.language = currentLanguage
        val locale = when (currentLanguage) {
            1 -> Locale.SIMPLIFIED_CHINESE
            2 -> Locale.US
            3 -> Locale.JAPAN
            4 -> Locale.KOREA
            5 -> Locale.FRANCE
            6 -> Locale("ru", "RU")
            else -> Locale.SIMPLIFIED_CHINESE
        }
        if (needUpdateLocale(ctx, locale)) {
            updateLocale(ctx, locale)
        }
    }

    /**
     * 获得当前语言
     *
     */
    fun getCurrentLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, the first entry of the locale list is the primary locale.
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }

    fun updateLocale(context: Context, locale: Locale) {
        if (needUpdateLocale(context, locale)) {
            val res = context.resources
            val config = res.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                config.setLocale(locale)
            } else {
                config.locale = locale
            }
            val dm = context.resources.displayMetrics
            context.resources.updateConfiguration(config, dm)
        }
    }

    fun needUpdateLocale(context: Context, locale: Locale?): Boolean {
        return locale != null && getCurrentLocale(context) != locale
    }

    /**
     * @desc App语言
     */
    fun setLanguage(context: Context?, newConfig: Configuration) {
        if (context == null) return
        val ctx = context.applicationContext
        val current = ctx.resources.configuration.locale

        val locale = when (SP.language) {
            1 -> Locale.SIMPLIFIED_CHINESE
            2 -> Locale.US
            3 -> Locale.JAPAN
            4 -> Locale.KOREA
            5 -> Locale.FRANCE
            6 -> Locale("ru", "RU")
            else -> current
        }
        if (locale != null) {
            // This also sets the JVM default locale. Unlike updateLocale, it applies the copy of
            // newConfig without first checking whether the locale already matches.
            Locale.setDefault(locale)
            val configuration = Configuration(newConfig)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                configuration.setLocale(locale)
            } else {
                configuration.locale = locale
            }
            @Suppress("DEPRECATION")
            ctx.resources.updateConfiguration(configuration, ctx.resources.displayMetrics)
        }
    }
}
