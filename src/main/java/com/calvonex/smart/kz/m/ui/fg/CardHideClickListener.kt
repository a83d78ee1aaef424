/*
 * Click listener that hides the given card layout, keeping its space in the layout.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.LinearLayout

internal class CardHideClickListener(private val llCard: LinearLayout) : View.OnClickListener {
    override fun onClick(view: View?) {
        llCard.visibility = View.INVISIBLE
    }
}
