package com.calvonex.smart.kz.m.bean

//楼层
data class FloorMap(
        var bg_img: String,
        var exhibition_list: List<ExhibitionListBean>
)
