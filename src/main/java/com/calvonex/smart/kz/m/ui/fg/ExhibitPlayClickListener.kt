/*
 * Toggles audio playback for one exhibit from its map card. It drives the shared HDExoPlayer and
 * updates the fragment's now-playing label, gif indicator and tip bar, along with the card's play
 * icon. The branch taken depends on whether the player is playing and on which track id it holds,
 * with -1 read as no track loaded. Setting the fragment's selectionPosition to -1 first means no
 * list row is treated as owning playback.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.Exhibit

internal class ExhibitPlayClickListener(
    private val nowEx: Exhibit,private val ivCardPlay: ImageView,private val fragment: MapFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        // nothing to play without audio
        if (nowEx.audio.isEmpty())
            return
        fragment.selectionPosition = -1
        if (HDExoPlayer.isPlaying()){
            // Another exhibit is playing, so this click switches to this one and shows the playing
            // indicators. The id is stored before prepare so that later clicks compare against
            // this exhibit.
            if (HDExoPlayer.getCurrentTrackId() != nowEx.exhibit_id) {
                fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text =String.format(fragment._mActivity.resources.getString(R.string.map_now_play),nowEx.exhibit_name)
                fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
                Glide.with(fragment._mActivity).load(R.drawable.playgif).into(ivCardPlay)
                fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id,nowEx.exhibit_name,nowEx.audio,R.drawable.def_placeholder,true), true)
            }else {
                // This exhibit is already playing, so the click pauses it and swaps the card icon
                // back to the static play image.
                Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
                HDExoPlayer.pause()
            }
        }else{
            // Paused or idle: a stored id other than -1 means a track was loaded earlier. The
            // player resumes it when it is this exhibit and otherwise loads this exhibit.
            if (HDExoPlayer.getCurrentTrackId() != -1){
                if (HDExoPlayer.getCurrentTrackId() != nowEx.exhibit_id){
                    HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id,nowEx.exhibit_name,nowEx.audio,R.drawable.def_placeholder,true), true)
                }else {
                    HDExoPlayer.play()
                }
            }else {
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id,nowEx.exhibit_name,nowEx.audio,R.drawable.def_placeholder,true), true)
            }
            fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text =String.format(fragment._mActivity.resources.getString(R.string.map_now_play),nowEx.exhibit_name)
            fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
            fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            Glide.with(fragment._mActivity).load(R.drawable.playgif).into(ivCardPlay)
        }
    }
}
