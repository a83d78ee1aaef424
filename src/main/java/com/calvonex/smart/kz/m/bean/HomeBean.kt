package com.calvonex.smart.kz.m.bean

/**
 * lb and hot both hold ThemeBean entries, while jp holds ExhibitBean entries.
 */
data class HomeBean(
        var lb: List<ThemeBean>,
        var hot: List<ThemeBean>,
        var jp: List<ExhibitBean>
)
