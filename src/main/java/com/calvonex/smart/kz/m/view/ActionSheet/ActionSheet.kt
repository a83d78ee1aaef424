/*
 * Bottom dialog listing plain strings; Builder collects the items and an optional listener, and
 * build creates the dialog, which the caller still has to show.
 */
package com.calvonex.smart.kz.m.view.ActionSheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView

/**
 * A list of choices shown at the bottom of the screen; a tap closes it and reports the item.
 */
class ActionSheet private constructor(context: Context, items: Array<String>, listener: OnItemClickListener?) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        // Dismisses before calling the listener, which receives the item text and its index.
        list.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            listener?.onItemClick(items[position], position)
        }
        setContentView(list)
        window?.setGravity(Gravity.BOTTOM)
        // Full width with the height of the list, pinned to the bottom by the gravity above.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class Builder(private val context: Context) {
        /**
         * Empty by default, giving an empty sheet if setList is never called.
         */
        private var list: Array<String> = arrayOf()
        private var listener: OnItemClickListener? = null

        fun setList(list: Array<String>) = apply { this.list = list }

        fun setOnItemClickListener(listener: OnItemClickListener) = apply { this.listener = listener }

        fun build() = ActionSheet(context, list, listener)
    }
}
