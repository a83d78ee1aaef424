/*
 * Mutable record holding a title, date, article id and image, all kept as strings.
 */
package com.calvonex.smart.kz.m.bean

data class Message(
    var title: String,
    var date: String,
    var article_id: String,
    var img: String
)
