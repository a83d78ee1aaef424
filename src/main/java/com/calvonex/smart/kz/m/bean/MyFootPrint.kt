/*
 * Groups Exhibit entries under one date string; both integer counts are stored fields, not
 * computed from the list.
 */
package com.calvonex.smart.kz.m.bean

data class MyFootPrint(
    var date: String,
    var exhibit_count: Int,
    var exhibition_count: Int,
    var list: List<Exhibit>
)
