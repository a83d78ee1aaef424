package com.calvonex.smart.kz.m.bean

import java.io.Serializable

//展品详情；map_* 与 x、y 是展品所在展厅地图及其位置（LocationActivity 经 Intent 传递，故可序列化）
data class Exhibit(
        var exhibit_id: Int,
        var exhibit_name: String,
        var desc: String,
        var content: String,
        var content_url: String,
        var exhibit_image: String,
        var exhibit_imgs: List<String>,
        var exhibit_icon1: String,
        var audio: String,
        var is_like: Int,
        var is_collection: Int,
        var exhibition_name: String,
        var map_id: Int,
        var map_width: Int,
        var map_height: Int,
        var x: Double,
        var y: Double
) : Serializable
