package com.calvonex.smart.kz.m.bean

/**
 * All fields are var, so the hashCode changes after mutation, which breaks lookups in hashed sets
 * or map keys.
 */
data class Message(
    var title: String,
    var date: String,
    var article_id: String,
    var img: String
)
