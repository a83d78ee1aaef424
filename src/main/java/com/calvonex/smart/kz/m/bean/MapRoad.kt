package com.calvonex.smart.kz.m.bean

//图路径点信息
data class MapRoad(
        val road_id: Int,
        val road_name: String,
        val content: String,
        val road_img: String
)
