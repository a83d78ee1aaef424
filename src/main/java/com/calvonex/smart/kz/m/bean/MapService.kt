/*
 * Immutable value holder pairing a map id with integer x, y coordinates and an image string.
 */
package com.calvonex.smart.kz.m.bean

data class MapService(
    val map_id: Int,
    val x: Int,
    val y: Int,
    val img: String
)
