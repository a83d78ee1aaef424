/*
 * On click, marks the fragment as heading to detail and writes the exhibit name into the
 * now-playing label through the map_now_play format. It then opens DetailActivity with the exhibit
 * id under the EXHIBIT_ID extra.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.TextView
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import org.jetbrains.anko.startActivity

internal class DetailClickListener(
    private val nowEx: Exhibit,private val fragment: MapFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.isToDetail = true
        fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text =String.format(fragment._mActivity.resources.getString(R.string.map_now_play),nowEx.exhibit_name)
        fragment._mActivity.startActivity<DetailActivity>("EXHIBIT_ID" to nowEx.exhibit_id)
    }
}
