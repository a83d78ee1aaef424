package com.calvonex.smart.kz.m.bean

//地图展品点：展厅地图上一处位置（一个信标 autonum）及其展品
data class ExhibitPOI(
        var exhibition_id: Int,
        var autonum: Int,
        var x: Double,
        var y: Double,
        var exhibit_count: Int,
        var exhibit: List<Exhibit>
)
