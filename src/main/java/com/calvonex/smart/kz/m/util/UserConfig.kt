/*
 * Kotpref-backed store of the user's profile, token and login flag; sex defaults to -1.
 */
package com.calvonex.smart.kz.m.util

import com.chibatching.kotpref.KotprefModel

object UserConfig : KotprefModel() {
    var uid by intPref()
    var nickname by stringPref()
    var phone by stringPref()
    var avatar by stringPref()
    var api_token by stringPref()
    var isLogin by booleanPref()
    var sex by intPref(-1)
}
