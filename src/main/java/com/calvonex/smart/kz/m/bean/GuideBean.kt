package com.calvonex.smart.kz.m.bean

/**
 * All fields are mutable non-null Strings; data class equality compares images, content and uri.
 */
data class GuideBean(
        var images: String,
        var content: String,
        var uri: String
)
