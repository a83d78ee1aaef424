package com.calvonex.smart.kz.m.bean

/**
 * question_id is an Int here, while Message stores article_id as a String.
 */
data class Question(
    var title: String,
    var description: String,
    var question_id: Int,
    var url: String
)
