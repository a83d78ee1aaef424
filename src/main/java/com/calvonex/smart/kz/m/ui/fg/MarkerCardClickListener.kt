/*
 * Opens the info card for a map marker: the marker is raised above its siblings, any open card is
 * hidden through the fragment, and this card is shown. The play icon shows the animated gif only
 * while the player is playing this exhibit's id, and shows the static play image otherwise.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.Exhibit

internal class MarkerCardClickListener(
    private val markerView: View, private val llCard: LinearLayout,
    private val nowEx: Exhibit, private val ivCardPlay: ImageView,private val fragment: MapFragment
): View.OnClickListener {
    override fun onClick(view: View?) {
        markerView.bringToFront()
        fragment.hideCard()
        llCard.visibility = View.VISIBLE
        if (HDExoPlayer.isPlaying()){
            if (nowEx.exhibit_id == HDExoPlayer.getCurrentTrackId()){
                Glide.with(fragment._mActivity).load(R.drawable.playgif).into(ivCardPlay)
            }else {
                Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
            }
        }else{
            Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
        }
    }
}
