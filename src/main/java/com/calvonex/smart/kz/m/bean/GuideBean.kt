/*
 * Holds one guide item's images string, text content and uri value.
 */
package com.calvonex.smart.kz.m.bean

data class GuideBean(
        var images: String,
        var content: String,
        var uri: String
)
