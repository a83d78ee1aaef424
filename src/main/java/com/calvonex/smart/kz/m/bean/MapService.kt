package com.calvonex.smart.kz.m.bean

/**
 * Equality and hashCode cover all four fields, including img, not only map_id.
 */
data class MapService(
    val map_id: Int,
    val x: Int,
    val y: Int,
    val img: String
)
