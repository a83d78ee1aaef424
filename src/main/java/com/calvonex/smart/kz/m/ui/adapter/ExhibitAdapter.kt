/*
 * Binds exhibit rows for a RecyclerView and drives audio playback through the HDExoPlayer
 * singleton from each row's play button. Each bind fills the image and text and hides the button
 * when the exhibit has no audio. It shows the pause icon only on the row whose exhibit is the
 * current track while the player is playing. Clicks switch, pause or resume the track, then
 * refresh the previously marked row through the shared selectionPosition so that its icon resets.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.ExhibitBean
import com.calvonex.smart.kz.m.util.GlideApp

class ExhibitAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_rv_exhibit) {
    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        GlideApp.with(mContext).load(item.exhibit_list_app).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.ivTop))
        helper.setText(R.id.tvName, item.exhibit_name)
        helper.setText(R.id.tvPlace, item.floor + " " + item.exhibition_name)
        if (item.audio.isEmpty()) {
            helper.getView<ImageView>(R.id.ivListPlay).visibility = View.GONE

        } else {
            helper.getView<ImageView>(R.id.ivListPlay).visibility = View.VISIBLE
        }
        // This is recomputed on every bind, so a refreshed row shows pause only if it holds the
        // playing track.
        if (HDExoPlayer.isPlaying() && HDExoPlayer.getCurrentTrackId() == item.exhibit_id) {
            helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
        } else {
            helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
        }
        // 切换播放/暂停，并刷新上一次播放的条目
        helper.getView<ImageView>(R.id.ivListPlay).setOnClickListener {
            if (HDExoPlayer.isPlaying()) {
                if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {
                    // The old row is rebound after this listener returns, by which point the
                    // current track id has changed, so the check above redraws it with the play
                    // icon.
                    notifyItemChanged(selectionPosition)
                    selectionPosition = helper.position
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio,
                            R.drawable.def_placeholder, true), true)
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                } else {
                    // When the same track is playing, it is paused and selectionPosition is left
                    // unchanged.
                    HDExoPlayer.pause()
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
                }
            } else {
                // When nothing is playing, a track id of -1 means no track was ever chosen, so
                // this item is prepared fresh. A different id also prepares this item, while the
                // same id resumes it with play().
                if (HDExoPlayer.getCurrentTrackId() != -1) {
                    if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id) {
                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio,
                                R.drawable.def_placeholder, true), true)
                    } else {
                        HDExoPlayer.play()
                    }
                } else {
                    HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio,
                            R.drawable.def_placeholder, true), true)
                }
                notifyItemChanged(selectionPosition)
                selectionPosition = helper.position
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
            }
        }
    }
}
