/*
 * Clicking a point of interest hides any open card, then shows the list for that point.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import com.calvonex.smart.kz.m.bean.ExhibitPOI

internal class PoiClickListener(private val nowPoi: ExhibitPOI, private val fragment: MapFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.hideCard()
        fragment.showList(nowPoi)
    }
}
