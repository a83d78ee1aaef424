/*
 * Mutable record with a title, description, integer question id and a URL string.
 */
package com.calvonex.smart.kz.m.bean

data class Question(
    var title: String,
    var description: String,
    var question_id: Int,
    var url: String
)
