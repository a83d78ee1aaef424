package com.calvonex.smart.kz.m.bean

/**
 * Keeps content where Message keeps article_id. Title, date and img appear in both.
 */
data class MessageInfo(
    var title: String,
    var date: String,
    var content: String,
    var img: String
)
