package com.calvonex.smart.kz.m.bean

//展品列表项
data class ExhibitBean(
        var exhibit_id: Int,
        var exhibit_name: String,
        var exhibit_img: String,
        var exhibit_list_app: String,
        var desc: String,
        var audio: String,
        var exhibition_name: String,
        var exhibition_info: String,
        var floor: String
)
