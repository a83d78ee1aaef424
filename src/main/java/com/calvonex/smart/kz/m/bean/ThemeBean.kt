/*
 * Holds twelve mutable, non-null values; exhibition_id and exhibit_count are Int, the rest String.
 */
package com.calvonex.smart.kz.m.bean

/**
 * Being a data class, equality and hashCode compare all twelve fields.
 */
data class ThemeBean(
    var exhibition_name: String,
    var exhibition_address: String,
    var exhibition_date: String,
    var exhibition_img: String,
    var exhibition_id: Int,
    var visit_hour: String,
    var list_img: String,
    var article_id: String,
    var exhibit_count:Int,
    var content: String,
    var intro_url: String,
    var floor: String

)
