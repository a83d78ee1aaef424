package com.calvonex.smart.kz.m.bean

//图信息，楼层图、室内图
data class MapInfo(
        val map_id: Int,
        val floor_id: Int,
        val width: Double,
        val height: Double,
        val map_name: String,
        val map_path: String,
        val road_path: String,
        val exhibition_id: Int
)
