package com.calvonex.smart.kz.m.view.ActionSheet

/**
 * Called with the tapped item's text and its index in the sheet's list.
 */
fun interface OnItemClickListener {
    fun onItemClick(item: String, position: Int)
}
