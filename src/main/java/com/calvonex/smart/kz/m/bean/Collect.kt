package com.calvonex.smart.kz.m.bean

//我的收藏
data class Collect(
        var exhibit_id: Int,
        var exhibit_name: String,
        var exhibit_img: String,
        var exhibition_name: String,
        var date: String
)
