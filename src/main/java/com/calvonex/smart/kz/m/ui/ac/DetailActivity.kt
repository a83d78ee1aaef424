/*
 * Shows one exhibit's detail page and lets the user play its audio and share it. getData fetches
 * the exhibit through HttpManager and fills a WebView with the name, description and content, an
 * image banner with an "n/total" counter, the share content and the play button. Playback runs
 * through the shared HDExoPlayer, which reports back by broadcasts that PlaybackStatus turns into
 * seekbar, time-label and play-icon updates; the dragging flag keeps those updates off the seekbar
 * while the user holds it. onPause and onResume pause playback and later resume it, a ringing
 * phone pauses it, and onDestroy unregisters the receiver and the phone listener that initData set
 * up.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar

import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.fg.ShareFragment
import com.calvonex.smart.kz.m.util.BitmapUtil
import com.calvonex.smart.kz.m.util.Callback
import com.calvonex.smart.kz.m.util.GlideApp
import com.calvonex.smart.kz.m.util.UserConfig
import com.calvonex.zwf.sharelogin.IShareListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.content.ShareContent
import com.jaeger.library.StatusBarUtil
import com.squareup.picasso.Picasso
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * 介绍
 */
class DetailActivity : BaseActivity() {
    /**
     * First assigned in getData's onSuccess with the launcher-icon thumbnail, then replaced on the
     * UI thread once the first exhibit image has downloaded; doShare sends whichever value is
     * current.
     */
    lateinit var mShareContent: ShareContent
    lateinit var mThumbBmpBytes: ByteArray
    lateinit var mBitmap: Bitmap
    lateinit var shareDialog: ShareFragment
    /**
     * Banner image URLs, cleared and refilled on every fetch; its size is the total in the banner
     * counter label.
     */
    var datas: MutableList<String> = mutableListOf()
    /**
     * Works with isPlay: onPause sets isPause always and isPlay only if audio was playing, so
     * onResume restarts only playback that this activity paused itself.
     */
    var isPause = false
    /**
     * Read from the EXHIBIT_ID extra (0 when absent) and used as the key for both the detail
     * request and the visit request.
     */
    var exhibit_id = 0
    /**
     * is_collection and is_like are copied from each successful response.
     */
    var is_collection = 0
    var is_like = 0
    /**
     * Last formatted duration from a changed broadcast; on completion it is written into the
     * current-time label so the label shows the full length.
     */
    var totalTime = ""
    var isPlay = false
    private var dragging: Boolean = false  //拖动进度条标识

    private var mPlaybackStatus: PlaybackStatus? = null
    private var mPhoneListener: CustomPhoneStateListener? = null

    /**
     * Banner image loader that loads each path with GlideApp, showing the default banner image
     * until it arrives.
     */
    private class ImageLoder : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            GlideApp.with(context).load(path).placeholder(R.mipmap.ic_default_banner).into(imageView)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_detail

    override fun initData() {
        //透明状态栏
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        ivLeft.setOnClickListener {
            finish()
        }

        exhibit_id = intent.getIntExtra("EXHIBIT_ID", 0)

        // addVisit returns at once for logged-out users, so only logged-in views are reported.
        addVisit()
        // If the player holds another exhibit's track, it is paused and the id is set to -1;
        // ivPlay's click handler sees -1 and prepares this exhibit's audio instead of resuming the
        // old track.
        if (intent.getIntExtra("EXHIBIT_ID", 0) != HDExoPlayer.getCurrentTrackId()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }

        //设置进度条最大值1000
        seekbar.max = 1000
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                dragging = false
                // Maps the 0–1000 seekbar scale back to player time, multiplying before dividing
                // to keep precision; e.g. progress 250 with a 200000 duration gives
                // 250*200000/1000 = 50000.
                val time = seekbar.progress * HDExoPlayer.getDuration() / 1000
                HDExoPlayer.seekTo(time)
            }
        })

        // Both registrations are undone in onDestroy, so each must run only once per activity
        // instance.
        initPlaybackStatus()
        registerPhoneStateListener()

        // The icon is set from the player's current state because audio may already be playing
        // from an earlier screen before any broadcast arrives.
        if (HDExoPlayer.isPlaying()) {
            ivPlay.setImageResource(R.mipmap.ic_detail_pause)
        } else {
            ivPlay.setImageResource(R.mipmap.ic_detail_play)
        }

        getData()
    }

    override fun onResume() {
        super.onResume()
        if (isPause) {
            if (isPlay) {
                isPlay = false
                HDExoPlayer.play()
            }
            isPause = false
        }
        // getData runs on every resume as well as from initData, so each call reloads the page and
        // re-binds the click listeners.
        getData()
    }

    private fun getData() {
        // Both onSuccess and onError dismiss this loading indicator.
        showLoading()
        HttpManager.exhibitInfo(HttpSubscriber(object : OnResultCallBack<Exhibit> {
            override fun onSuccess(t: Exhibit) {
                dissmissLoading()
                val html = "<h2 style=\"color:#000000;font-size:25\">${t.exhibit_name}</h2><p style=\"color:#909297;font-size:15\">${t.desc}</p>${t.content}"
                // The replace inserts width='100%' into every img tag so content images scale to
                // the WebView width; the base URL is null.
                tvName.loadDataWithBaseURL(null, html.replace("<img", "<img  width='100%' style=/\"word-wrap:break-word; font-family:Arial "), "text/html", "UTF-8", null)
                // A transparent background lets the layout behind the WebView show through.
                tvName.setBackgroundColor(Color.TRANSPARENT)

                dissmissLoading()

                // Clearing first keeps repeated fetches from onResume from stacking duplicate
                // images.
                datas.clear()
                datas.addAll(t.exhibit_imgs)
                tvBanner.text = "1/${datas.size}"
                tvBanner.visibility = View.VISIBLE
                initBanner()

                //分享缩略图
                val drawable = ContextCompat.getDrawable(this@DetailActivity, R.mipmap.ic_launcher)
                // The cast requires the launcher icon to be a BitmapDrawable; any other drawable
                // type throws here.
                mBitmap = (drawable as BitmapDrawable).bitmap
                mThumbBmpBytes = BitmapUtil.bitmap2ByteArray(mBitmap)!!
                // Until the exhibit image arrives (or when it can't), a share carries the app icon.
                mShareContent = ShareContent(t.exhibit_name, t.exhibit_name, t.content_url, t.exhibit_imgs.firstOrNull() ?: "", mThumbBmpBytes)

                // Picasso's get() blocks while downloading, so it runs on a background thread and
                // only the share-content swap goes back to the UI thread.
                doAsync {
                    val bitmap = Picasso.with(this@DetailActivity).load(t.exhibit_imgs[0]).get()
                    uiThread {
                        mShareContent = ShareContent(t.exhibit_name, t.exhibit_name, t.content_url, t.exhibit_imgs[0], BitmapUtil.bitmap2ByteArray(bitmap)!!)
                    }
                }

                //右侧分享按钮点击
                ivRight.setOnClickListener {
                    // ShareFragment calls back with the chosen platform code as the first
                    // argument, which share routes.
                    val callback = object : Callback<String> {
                        override fun call(vararg arg: String) {
                            share(arg[0])
                        }
                    }
                    // A new dialog is created on every tap and shown under the "shareDialog" tag.
                    shareDialog = ShareFragment(callback)
                    shareDialog.show(supportFragmentManager, "shareDialog")

                }

                is_like = t.is_like
                is_collection = t.is_collection


                //播放声音
                rlPlayer.visibility = View.VISIBLE
                // Empty audio shows a toast; while playing a tap pauses; otherwise the exhibit's
                // track is prepared only when no track is current (id -1) and then played, so a
                // paused track of this exhibit resumes where it stopped.
                ivPlay.setOnClickListener {
                    if (t.audio.isEmpty()) {
                        toast(getString(R.string.no_audio))
                        return@setOnClickListener
                    }
                    if (HDExoPlayer.isPlaying()) {
                        HDExoPlayer.pause()
                    } else {
                        if (HDExoPlayer.getCurrentTrackId() == -1) {
                            HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, R.drawable.def_placeholder, true), true)
                        }
                        HDExoPlayer.play()
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                // Error messages beginning with "网络" are replaced by the localized no-network
                // text; other messages are shown as received.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }, lifecycle), exhibit_id)
    }

    /**
     * Codes "1" to "5" each map to one platform key after checking that the matching client app is
     * installed; any other code does nothing.
     */
    fun share(type: String) {
        when (type) {
            "1" -> if (ShareLoginClient.isQQInstalled(this)) {
                doShare("QQ_ZONE")
            } else {
                toast(getString(R.string.uninstalled_app))
            }
            "2" -> if (ShareLoginClient.isWBInstalled(this)) {
                doShare("WEIBO_TIME_LINE")
            } else {
                toast(getString(R.string.uninstalled_app))
            }
            "3" -> if (ShareLoginClient.isWXInstalled(this)) {
                doShare("WEIXIN_FRIEND_ZONE")
            } else {
                toast(getString(R.string.uninstalled_app))
            }
            "4" -> if (ShareLoginClient.isWXInstalled(this)) {
                doShare("WEIXIN_FRIEND")
            } else {
                toast(getString(R.string.uninstalled_app))
            }
            "5" -> if (ShareLoginClient.isQQInstalled(this)) {
                doShare("QQ_FRIEND")
            } else {
                toast(getString(R.string.uninstalled_app))
            }
        }

    }

    /**
     * Shares the current mShareContent and reports success, error or cancel with a toast.
     */
    private fun doShare(platform: String) {
        ShareLoginClient.share(this, platform, mShareContent, object : IShareListener {
            override fun onSuccess() {
                toast("share success")
            }

            override fun onError(msg: String?) {
                toast("share error")
            }

            override fun onCancel() {
                toast("share cancel")
            }
        })
    }

    /**
     * Only pauses if audio is playing, recording that in isPlay for onResume.
     */
    override fun onPause() {
        super.onPause()
        isPause = true
        if (HDExoPlayer.isPlaying()) {
            isPlay = true
            HDExoPlayer.pause()
        }
    }

    /**
     * 初始化banner
     */
    fun initBanner() {
        // Sizes the banner from the screen width at a 4:3 ratio, e.g. width 1080 gives height
        // 1080*3/4 = 810, and gives the container the same height.
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        banner.layoutParams.width = width
        banner.layoutParams.height = width * 3 / 4
        flBanner.layoutParams.height = width * 3 / 4

        //设置图片加载器
        banner.setImageLoader(ImageLoder())
        //设置图片集合
        banner.setImages(datas)
        //设置banner样式
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR)
        //设置自动轮播
        banner.isAutoPlay(true)
        //设置轮播时间
        banner.setDelayTime(3500)
        //banner设置方法全部调用完毕时最后调用
        banner.start()

        // Pages are zero-based, so position 0 shows as "1/N".
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tvBanner.text = "${position + 1}/${datas.size}"
            }

        })
    }

    /**
     * The six actions listed here are the ones PlaybackStatus.onReceive tells apart.
     */
    private fun initPlaybackStatus() {
        val filter = IntentFilter()
        filter.addAction("com.calvonex.player.listener.changed")
        filter.addAction("com.calvonex.player.listener.buffering")
        filter.addAction("com.calvonex.player.listener.error")
        filter.addAction("com.calvonex.player.listener.completed")
        filter.addAction("com.calvonex.player.listener.play")
        filter.addAction("com.calvonex.player.listener.pause")

        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, filter)
    }

    private fun registerPhoneStateListener() {
        //设置电话状态监听
        // Kept in a field so onDestroy can stop listening.
        mPhoneListener = CustomPhoneStateListener()
        val teleManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only call-state changes are delivered; onDestroy switches this to LISTEN_NONE.
        teleManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Receives player broadcasts and updates this activity's views, so it must be unregistered
     * before the views go away.
     */
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.calvonex.player.listener.error") {
                toast(getString(R.string.play_fail))
            } else if (action == "com.calvonex.player.listener.completed") {
                // On completion the seekbar is pinned to its maximum, the current time is set to
                // the total, and the player is paused.
                seekbar.progress = 1000
                tv_currenttime.text = totalTime
                //播放完成
                HDExoPlayer.pause()
            } else if (action == "com.calvonex.player.listener.changed") {
                // Duration, position and buffered position come from the broadcast extras; they
                // are read every time but applied only when the user is not dragging.
                var duration: Long = intent.extras.getLong("duration")
                var position: Long = intent.extras.getLong("position")
                var bufferedPosition: Long = intent.extras.getLong("bufferedPosition")
                if (!dragging) {
                    //更新进度条
                    seekbar.progress = ControllerUtil.progressBarValue(duration, position)
                    //更新缓冲进度
                    seekbar.secondaryProgress = ControllerUtil.progressBarValue(duration, bufferedPosition)
                    tv_currenttime.text = ControllerUtil.stringForTime(position)
                    tv_totletime.text = ControllerUtil.stringForTime(duration)
                    totalTime = ControllerUtil.stringForTime(duration)
                }

            } else if (action == "com.calvonex.player.listener.buffering") {
                //缓冲中，不做处理

            } else if (action == "com.calvonex.player.listener.play") {
                ivPlay.setImageResource(R.mipmap.ic_detail_pause)

            } else if (action == "com.calvonex.player.listener.pause") {
                ivPlay.setImageResource(R.mipmap.ic_detail_play)
            }
        }
    }

    /**
     * Only the ringing state is handled: playback is paused, and nothing here resumes it after the
     * call.
     */
    inner class CustomPhoneStateListener : PhoneStateListener() {
        /**
         * 通话状态变化时触发
         */
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_RINGING ->
                    //来电响铃
                    if (HDExoPlayer.isPlaying()) {
                        HDExoPlayer.pause()
                    }
            }
        }
    }

    /**
     * Reports a visit for exhibit_id; both result callbacks ignore the outcome.
     */
    private fun addVisit() {
        if (!UserConfig.isLogin) {
            return
        }
        HttpManager.visitExhibit(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {

            }

            override fun onError(code: Int, errorMsg: String) {

            }

        }, lifecycle), exhibit_id)
    }

    /**
     * When launched with from equal to "first", a playing track is paused and its id reset to -1,
     * so the next detail page does not treat it as the current track.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPlaybackStatus?.let { unregisterReceiver(it) }
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE)
        if (intent.getStringExtra("from") == "first") {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
            }
        }
    }
}
