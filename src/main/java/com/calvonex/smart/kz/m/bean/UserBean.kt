/*
 * Holds six mutable, non-null user values; only uid is an Int.
 */
package com.calvonex.smart.kz.m.bean

data class UserBean(
    var uid: Int,
    var username: String,
    var phone: String,
    var nickname: String,
    var avatar: String,
    var api_token: String
)
