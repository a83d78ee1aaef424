package com.calvonex.smart.kz.m.bean

/**
 * Two records are equal only if their lists hold equal strings in the same order.
 */
data class SearchRecord(
    var list: MutableList<String>
)
