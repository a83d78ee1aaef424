/*
 * Handles the play/pause button in a row of the map's exhibit list, keeping HDExoPlayer, the row
 * icons and the fragment's now-playing bar in step. The fragment's selectionPosition remembers
 * which row owns playback. When another row takes over, the old row is refreshed through
 * notifyItemChanged so its binding can reset its icon, and only then is the new position stored.
 * The clicked view is cast to ImageView, so the listener must be attached to an ImageView.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.Exhibit

internal class MapExhibitClickListener (
    private val adapter: MapFragment.MapExhibitAdapter,
    private val item: Exhibit,
    private val helper: BaseViewHolder
): View.OnClickListener {
    override fun onClick(view: View?) {
        if (HDExoPlayer.isPlaying()){
            // Switching away from another playing exhibit: the old row is notified before
            // selectionPosition moves to this row, otherwise its index would be lost.
            if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id){
                //先恢复上个播放的已有状态
                adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                adapter.fragment.selectionPosition = helper.position
                (view as ImageView).setImageResource(R.mipmap.ic_map_pause)
                val gif: ImageView = helper.getView<ImageView>(R.id.ivListGif)
                gif.visibility = View.VISIBLE
                adapter.fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
                adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text =String.format(adapter.fragment._mActivity.resources.getString(R.string.map_now_play),item.exhibit_name)
                adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                adapter.fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true), true)
            }else {
                (view as ImageView).setImageResource(R.mipmap.ic_map_play)
                // Together with the icon change above, hiding the row's gif marks this row as
                // paused before the player stops.
                helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
                HDExoPlayer.pause()
            }
        }else{
            // Not playing: -1 means nothing was loaded yet, so only selectionPosition is set and
            // no old row is refreshed. A different stored id loads this exhibit, and the same id
            // resumes it.
            if (HDExoPlayer.getCurrentTrackId() != -1){
                if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id){
                    //先恢复上个播放的已有状态
                    adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                    adapter.fragment.selectionPosition = helper.position
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true), true)
                }else {
                    HDExoPlayer.play()
                }
            }else {
                adapter.fragment.selectionPosition = helper.position
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true), true)
            }
            //播放记录
            adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).text =String.format(adapter.fragment._mActivity.resources.getString(R.string.map_now_play),item.exhibit_name)
            adapter.fragment.view!!.findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            adapter.fragment.view!!.findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE

            //恢复底部条状态
            adapter.fragment.view!!.findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            (view as ImageView).setImageResource(R.mipmap.ic_map_pause)
            // Every non-playing path ends with the row showing the pause icon and gif, whether it
            // resumed or loaded a track.
            helper.getView<ImageView>(R.id.ivListGif).visibility = View.VISIBLE
        }

    }
}
