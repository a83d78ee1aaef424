/*
 * Wraps a mutable string list, so holders can add or remove entries in place.
 */
package com.calvonex.smart.kz.m.bean

data class SearchRecord(
    var list: MutableList<String>
)
