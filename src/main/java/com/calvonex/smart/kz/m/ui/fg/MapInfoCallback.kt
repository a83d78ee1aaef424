/*
 * Receives the map list from a repository request and loads it into MapFragment. It replaces
 * mapList, switches to the floor from the EXHIBITION_ID argument (default 0), sets the title, and
 * then attaches the route and service checkbox listeners, which each get this callback. Errors are
 * shown as toasts.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.widget.CheckBox
import android.widget.TextView

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.MapInfo
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack

import org.jetbrains.anko.toast

class MapInfoCallback(
    internal val mapFragment: MapFragment
):OnResultCallBack<List<MapInfo>> {
    override fun onSuccess(t: List<MapInfo>) {
        // Clearing and refilling keeps the same mapList instance, which FloorDialogConverter also
        // reads.
        mapFragment.mapList.clear()
        mapFragment.mapList.addAll(t)
        mapFragment.toggleFloor(mapFragment.arguments!!.getInt("EXHIBITION_ID",0))

        t.filter {
            it.exhibition_id == mapFragment.arguments!!.getInt("EXHIBITION_ID",0)
        }.let {
            if(it.isNotEmpty()){
                val tvTitle = mapFragment.view!!.findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = it[0].map_name
            }
        }

        mapFragment.view!!.findViewById<CheckBox>(R.id.cbRoute)
            .setOnCheckedChangeListener(RouteSwitchListener(this))

        mapFragment.view!!.findViewById<CheckBox>(R.id.cbService)
            .setOnCheckedChangeListener(ServiceSwitchListener(this))
    }

    override fun onError(code: Int, errorMsg: String) {
        // A message starting with this fixed prefix is replaced by the localized no-network
        // string; any other message is toasted unchanged.
        if (errorMsg.startsWith("网络")){
            mapFragment._mActivity.toast(mapFragment.getString(R.string.search_no_net))
        }else{
            mapFragment._mActivity.toast(errorMsg)
        }
    }
}
