/*
 * Shows an exhibition floor map with exhibit markers and ties those markers and an exhibit list to
 * one shared audio player. Setup in initData wires the controls, registers a playback broadcast
 * receiver and requests all exhibit points; once they arrive, the map list is requested.
 * toggleFloor rebuilds a TileView for a floor and calls addMarker, which fills markerViews with
 * one tagged view per exhibit point. Beacon numbers reported through onNumChange either focus and
 * open a marker on the current floor or offer a floor change. Player broadcasts and HDExoPlayer's
 * current track id, where -1 means nothing is selected, drive the seek bar, the list rows and the
 * card play icons.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseFragment
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.bean.ExhibitPOI
import com.calvonex.smart.kz.m.bean.MapInfo
import com.calvonex.smart.kz.m.bean.MapRoad
import com.calvonex.smart.kz.m.bean.MapService
import com.calvonex.smart.kz.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.kz.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.calvonex.smart.kz.m.ui.ac.SearchActivity
import com.calvonex.smart.kz.m.util.GlideApp
import com.calvonex.smart.kz.m.util.SP
import com.calvonex.smart.kz.m.util.UserConfig
import com.calvonex.smart.kz.m.util.Utils
import com.othershe.nicedialog.NiceDialog
import com.qozix.tileview.TileView
import com.qozix.tileview.widgets.ZoomPanLayout
import com.skybeacon.sdk.locate.SKYBeacon
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_map.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MapFragment : BaseFragment(), OnBleChangeListener {

    /**
     * True while the user is dragging the seek bar, so "changed" broadcasts do not move the thumb
     * out from under the finger.
     */
    private var dragging = false
    var isShowRoute = false
    var isShowService = false
    /**
     * Set when a list item opens DetailActivity, so that leaving and returning to this screen
     * keeps the current playback instead of resetting it.
     */
    internal var isToDetail = false

    /**
     * The receiver is kept so onDestroy can unregister the same instance that initPlaybackStatus
     * registered.
     */
    private var mPlaybackStatus: PlaybackStatus? = null

    private var manager: BleManager? = null

    internal lateinit var mapView: TileView
    lateinit var routeImg: ImageView

    /**
     * Guards showFloorDialog so that repeated beacon reports cannot stack several floor dialogs.
     */
    var showDialog = false

    private val adapter by lazy { MapExhibitAdapter() }

    /**
     * Replaced as a whole by getAllPoi; addMarker and onNumChange both search it by floor and by
     * beacon number.
     */
    var allPoi: MutableList<ExhibitPOI> = mutableListOf()
    internal var mapList: MutableList<MapInfo> = mutableListOf()

    /**
     * Stays -1 until toggleFloor first runs, and is matched against exhibition_id of map info and
     * exhibit points; service and road requests also send it.
     */
    private var nowFloor = -1
    /**
     * Holds every view added to mapView as a marker, both exhibit markers and service icons, so
     * removeAllMarkers can take them all off and the card helpers can walk them.
     */
    private var markerViews = mutableListOf<View>()

    /**
     * Holds the last beacon number handled, so a beacon that keeps reporting the same number
     * triggers the focus logic only once.
     */
    internal var lastNum = -1

    var floorStr: String = ""
    /**
     * Adapter position refreshed when playback completes; -1 means no row to refresh.
     */
    var selectionPosition = -1 //测试选择条目

    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    override fun initData() {
        rvEx.layoutManager = LinearLayoutManager(_mActivity)
        rvEx.adapter = adapter
        routeImg = ImageView(_mActivity)
        tvTitle.isSelected = true
        ivLeft.setOnClickListener {
            _mActivity.finish()
        }
        // Closing the player bar also clears the selection: the track id becomes -1 and the bar is
        // reset to the start.
        mapClose.setOnClickListener {
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            seekBar.progress = 0
        }
        Glide.with(_mActivity).load(R.drawable.playgif).into(ivGif)
        ivMAPSearch.setOnClickListener {
            _mActivity.startActivity<SearchActivity>()
        }
        // The tip bar is hidden with the list only when no track is selected, so a selected track
        // keeps its player bar after the list is closed.
        vvBack.setOnClickListener {
            llListWithNum.visibility = View.GONE
            vvBack.visibility = View.GONE
            if (HDExoPlayer.getCurrentTrackId() == -1) {
                flTip.visibility = View.GONE
            }
        }
        ivPlayClose.setOnClickListener {
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            seekBar.progress = 0
        }
        // Tapping the bar toggles playback, but it only resumes when a track is selected; the list
        // rows and card icons are then redrawn to match the new state.
        flTip.setOnClickListener {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
            } else if (HDExoPlayer.getCurrentTrackId() != -1) {
                HDExoPlayer.play()
            }
            adapter.notifyDataSetChanged()
            refreshCard()
        }
        // Progress is kept in thousandths of the track. For example, releasing at 250 with a
        // duration of 200000 seeks to 250 * 200000 / 1000 = 50000.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                dragging = false
                HDExoPlayer.seekTo(seekBar.progress * HDExoPlayer.getDuration() / 1000)
            }

            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }
        })
        // The receiver is registered before the data load starts. The point request then chains
        // into the map list request.
        initPlaybackStatus()
        getAllPoi()
    }


    companion object {
        /**
         * The same Bundle object is attached before it is filled, so the id and name put
         * afterwards still reach the fragment's arguments.
         */
        fun newInstance(exhibition_id: Int, title: String?): MapFragment {
            val args = Bundle()
            val fragment = MapFragment()
            fragment.arguments = args
            args.putInt("EXHIBITION_ID", exhibition_id)
            args.putString("EXHIBITION_NAME", title)
            return fragment
        }
    }


    /**
     * On success the point list is replaced and only then are map infos requested, so the map data
     * always arrives after the points. Errors whose message starts with the network prefix show
     * the no-network string; any other error shows its message as it is.
     */
    private fun getAllPoi() {
        val back = object : OnResultCallBack<List<ExhibitPOI>> {

            override fun onSuccess(t: List<ExhibitPOI>) {
                allPoi.clear()
                allPoi.addAll(t)
                getAllMapInfo()
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) {
                    _mActivity.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity.toast(errorMsg)
                }
            }
        }
        HttpManager.reqExhibitsMapId(HttpSubscriber(back, lifecycle))
    }

    private fun getAllMapInfo() {
        // MapInfoCallback receives this fragment, so the callback can reach mapList and the floor
        // methods.
        val back = MapInfoCallback(this)
        HttpManager.mapList(HttpSubscriber(back, lifecycle))
    }

    internal fun showService() {
        // Exhibit markers are removed first, so the service icons are the only markers shown on
        // the map.
        removeAllMarkers()
        val back = object : OnResultCallBack<List<MapService>> {
            override fun onSuccess(t: List<MapService>) {
                // Each service point becomes a plain ImageView, centred on its x and y by the -0.5
                // anchors and loaded without Picasso's memory cache. The icons are added to
                // markerViews so a later removeAllMarkers clears them too.
                t.forEach {
                    val img = ImageView(_mActivity)
                    Picasso.with(_mActivity)
                            .load(it.img)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(img)
                    mapView.addMarker(img, it.x, it.y, -0.5f, -0.5f)
                    markerViews.add(img)
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) {
                    _mActivity.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity.toast(errorMsg)
                }
            }
        }
        HttpManager.mapServicePoint(HttpSubscriber(back, lifecycle), nowFloor)
    }

    internal fun mapRoadList() {
        val back = object : OnResultCallBack<List<MapRoad>> {
            override fun onSuccess(t: List<MapRoad>) {
                // Only the first road image is used. routeImg is the single ImageView created in
                // initData, reused for every request.
                if (t.size > 0) {
                    Picasso.with(_mActivity)
                            .load(t[0].road_img)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(routeImg)
                }
                // The view is added at child index 3 even when the list is empty; in that case it
                // shows nothing new.
                mapView.addView(routeImg, 3)
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) {
                    _mActivity.toast(getString(R.string.search_no_net))
                } else {
                    _mActivity.toast(errorMsg)
                }
            }
        }
        HttpManager.mapRoadList(HttpSubscriber(back, lifecycle), nowFloor)
    }

    /**
     * 切换楼层
     */
    internal fun toggleFloor(floor: Int) {
        // Service icons are cleared and their checkbox unchecked even when the floor does not
        // change, because this runs before the same-floor return.
        if (isShowService) {
            cbService.isChecked = false
            removeAllMarkers()
        }
        // Selecting the current floor again keeps the existing map, position and zoom.
        if (nowFloor == floor) {
            return
        }
        if (isShowRoute) {
            cbRoute.isChecked = false
        }
        // nowFloor is updated and the old map removed before the lookup, so a floor with no map
        // info leaves an empty container while still counting as the current floor.
        nowFloor = floor
        flMap.removeAllViews()
        // A new TileView replaces the old one rather than reconfiguring it. Every later marker
        // call works on this new instance.
        mapView = TileView(_mActivity)
        val mapData = mapList.filter {
            it.exhibition_id == floor
        }
        if (mapData.isEmpty()) {
            return
        }
        val info = mapData[0]
        val imageView = ImageView(_mActivity)
        // A single full image sits at child index 0, under the tiles, and shows until the tiles
        // load.
        Picasso.with(_mActivity)
                .load(info.map_path + "/img.png")
                .into(imageView)
        mapView.addView(imageView, 0)
        mapView.setSize(info.width.toInt(), info.height.toInt())
        // Zoom stays between 0.4 and 3. Each detail level gives a path pattern whose two %d values
        // TileView fills per tile; at scale 0.5 it uses the 1_500 tiles, and at the starting scale
        // 0.4 it uses the 0.5 level as the nearest one above.
        mapView.setScaleLimits(0.4f, 3f)
        mapView.addDetailLevel(1f, info.map_path + "/1_1000_%d_%d.png")
        mapView.addDetailLevel(0.5f, info.map_path + "/1_500_%d_%d.png")
        mapView.addDetailLevel(0.25f, info.map_path + "/1_250_%d_%d.png")
        mapView.addDetailLevel(0.125f, info.map_path + "/1_125_%d_%d.png")
        mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())
        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE)
        mapView.scale = 0.4f
        flMap.addView(mapView)
        // Markers are rebuilt for the new floor.
        addMarker()
    }

    internal fun addMarker() {
        removeAllMarkers()
        // Points with no exhibits are dropped, so every later exhibit[0] read has an element.
        val okPois = allPoi.filter { it.exhibit.isNotEmpty() }
        val poisOfNowFloor = okPois.filter { it.exhibition_id == nowFloor }
        poisOfNowFloor.forEach {
            val markView = View.inflate(context, R.layout.marker_layout_map, null)
            val ivMarker: ImageView = markView.findViewById(R.id.ivMarker)
            val llCard: LinearLayout = markView.findViewById(R.id.llCard)
            val ivCloseCard: ImageView = markView.findViewById(R.id.ivCloseCard)
            val ivCardPlay: ImageView = markView.findViewById(R.id.ivCardPlay)
            val tvName: TextView = markView.findViewById(R.id.tvName)
            tvName.text = it.exhibit[0].exhibit_name
            tvName.visibility = View.INVISIBLE
            // The exhibit count picks the pin. With 1, the exhibit's own icon is shown with its
            // name; with 2 to 8, a numbered pin is shown, for example 3 loads ic_marker3 at
            // 137x176 and 6 to 8 use 134x186. Any other count leaves ivMarker without a loaded
            // image.
            when (it.exhibit_count) {
                1 -> {
                    tvName.visibility = View.VISIBLE
                    Picasso.with(_mActivity).load(it.exhibit[0].exhibit_icon1)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.mipmap.ic_marker_default)
                            .error(R.mipmap.ic_marker_default)
                            .resize(137, 176)
                            .into(ivMarker)
                }
                2 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker2).resize(137, 176).into(ivMarker)
                3 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker3).resize(137, 176).into(ivMarker)
                4 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker4).resize(137, 176).into(ivMarker)
                5 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker5).resize(137, 176).into(ivMarker)
                6 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker6).resize(134, 186).into(ivMarker)
                7 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker7).resize(134, 186).into(ivMarker)
                8 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker8).resize(134, 186).into(ivMarker)
            }
            // Grouped points get a listener built from the point itself, while single exhibits get
            // an inline card with title, description, image and play and detail buttons.
            if (it.exhibit_count > 1) {
                ivMarker.setOnClickListener(PoiClickListener(it, this))
            } else {
                val mExhibit = it.exhibit[0]
                val tvTitle: TextView = markView.findViewById(R.id.tvTitle)
                val tvDes: TextView = markView.findViewById(R.id.tvCardDes)
                val ivCard: ImageView = markView.findViewById(R.id.ivCard)
                val ivRlPlay: RelativeLayout = markView.findViewById(R.id.ivRlPlay)
                val rlDetail: RelativeLayout = markView.findViewById(R.id.rlDetail)
                val tvJiangJie = markView.findViewById<TextView>(R.id.tvJiangJie)
                val tvXiangqing = markView.findViewById<TextView>(R.id.tvXiangqing)
                // Language 1 uses 12sp button labels; every other language uses 8sp.
                if (SP.language == 1) {
                    tvJiangJie.textSize = 12f
                    tvXiangqing.textSize = 12f
                } else {
                    tvJiangJie.textSize = 8f
                    tvXiangqing.textSize = 8f
                }
                // Exhibits without audio get the no-audio background and a play area that does not
                // respond to taps.
                if (mExhibit.audio.isEmpty()) {
                    ivRlPlay.setBackgroundResource(R.drawable.shape_card_left_nomp3)
                    ivRlPlay.isClickable = false
                } else {
                    ivRlPlay.setBackgroundResource(R.drawable.shape_card_left)
                    ivRlPlay.isClickable = true
                }
                tvTitle.text = mExhibit.exhibit_name
                tvDes.text = mExhibit.content
                Picasso.with(_mActivity).load(mExhibit.exhibit_image)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .placeholder(R.mipmap.ic_default_detail)
                        .error(R.mipmap.ic_default_detail)
                        .into(ivCard)
                ivMarker.setOnClickListener(MarkerCardClickListener(markView, llCard, mExhibit, ivCardPlay, this@MapFragment))
                rlDetail.setOnClickListener(DetailClickListener(mExhibit, this))
                ivCloseCard.setOnClickListener(CardHideClickListener(llCard))
                // The card shows the animated icon only when the player is playing and this
                // exhibit is the current track; in every other case it shows the static play icon.
                if (HDExoPlayer.isPlaying()) {
                    if (mExhibit.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                        Glide.with(_mActivity).load(R.drawable.playgif).into(ivCardPlay)
                    } else {
                        Glide.with(_mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
                    }
                } else {
                    Glide.with(_mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
                }
                ivRlPlay.setOnClickListener(ExhibitPlayClickListener(mExhibit, ivCardPlay, this@MapFragment))
            }
            // The point is stored as the tag so that onNumChange and refreshCard can map a marker
            // view back to its data. The -0.8 vertical anchor places the point near the bottom of
            // the pin.
            markView.tag = it
            mapView.addMarker(markView, it.x, it.y, -0.5f, -0.8f)
            markerViews.add(markView)
        }
    }

    /**
     * Called with a beacon number. Nothing happens while service icons are shown, for a repeat of
     * the last number, or for a number with no point. lastNum is still updated for numbers with no
     * point. Only the first matching point decides the floor: if point 12 is on the current floor,
     * the map zooms to 2, centres on it and clicks its pin; if it is on floor 5 while floor 3 is
     * shown, the floor dialog is offered for 5.
     */
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        if (isShowService) {
            return
        }
        if (lastNum == num) {
            return
        }
        lastNum = num
        val hasPoi = allPoi.any { it.autonum == num }
        if (!hasPoi) {
            return
        }
        val perPoi = allPoi.filter { it.autonum == num }
        if (perPoi[0].exhibition_id == nowFloor) {
            markerViews.forEach {
                if (it.tag != null && it.tag is ExhibitPOI) {
                    val poi = it.tag as ExhibitPOI
                    if (poi.autonum == num) {
                        mapView.scale = 2f
                        mapView.scrollToAndCenter(poi.x, poi.y)
                        // An open grouped list is closed through its back view first, so the
                        // marker click below is not hidden behind it.
                        if (vvBack.visibility == View.VISIBLE) {
                            vvBack.performClick()
                        }
                        val markIv = it.findViewById<ImageView>(R.id.ivMarker)
                        markIv.performClick()
                    }
                }
            }
        } else {
            showFloorDialog(perPoi[0].exhibition_id)
        }
    }

    /**
     * 隐藏卡片
     */
    internal fun hideCard() {
        // Every marker view is expected to contain llCard; hidden cards also stop taking taps.
        markerViews.forEach {
            val llCard: LinearLayout = it.findViewById(R.id.llCard)
            llCard.visibility = View.INVISIBLE
            llCard.isClickable = false
        }
    }

    /**
     * 暂停卡片
     */
    private fun pauseCard() {
        // Skipped while service icons are shown, because those markers are plain images without
        // the card's play icon.
        if (isShowService) {
            return
        }
        // Every card icon is reset to the static play image; this runs on pause and on completion.
        markerViews.forEach {
            Glide.with(_mActivity).load(R.mipmap.ic_gif_play).into(it.findViewById<ImageView>(R.id.ivCardPlay))
        }
    }

    private fun refreshCard() {
        if (isShowService) return
        // All card icons are reset first, and the animated one is put back only on the marker
        // whose first exhibit is the playing track.
        markerViews.forEach {
            val iv = it.findViewById<ImageView>(R.id.ivCardPlay)
            iv.setImageResource(R.mipmap.ic_gif_play)
            if (it.tag is ExhibitPOI) {
                val expoi = it.tag as ExhibitPOI
                if (HDExoPlayer.isPlaying() && HDExoPlayer.getCurrentTrackId() == expoi.exhibit[0].exhibit_id) {
                    Glide.with(_mActivity).load(R.drawable.playgif).into(it.findViewById<ImageView>(R.id.ivCardPlay))
                }
            }
        }
    }

    /**
     * 显示列表
     */
    internal fun showList(poi: ExhibitPOI) {
        // The list panel and its back view are shown together; the player row is hidden only when
        // no track is selected.
        flTip.visibility = View.VISIBLE
        llListWithNum.visibility = View.VISIBLE
        rvEx.visibility = View.VISIBLE
        vvBack.visibility = View.VISIBLE
        tvEXNum.text = String.format(_mActivity.resources.getString(R.string.map_count), poi.exhibit_count.toString())
        if (HDExoPlayer.getCurrentTrackId() == -1) {
            tvNowPlayName.visibility = View.GONE
            ivGif.visibility = View.GONE
            seekBar.visibility = View.GONE
        }

        when {
            // A list of exactly two exhibits gets a 190dp panel; any other size gets 260dp.
            poi.exhibit.size == 2 -> llrv.layoutParams.height = Utils.dip2px(_mActivity, 190f)
            else -> llrv.layoutParams.height = Utils.dip2px(_mActivity, 260f)
        }
        adapter.setNewData(poi.exhibit)
        adapter.notifyDataSetChanged()

        // The listener is set again on every call, so it always reads from the point last shown.
        // Opening a detail sets isToDetail so the visibility callbacks keep playback.
        adapter.setOnItemClickListener { _, _, position ->
            if (poi.exhibit[position].audio.isNotEmpty()) {
                tvNowPlayName.text = String.format(_mActivity.resources.getString(R.string.map_now_play), poi.exhibit[position].exhibit_name)
            }
            isToDetail = true
            _mActivity.startActivity<DetailActivity>(
                    "EXHIBIT_ID" to poi.exhibit[position].exhibit_id)
        }
    }


    /**
     * 列表适配器
     */

    inner class MapExhibitAdapter : BaseQuickAdapter<Exhibit, BaseViewHolder>(R.layout.item_rv_map) {
        /**
         * Convenience access to the enclosing fragment for listeners that receive the adapter.
         */
        val fragment get() = this@MapFragment
        override fun convert(helper: BaseViewHolder, item: Exhibit) {
            // Only the first row shows the vvD view.
            if (helper.position == 0) {
                helper.getView<View>(R.id.vvD).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.vvD).visibility = View.GONE
            }
            Glide.with(_mActivity).load(R.drawable.playred).into(helper.getView<ImageView>(R.id.ivListGif))
            val iv = helper.getView<ImageView>(R.id.iv)
            GlideApp.with(mContext)
                    .load(item.exhibit_image)
                    .placeholder(R.mipmap.ic_default_banner)
                    .error(R.mipmap.ic_default_banner)
                    .centerCrop()
                    .into(iv)
            // Rows without audio hide the play button and its background and make the button
            // ignore taps.
            if (item.audio.isEmpty()) {
                helper.getView<View>(R.id.vbg).visibility = View.GONE
                helper.getView<View>(R.id.ivMusic).visibility = View.GONE
                helper.getView<View>(R.id.ivMusic).isClickable = false
            } else {
                helper.getView<View>(R.id.vbg).visibility = View.VISIBLE
                helper.getView<View>(R.id.ivMusic).visibility = View.VISIBLE
                helper.getView<View>(R.id.ivMusic).isClickable = true
            }
            helper.setText(R.id.tvName, item.exhibit_name)
            val playIv: ImageView = helper.getView(R.id.ivMusic)
            // Only the row whose exhibit is the playing track shows the pause icon and the
            // animated indicator; every other row shows play.
            if (HDExoPlayer.isPlaying()) {
                if (item.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                    playIv.setImageResource(R.mipmap.ic_map_pause)
                    helper.getView<ImageView>(R.id.ivListGif).visibility = View.VISIBLE
                } else {
                    playIv.setImageResource(R.mipmap.ic_map_play)
                    helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
                }
            } else {
                playIv.setImageResource(R.mipmap.ic_map_play)
                helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
            }
            // A new listener is built for each bound row and receives the adapter, the item and
            // the holder.
            playIv.setOnClickListener(MapExhibitClickListener(this, item, helper))

        }
    }

    private fun showFloorDialog(exhibition_id: Int) {
        if (showDialog) {
            return
        }
        // The guard is set before the dialog opens. Touching outside cannot cancel it, and the
        // converter receives the target floor id.
        showDialog = true
        NiceDialog.init()
                .setLayoutId(R.layout.dialog_change_floor)
                .setConvertListener(FloorDialogConverter(this, exhibition_id))
                .setOutCancel(false)
                .setDimAmount(.7f)
                .show(fragmentManager)
    }

    /**
     * Reacts to the player's action broadcasts: "error" shows a toast, "completed" clears the
     * selection and the progress views, "changed" moves the seek bar, "play" records a visit and
     * shows the bar, and "pause" switches the icons to static.
     */
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.calvonex.player.listener.error" -> {
                    _mActivity.toast(getString(R.string.play_fail))
                }
                "com.calvonex.player.listener.completed" -> {
                    //播放完了，要做的
                    HDExoPlayer.pause()
                    // The selection is cleared on completion, so later checks against the current
                    // track id treat nothing as playing.
                    HDExoPlayer.setCurrentTrackId(-1)
                    pauseCard()
                    seekBar.visibility = View.GONE
                    tvNowPlayName.visibility = View.GONE
                    ivGif.visibility = View.GONE
                    // The tip bar stays visible only while the exhibit list is open, because the
                    // list is shown inside it.
                    if (llListWithNum.visibility == View.VISIBLE) {
                        flTip.visibility = View.VISIBLE
                    } else {
                        flTip.visibility = View.GONE
                    }
                    if (selectionPosition != -1) {  //播放完毕的条目
                        adapter.notifyItemChanged(selectionPosition)
                    }
                }
                "com.calvonex.player.listener.changed" -> {
                    val duration = intent.extras.getLong("duration")
                    val position = intent.extras.getLong("position")
                    if (!dragging) {
                        // ControllerUtil turns duration and position into the bar value; this is
                        // skipped while dragging so the user's thumb wins.
                        seekBar.progress = ControllerUtil.progressBarValue(duration, position)
                    }
                }
                "com.calvonex.player.listener.buffering" -> {
                }

                "com.calvonex.player.listener.play" -> {
                    // A visit is counted for the track that is current when playback starts.
                    addVisit(HDExoPlayer.getCurrentTrackId())
                    flTip.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    ivPlayClose.visibility = View.VISIBLE
                    tvNowPlayName.visibility = View.VISIBLE
                    ivGif.visibility = View.VISIBLE
                    Glide.with(_mActivity).load(R.drawable.playgif).into(ivGif)
                }
                "com.calvonex.player.listener.pause" -> {
                    pauseCard()
                    Glide.with(_mActivity).load(R.mipmap.ic_gif_pause).into(ivGif)
                }
            }
        }
    }

    private fun initPlaybackStatus() {
        val intentFilter = IntentFilter().apply {
            addAction("com.calvonex.player.listener.changed")
            addAction("com.calvonex.player.listener.buffering")
            addAction("com.calvonex.player.listener.error")
            addAction("com.calvonex.player.listener.completed")
            addAction("com.calvonex.player.listener.play")
            addAction("com.calvonex.player.listener.pause")
        }
        mPlaybackStatus = PlaybackStatus()
        // The receiver is registered on the activity, so it lives from initData until onDestroy
        // unregisters it.
        _mActivity.registerReceiver(mPlaybackStatus, intentFilter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // List rows are redrawn so their play state matches the player after another screen
        // returns a result.
        adapter.notifyDataSetChanged()
    }

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    private fun removeAllMarkers() {
        // Each tracked view is removed from the current mapView, and the list is cleared so the
        // next addMarker or showService starts empty.
        markerViews.forEach {
            mapView.removeMarker(it)
        }
        markerViews.clear()
    }

    /**
     * 开始播放时，已登录则统计展项访问量
     */
    private fun addVisit(exhibit_id: Int) {
        // Nothing is sent for users who are not logged in.
        if (!UserConfig.isLogin) return
        val back = AddVisitCallback()
        HttpManager.visitExhibit(HttpSubscriber(back, lifecycle), exhibit_id)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // After a detail screen, the list and cards are redrawn to reflect any playback change
        // made there. Any other return clears the selection and hides the bar.
        if (isToDetail) {
            adapter.notifyDataSetChanged()
            if (!isShowService) {
                refreshCard()
            }
        } else {
            HDExoPlayer.setCurrentTrackId(-1)
            flTip.visibility = View.GONE
        }
        if (HDExoPlayer.getCurrentTrackId() == -1) {
            flTip.visibility = View.GONE
        }
        // After a detail screen, an open list brings its bar back even when no track is selected.
        if (isToDetail) {
            if (llListWithNum.visibility == View.VISIBLE) {
                flTip.visibility = View.VISIBLE
            }
        }
        isToDetail = false
        // Beacon callbacks are taken only while the screen is visible, which pairs with the
        // unregister in onSupportInvisible.
        BleObserver.registerBleChangeListener(this)
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE) {
            // The BleManager is created only inside the callback run once the location and storage
            // permissions are granted.
            manager = BleManager(_mActivity, 5000, 2000, false, MyDefaultConfigFactory(true), MyDefaultCalculateFactory(true))
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        //不是进入详情页时，停止播放并收起播放栏
        if (!isToDetail) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            vvBack.visibility = View.GONE
        }
        BleObserver.unregisterBleChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initPlaybackStatus; a player that is still playing
        // is then paused and its selection cleared.
        _mActivity.unregisterReceiver(mPlaybackStatus)
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }

    }


}
