/*
 * Groups three lists: lb and hot hold ThemeBean items, jp holds ExhibitBean items.
 */
package com.calvonex.smart.kz.m.bean

data class HomeBean(
        var lb: List<ThemeBean>,
        var hot: List<ThemeBean>,
        var jp: List<ExhibitBean>
)
