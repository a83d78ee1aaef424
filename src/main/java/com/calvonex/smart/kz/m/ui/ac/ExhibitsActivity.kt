/*
 * Shows a list of exhibits fetched over HTTP and plays each exhibit's audio through the shared
 * HDExoPlayer, started from the list or from a floating play panel. initData picks either one
 * exhibition's exhibits or the featured set, binds the list, and wires the panel and seek bar. It
 * then registers a broadcast receiver for player events and a call-state listener. Row icons are
 * not stored per item: ExhibitAdapter reads the player's playing flag and current track id on each
 * bind, so every player change is followed by a notify call to redraw. A track id of -1 marks no
 * loaded track, and onDestroy unregisters both listeners and returns the player to that state.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.LinearLayoutManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.ExhibitBean
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.util.GlideApp
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.jaeger.library.StatusBarUtil
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_exhibits.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ExhibitsActivity : BaseActivity() {
    /**
     * Created on first use in initData; it is an inner class so its bind code can reach the
     * activity's views and selectionPosition.
     */
    private val adapter:ExhibitAdapter by lazy {
        ExhibitAdapter()
    }
    /** 是否被拖动 **/
    private var dragging:Boolean = false
    /**
     * 播放状态广播
     */
    private var mPlaybackStatus: PlaybackStatus? = null
    /** 电话监听，onDestroy 时注销 **/
    private var mPhoneListener: CustomPhoneStateListener? = null

    /** 是否获取精品 **/
    private var is_jp:Int = 0   //1获取精品


    override fun getLayoutId(): Int = R.layout.activity_exhibits

    /**
     * A missing EXHIBITIONID extra reads as 0 and is treated as the featured request: no extra
     * gives is_jp 1 and the main_ex title, while an id of 12 gives is_jp 0 and the passed
     * exhibition name.
     */
    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        ivLeft.setOnClickListener { finish() }
        tvTitle.isSelected = true
        if (intent.getIntExtra("EXHIBITIONID",0) != 0){
            is_jp = 0
            tvTitle.text = intent.getStringExtra("EXHIBITIONNAME")
        }else{
            is_jp = 1
            tvTitle.text = getString(R.string.main_ex)
        }

        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        getData()
        // Toggles playback of the current track; when no track is loaded (id -1), a tap while
        // paused does nothing. The list is redrawn either way because row icons come from player
        // state.
        flTip.setOnClickListener {
            if (HDExoPlayer.isPlaying()){
                HDExoPlayer.pause()
            }else{
                if (HDExoPlayer.getCurrentTrackId() != -1) HDExoPlayer.play()
            }
            adapter.notifyDataSetChanged()
        }
        // Hides the panel and leaves the player with no track, so the next row tap prepares a
        // fresh track instead of resuming.
        ivPlayClose.setOnClickListener { //关闭音频
            flTip.visibility = View.GONE
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1) //设置播放未开始的状态
            seekBar.progress = 0
            adapter.notifyDataSetChanged()
        }
        // The bar runs 0 to 1000 and is read on release as thousandths of the duration: progress
        // 250 with a 200000 ms duration seeks to 250 * 200000 / 1000 = 50000 ms.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            // While this flag is set, the changed broadcast stops moving the bar, so the thumb
            // stays under the finger.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                dragging = true
            }

            // The seek is issued once on release rather than in onProgressChanged, so a drag
            // produces a single seek.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                dragging = false
                HDExoPlayer.seekTo(this@ExhibitsActivity.seekBar.progress * HDExoPlayer.getDuration() / 1000)
            }
        })
        initPlaybackStatus()
        registerPhoneStateListener()
    }

    /**
     * 初始化播放监听器
     */
    private fun initPlaybackStatus() {
        // These actions mirror the when branches in PlaybackStatus; an action not added here never
        // reaches onReceive. The receiver is kept in a field so onDestroy can unregister the same
        // instance.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.calvonex.player.listener.changed")
        intentFilter.addAction("com.calvonex.player.listener.buffering")
        intentFilter.addAction("com.calvonex.player.listener.error")
        intentFilter.addAction("com.calvonex.player.listener.completed")
        intentFilter.addAction("com.calvonex.player.listener.play")
        intentFilter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        this@ExhibitsActivity.registerReceiver(mPlaybackStatus, intentFilter)
    }

    /**
     * 电话监听
     */
    private fun registerPhoneStateListener() {
        // The listener is kept in mPhoneListener so onDestroy can pass the same object with
        // LISTEN_NONE.
        mPhoneListener = CustomPhoneStateListener()
        val telephonyManager =
            this@ExhibitsActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * 来电响铃时暂停当前的音频播放
     */
    inner class CustomPhoneStateListener : PhoneStateListener() {
        /**
         * Only CALL_STATE_RINGING acts; idle and off-hook states are ignored, so playback is not
         * resumed after the call.
         */
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    if (HDExoPlayer.isPlaying()) HDExoPlayer.pause()
                }
            }
        }
    }

    /**
     * 监听播放状态
     */
    inner class PlaybackStatus : BroadcastReceiver() {
        /**
         * Registered without a handler, so it runs on the main thread and can touch views
         * directly.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.calvonex.player.listener.error" -> { //播放出错的广播事件
                    toast(getString(R.string.play_fail))
                }
                "com.calvonex.player.listener.completed" -> { //播放完毕
                    // After completion the player is paused and reset, the panel views are hidden,
                    // and the list redraws so the finished row shows the play icon again.
                    HDExoPlayer.pause()
                    HDExoPlayer.setCurrentTrackId(-1) //设置播放未开始的状态
                    seekBar.visibility = View.GONE
                    tvNowPlayName.visibility = View.GONE
                    ivGif.visibility  = View.GONE
                    flTip.visibility = View.GONE
                    adapter.notifyDataSetChanged()
                }
                "com.calvonex.player.listener.changed" -> { //播放器进度变化,时长和进度(毫秒)
                    // Duration and position are in milliseconds; ControllerUtil.progressBarValue
                    // turns them into the bar's value, and the update is skipped while the user
                    // drags.
                    val duration = intent.extras!!.getLong("duration")
                    val position = intent.extras!!.getLong("position")
                    if (!dragging) {
                        seekBar.progress = ControllerUtil.progressBarValue(duration, position)
                    }
                }
                "com.calvonex.player.listener.buffering"->{
                    //缓冲中，不做处理
                }
                "com.calvonex.player.listener.play"->{
                    // Any play event reveals the whole panel, even after close or completion hid
                    // it, and starts the animated image.
                    flTip.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    ivPlayClose.visibility = View.VISIBLE
                    tvNowPlayName.visibility = View.VISIBLE
                    ivGif.visibility  = View.VISIBLE
                    Glide.with(this@ExhibitsActivity).load(R.drawable.playgif).into(ivGif)
                }
                "com.calvonex.player.listener.pause"->{
                    // Pause keeps the panel visible and swaps the animation for a still image.
                    Glide.with(this@ExhibitsActivity).load(R.mipmap.ic_gif_pause).into(ivGif)//暂停

                }
            }
        }
    }

    /**
     * Hides a panel left visible when no track is loaded, then reloads the list so rows and their
     * icons refresh on each resume, including a return from DetailActivity.
     */
    override fun onResume() {
        super.onResume()
        if (HDExoPlayer.getCurrentTrackId() == -1) flTip.visibility = View.GONE
        getData()
    }
    /**
     * Receives the activity's lifecycle through HttpSubscriber and sends the exhibition id (0 when
     * absent) together with the is_jp flag set in initData.
     */
    private fun getData(){
        HttpManager.exhibitList(HttpSubscriber(object :OnResultCallBack<List<ExhibitBean>>{
            override fun onSuccess(t: List<ExhibitBean>) {
                // An empty result switches to the second child of viewAnimator, and the adapter is
                // still cleared with the empty list; items switch back to the list.
                viewAnimator.displayedChild = if (t.isEmpty()) 1 else 0
                adapter.setNewData(t)
                // The click listener is replaced on each success and indexes t from that response,
                // the same list just handed to the adapter.
                adapter.setOnItemClickListener { _, _, i ->
                    tvNowPlayName.text = String.format(resources.getString(R.string.map_now_play),t[i].exhibit_name)
                    startActivity<DetailActivity>("EXHIBIT_ID" to t[i].exhibit_id)
                }
            }

            // A message that begins with the fixed prefix checked here is replaced by the
            // search_no_net string; any other message is shown as received.
            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")){
                    toast(getString(R.string.search_no_net))
                }else{
                    toast(errorMsg)
                }
            }
        },lifecycle),intent.getIntExtra("EXHIBITIONID",0),is_jp)
    }

    /**
     * Each row's play icon is recomputed on every bind from the player, and clicking it drives the
     * player directly. selectionPosition records the row last started, so that row can be redrawn
     * when another takes over.
     */
    inner class ExhibitAdapter :BaseQuickAdapter<ExhibitBean,BaseViewHolder>(R.layout.item_rv_exhibit){
        override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
            GlideApp.with(mContext)
                .load(item.exhibit_img)
                .placeholder(R.mipmap.ic_default_detail)
                .error(R.mipmap.ic_default_detail)
                .centerCrop()
                .into(helper.getView<ImageView>(R.id.ivTop))

            helper.setText(R.id.tvName,item.exhibit_name)
            helper.setText(R.id.tvPlace,item.exhibition_info)
            helper.setText(R.id.tvDes,item.desc)
            // Rows with an empty audio string hide the play button, so they cannot start playback.
            if (item.audio.isEmpty()){
                helper.getView<ImageView>(R.id.ivListPlay).visibility = View.GONE
            }else{
                helper.getView<ImageView>(R.id.ivListPlay).visibility = View.VISIBLE
            }
            // The pause icon shows only when the player is playing and its current track id equals
            // this row's exhibit_id; a paused current track shows the play icon.
            if (HDExoPlayer.isPlaying()){
                if (HDExoPlayer.getCurrentTrackId() == item.exhibit_id){
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                }else{
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
                }
            }else{
                helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
            }
            // Four cases: another row playing switches to this one; this row playing pauses it;
            // paused with this row current resumes it; paused with another or no track prepares
            // this row's audio.
            helper.getView<ImageView>(R.id.ivListPlay).setOnClickListener {
                if (HDExoPlayer.isPlaying()){
                    if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id){
                        // Redraws the previously started row first so its icon falls back to play,
                        // then records this row as selected.
                        notifyItemChanged(selectionPosition)
                        selectionPosition = helper.position
                        HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true),true)
                        tvNowPlayName.text = String.format(resources.getString(R.string.map_now_play),item.exhibit_name)
                        tvNowPlayName.visibility = View.VISIBLE
                        helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                    }else{
                        HDExoPlayer.pause()
                        helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_play)
                    }
                }else{
                    // An id of -1 means nothing is loaded, so prepare is required; a different id
                    // also needs prepare, while the same id only resumes.
                    if (HDExoPlayer.getCurrentTrackId() != -1){
                        if (HDExoPlayer.getCurrentTrackId() != item.exhibit_id){
                            HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true),true)
                        }else{
                            HDExoPlayer.play()
                        }
                    }else{
                        HDExoPlayer.prepare(MusicTrack(item.exhibit_id,item.exhibit_name,item.audio,R.drawable.def_placeholder,true),true)
                    }
                    tvNowPlayName.text = String.format(resources.getString(R.string.map_now_play),item.exhibit_name)
                    tvNowPlayName.visibility = View.VISIBLE
                    // Same handoff as the playing branch: the old row is redrawn and the position
                    // and track id are updated. This row's icon is set at once rather than waiting
                    // for a rebind.
                    notifyItemChanged(selectionPosition)
                    selectionPosition = helper.position
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    helper.getView<ImageView>(R.id.ivListPlay).setImageResource(R.mipmap.ic_list_pause)
                }
            }
        }
    }

    /**
     * 选中项
     */
    var selectionPosition: Int = -1


    /**
     * Opens a dialog for a hall showing its name, floor and exhibit count as labelled text, with
     * the intro page loaded into a WebView from intro_url. Taps outside do not dismiss it; ivClose
     * does.
     */
    @SuppressLint("CheckResult")
    private fun showHallDetail(exhibition_intro: ThemeBean) {
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_hall_detail)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<ImageView>(R.id.ivClose).setOnClickListener { dialog.dismiss() }
                    holder.getView<TextView>(R.id.tvHallName).text = exhibition_intro.exhibition_name
                    holder.getView<TextView>(R.id.tvHallLocation).text = getString(R.string.hall_place)+"："+exhibition_intro.floor
                    holder.getView<TextView>(R.id.tvHallAuto).text = getString(R.string.hall_num)+"："+exhibition_intro.exhibit_count
                    holder.getView<WebView>(R.id.tvHallDes).loadUrl(exhibition_intro.intro_url)
                }
            })
            .setOutCancel(false)
            .setDimAmount(0.7f)
            .show(supportFragmentManager)
    }

    /**
     * 初始化轮播图
     */
    fun initBanner(banner :Banner, exhibition_img :List<String>){
        // Uses a circle indicator on the right and 5000 ms per slide; images are drawn by
        // BannerImageLoader.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
            .setIndicatorGravity(BannerConfig.RIGHT)
            .setDelayTime(5000)
            .setImages(exhibition_img)
            .setImageLoader(BannerImageLoader())
            .start()
    }

    inner class BannerImageLoader : ImageLoader() {
        /**
         * The cast holds for banners set up by initBanner, whose images are a List<String>. Each
         * path is loaded centre-cropped, with the banner placeholder shown while loading and on
         * error.
         */
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            GlideApp.with(this@ExhibitsActivity)
                .load(path as String)
                .placeholder(R.mipmap.ic_default_banner)
                .error(R.mipmap.ic_default_banner)
                .centerCrop()
                .into(imageView)
        }
    }

    /**
     * Unregisters the receiver and phone listener instances created in initData, then pauses and
     * resets the shared player so audio stops on leaving and no track remains loaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mPlaybackStatus) //注销广播
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE)
        HDExoPlayer.pause()
        HDExoPlayer.setCurrentTrackId(-1) //设置播放未开始的状态
    }
}
