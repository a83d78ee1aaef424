package com.calvonex.smart.kz.m.bean

/**
 * images is a List, so equality compares its elements in order.
 */
data class MuseumInfo(
    var images: List<String>,
    var cgjj: String,
    var content: String,
    var content_url: String
)
