/*
 * Mutable record with a list of image strings plus three separate text fields.
 */
package com.calvonex.smart.kz.m.bean

data class MuseumInfo(
    var images: List<String>,
    var cgjj: String,
    var content: String,
    var content_url: String
)
