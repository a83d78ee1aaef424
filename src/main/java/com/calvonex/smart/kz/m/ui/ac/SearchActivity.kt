/*
 * Lets the user type or pick a past keyword, moves it to the front of the stored search history,
 * queries exhibits over HTTP and switches vaSearch between history (0), results (1), empty (2) and
 * error (3). Each search first pauses HDExoPlayer and sets its track id to -1. A broadcast
 * receiver, registered in initData and unregistered in onDestroy, handles player actions: it
 * refreshes rows on completion and reports a visit on play. Tapping a result opens DetailActivity
 * with that exhibit's exhibit_id.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.ExhibitBean
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.adapter.ExhibitAdapter
import com.calvonex.smart.kz.m.util.KTextWatcher
import com.calvonex.smart.kz.m.util.SearchConfig
import com.calvonex.smart.kz.m.util.UserConfig
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SearchActivity : BaseActivity() {

    private var mPlaybackStatus: PlaybackStatus? = null
    private val adapter by lazy { ExhibitAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initData() {
        tvBack.setOnClickListener { finish() }
        ivLeft.setOnClickListener { finish() }
        etSearch.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged { s ->
                if (s.isNullOrBlank()) {
                    ivClear.visibility = View.GONE
                    vaSearch.displayedChild = 0
                } else {
                    ivClear.visibility = View.VISIBLE
                }
            }
        })
        ivClear.setOnClickListener { etSearch.setText("") }
        ivDelete.setOnClickListener {
            // Empties the stored history in place, then rebuilds the tag view so it shows no tags.
            SearchConfig.searchRecord.list.clear()
            showSearchRecord()
        }
        // Only the keyboard's search action runs a search; returning false leaves other actions to
        // default handling.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch(etSearch.text.toString())
                true
            } else false
        }
        rvSearch.layoutManager = LinearLayoutManager(this)
        rvSearch.adapter = adapter
        showSearchRecord()
        initPlaybackStatus()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the rows on return so they are redrawn after changes made while the screen was
        // hidden.
        adapter.notifyDataSetChanged()
    }

    private fun showSearchRecord() {
        vaSearch.displayedChild = 0
        var list = SearchConfig.searchRecord.list
        // Only the first five records are shown: seven stored keywords show indices 0 to 4.
        // subList is a view of the stored list, not a copy.
        if (list.size > 5) list = list.subList(0, 5)
        tflSearchRecord.adapter = object : TagAdapter<String>(list) {
            override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
                val view = LayoutInflater.from(this@SearchActivity)
                        .inflate(R.layout.item_search_record, tflSearchRecord, false) as TextView
                view.text = keyword
                view.setOnClickListener { doSearch(keyword) }
                return view
            }
        }
        // position indexes the same list of at most five that was given to the adapter. The
        // keyword is written into the box before searching.
        tflSearchRecord.setOnTagClickListener { _, position, _ ->
            val keyword = list[position]
            etSearch.setText(keyword)
            doSearch(keyword)
            true
        }
    }

    internal fun doSearch(keyword: String?) {
        // Null or blank input shows the box's hint as a toast and sends no request.
        if (keyword.isNullOrBlank()) {
            toast(etSearch.hint)
            return
        }
        // Stops any playback and clears the current track before the result list changes.
        HDExoPlayer.pause()
        HDExoPlayer.setCurrentTrackId(-1)
        // Removing before inserting at 0 keeps each keyword once, newest first: [a, b, c] searched
        // with b becomes [b, a, c].
        SearchConfig.searchRecord.list.remove(keyword)
        SearchConfig.searchRecord.list.add(0, keyword)
        showSearchRecord()
        toSearch(keyword)
    }

    private fun toSearch(keyword: String) {
        // The subscriber is bound to lifecycle. An empty response shows page 2; otherwise page 1
        // shows the data.
        HttpManager.exhibitSearch(HttpSubscriber(object : OnResultCallBack<List<ExhibitBean>> {
            override fun onSuccess(t: List<ExhibitBean>) {
                if (t.isEmpty()) {
                    vaSearch.displayedChild = 2
                } else {
                    vaSearch.displayedChild = 1
                    adapter.setNewData(t)
                    // The listener captures this response's list t, so i indexes the rows just
                    // set.
                    adapter.setOnItemClickListener { _, _, i ->
                        startActivity<DetailActivity>("EXHIBIT_ID" to t[i].exhibit_id)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // Messages starting with "网络" are replaced by the localized no-network text, and
                // other messages are shown as they are. In both cases the error page is shown.
                if (errorMsg.startsWith("网络")) toast(getString(R.string.search_no_net)) else toast(errorMsg)
                vaSearch.displayedChild = 3
            }
        }, lifecycle), keyword)
    }

    private fun initPlaybackStatus() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.calvonex.player.listener.changed")
        intentFilter.addAction("com.calvonex.player.listener.buffering")
        intentFilter.addAction("com.calvonex.player.listener.error")
        intentFilter.addAction("com.calvonex.player.listener.completed")
        intentFilter.addAction("com.calvonex.player.listener.play")
        intentFilter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mPlaybackStatus, intentFilter)
    }

    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.calvonex.player.listener.changed" -> {
                }
                "com.calvonex.player.listener.buffering" -> {
                }
                "com.calvonex.player.listener.error" -> {
                    toast(getString(R.string.play_fail))
                }
                "com.calvonex.player.listener.completed" -> {
                    // When a track completes, the player is paused and its track id reset to -1,
                    // then rows are rebound.
                    HDExoPlayer.pause()
                    HDExoPlayer.setCurrentTrackId(-1)
                    adapter.notifyDataSetChanged()
                }
                "com.calvonex.player.listener.play" -> {
                    // Reports a visit for the id the player returns as its current track.
                    addVisit(HDExoPlayer.getCurrentTrackId())
                }
                "com.calvonex.player.listener.pause" -> {
                }
            }
        }
    }

    private fun addVisit(exhibitId: Int) {
        // Does nothing when not logged in; the response and errors are both ignored.
        if (!UserConfig.isLogin) return
        HttpManager.visitExhibit(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
            }

            override fun onError(code: Int, errorMsg: String) {
            }
        }, lifecycle), exhibitId)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus)
        // Playback is stopped only if it is still running when this screen is destroyed.
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }
}
