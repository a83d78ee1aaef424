/*
 * Kotpref-backed preferences; language defaults to 1, which LocaleUtil maps to simplified Chinese.
 */
package com.calvonex.smart.kz.m.util

import com.chibatching.kotpref.KotprefModel

object SP: KotprefModel() {
    var languageStr by stringPref("CHINESE")
    var string2 by nullableStringPref(null)
    var long by longPref()
    var float by floatPref()
    var language by intPref(1)//当前应用语言
    var deviceno by stringPref("")
    var autoFlag by booleanPref(true)
}
