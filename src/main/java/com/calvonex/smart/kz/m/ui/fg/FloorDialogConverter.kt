/*
 * Fills a confirm dialog that offers to switch the map to another exhibition's floor, then applies
 * or cancels that switch on the host MapFragment. Both buttons set fragment.showDialog to false
 * before dismissing, so the flag clears whichever way the dialog closes.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.TextView

import com.calvonex.smart.kz.m.R
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder

class FloorDialogConverter(
    private val fragment:MapFragment,
    private val exhibitionId:Int
): ViewConvertListener() {
    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {

        // Requires mapList to hold an entry whose exhibition_id equals exhibitionId, because
        // indexing [0] throws on an empty filter result.
        val info = fragment.mapList.filter {
            it.exhibition_id == exhibitionId
        }[0]

        holder.getView<TextView>(R.id.tvFloor).text = String.format(fragment._mActivity.resources.getString(R.string.map_other_floor_tip),info.map_name)

        holder.getView<TextView>(R.id.tvSure).apply {
            setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // If the back view is visible, its click handler runs before the floor switch
                    // below.
                    if (fragment.view!!.findViewById<View>(R.id.vvBack).visibility == View.VISIBLE){
                        fragment.view!!.findViewById<View>(R.id.vvBack).performClick()
                    }
                    // lastNum is set to -1 before toggleFloor runs, so toggleFloor sees the reset
                    // value.
                    fragment.lastNum = -1
                    fragment.view!!.findViewById<TextView>(R.id.tvTitle)
                        .text = fragment.mapList.filter {
                            it.exhibition_id == exhibitionId
                        }[0].map_name
                    fragment.toggleFloor(exhibitionId)
                    fragment.showDialog = false
                    dialog.dismiss()
                }
            })
        }

        holder.getView<TextView>(R.id.tvCancle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                fragment.showDialog = false
                dialog.dismiss()
            }
        })
    }
}
