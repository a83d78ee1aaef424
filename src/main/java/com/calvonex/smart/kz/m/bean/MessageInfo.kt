/*
 * Mutable record holding a title, date, content body and image, all kept as strings.
 */
package com.calvonex.smart.kz.m.bean

data class MessageInfo(
    var title: String,
    var date: String,
    var content: String,
    var img: String
)
