package com.calvonex.smart.kz.m.bean

/**
 * The two counts are stored separately, and nothing here keeps them in step with list.size.
 */
data class MyFootPrint(
    var date: String,
    var exhibit_count: Int,
    var exhibition_count: Int,
    var list: List<Exhibit>
)
