package com.calvonex.smart.kz.m.bean

//楼层-展览
data class ExhibitionListBean(
        var is_special: Int,
        var exhibition_id: Int,
        var exhibition_name: String,
        var img: String,
        var content: String,
        var one: List<String>,
        var two: List<String>
)
