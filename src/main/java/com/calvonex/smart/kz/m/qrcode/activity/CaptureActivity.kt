/*
 * Runs a camera-based QR scanner and turns a decoded code into an exhibit lookup. onResume builds
 * a CameraManager and, once the preview surface exists (at once or through surfaceCreated),
 * initCamera opens the camera, creates the CaptureActivityHandler and computes cropRect from the
 * on-screen scan frame. handleDecode takes the text after the last "#" as an exhibit ID, and
 * getData fetches it through HttpManager. Success opens DetailActivity, while any failure
 * schedules a preview restart after 2 s and shows a toast. onPause tears down the handler, timer,
 * beeper and camera, and isHasSurface carries the surface state across pauses.
 */
package com.calvonex.smart.kz.m.qrcode.activity

import android.app.AlertDialog
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.google.zxing.Result
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.qrcode.camera.CameraManager
import com.calvonex.smart.kz.m.qrcode.utils.BeepManager
import com.calvonex.smart.kz.m.qrcode.utils.CaptureActivityHandler
import com.calvonex.smart.kz.m.qrcode.utils.InactivityTimer
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.ui.ac.DetailActivity

import java.io.IOException

import kotlinx.android.synthetic.main.activity_capture.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CaptureActivity : BaseActivity(), SurfaceHolder.Callback {

    /**
     * A new instance is made on every onResume, so the !! uses elsewhere rely on onResume having
     * run first.
     */
    var cameraManager: CameraManager? = null
        private set
    /**
     * Null whenever the camera is not running; onResume and onPause clear it so that initCamera
     * builds a new handler for each session.
     */
    private var captureHandler: CaptureActivityHandler? = null

    var cropRect: Rect? = null
        private set

    private lateinit var inactivityTimer: InactivityTimer
    private lateinit var beepManager: BeepManager
    /**
     * Set only by the surface callbacks; it decides whether onResume can start the camera at once
     * or must wait for surfaceCreated.
     */
    private var isHasSurface: Boolean = false

    fun getHandler(): Handler? {
        return captureHandler
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_capture
    }

    override fun initData() {
        tvTitle.text = ""
        inactivityTimer = InactivityTimer(this)
        beepManager = BeepManager(this)
        // 设置顶部栏背景颜色
        topContainer.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        // 设置标题
        tvTitle.text = resources.getString(R.string.qr_title)
        val animation = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f)
        animation.duration = 5000
        // Repeats forever, sliding the line from the top to 90% of the parent height every 5 s.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        capture_scan_line.startAnimation(animation)
        //添加 左上角返回 功能
        ivLeft.setOnClickListener { finish() }
    }

    /**
     * 得到状态栏的高度
     */
    private fun getStatusBarHeight(): Int {
        // Reads the platform's internal status_bar_height resource id by reflection; any failure
        // returns 0, and the crop is then measured with no status bar offset.
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val `object` = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(`object`).toString())
            return resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            e1.printStackTrace()
            return 0
        }

    }

    override fun onResume() {
        super.onResume()
        cameraManager = CameraManager(application)
        captureHandler = null
        // A surface that survived the pause brings no new surfaceCreated call, so the camera is
        // opened here; otherwise this activity registers itself and opening waits for the
        // callback.
        if (isHasSurface) {
            initCamera(capture_preview.holder)
        } else {
            capture_preview.holder.addCallback(this)
        }
        inactivityTimer.onResume()
    }

    override fun onPause() {
        // The decode handler is stopped before closeDriver releases the camera.
        if (captureHandler != null) {
            captureHandler!!.quitSynchronously()
            captureHandler = null
        }
        inactivityTimer.onPause()
        beepManager.close()
        cameraManager!!.closeDriver()
        // Unregisters the callback added in onResume while the surface was still missing.
        if (!isHasSurface) {
            capture_preview.holder.removeCallback(this)
        }
        super.onPause()
    }

    override fun onDestroy() {
        inactivityTimer.shutdown()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!")
        }
        // The flag keeps a repeated callback from opening the camera twice.
        if (!isHasSurface) {
            isHasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        isHasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param rawResult The contents of the barcode.
     * @param bundle    The extras
     */
    fun handleDecode(rawResult: Result, bundle: Bundle) {
        inactivityTimer.onActivity()
        beepManager.playBeepSoundAndVibrate()
        // 二维码内容以#分隔，最后一段为展品号
        val result = rawResult.text
        // split always returns at least one element, so the last index is valid. For "abc#42" the
        // ID is 42, and text without "#" is parsed whole. A non-numeric tail throws
        // NumberFormatException into the catch.
        val array = result.split("#")
        try {
            val exID = array[array.size - 1].toInt()
            getData(exID)
        } catch (e: Exception) {
            restartPreviewAfterDelay(2000)
            toast(getString(R.string.qr_null))
        }

    }

    /**
     * 通过ID获取扫码得到的展品信息
     */
    private fun getData(exID: Int) {
        // Only the ID is passed to DetailActivity; the fetched Exhibit itself is not forwarded.
        val consumer = object : OnResultCallBack<Exhibit> {
            override fun onSuccess(t: Exhibit) {
                startActivity<DetailActivity>("EXHIBIT_ID" to exID)
            }

            override fun onError(code: Int, errorMsg: String) {
                restartPreviewAfterDelay(2000)
                // An error message with this prefix shows the no-network text; every other error
                // is reported with the invalid-code text.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(getString(R.string.qr_null))
                }
            }
        }

        HttpManager.exhibitInfo(HttpSubscriber(consumer, lifecycle), exID)
    }

    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Returns early when the camera is already open, so a late surface callback can neither
        // reopen it nor replace the handler.
        if (cameraManager!!.isOpen) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager!!.openDriver(surfaceHolder)
            if (captureHandler == null) {
                // 解码模式
                captureHandler = CaptureActivityHandler(this, cameraManager, 768)
            }
            // initCrop reads cameraResolution, so it must run after openDriver.
            initCrop()
        } catch (ioe: IOException) {
            Log.w(TAG, ioe)
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
            displayFrameworkBugMessageAndExit()
        }

    }

    private fun displayFrameworkBugMessageAndExit() {
        // camera error
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage("Camera error")
        builder.setPositiveButton("OK") { dialog, which -> finish() }
        builder.setOnCancelListener { finish() }
        builder.show()
    }

    /**
     * Posts restart_preview to the handler after the delay; it does nothing when the camera is not
     * running, as after onPause.
     */
    fun restartPreviewAfterDelay(delayMS: Long) {
        if (captureHandler != null)
            captureHandler!!.sendEmptyMessageDelayed(R.id.restart_preview, delayMS)
    }

    private fun initCrop() {
        // The resolution's y is taken as the width and its x as the height before scaling.
        val cameraWidth = cameraManager!!.cameraResolution.y
        val cameraHeight = cameraManager!!.cameraResolution.x

        /** 获取布局中扫描框的位置信息  */
        val location = IntArray(2)
        capture_crop_view.getLocationInWindow(location)

        val cropLeft = location[0]
        // Window coordinates include the status bar, so its height is subtracted from the top.
        val cropTop = location[1] - getStatusBarHeight()

        val cropWidth = capture_crop_view.width
        val cropHeight = capture_crop_view.height

        /** 获取布局容器的宽高  */
        val containerWidth = capture_container.width
        val containerHeight = capture_container.height

        /** 计算最终截取的矩形的左上角顶点x坐标  */
        val x = cropLeft * cameraWidth / containerWidth

        /** 计算最终截取的矩形的左上角顶点y坐标  */
        val y = cropTop * cameraHeight / containerHeight

        /** 计算最终截取的矩形的宽度  */
        val width = cropWidth * cameraWidth / containerWidth

        /** 计算最终截取的矩形的高度  */
        val height = cropHeight * cameraHeight / containerHeight

        /** 生成最终的截取的矩形  */
        cropRect = Rect(x, y, width + x, height + y)
    }

    companion object {

        private val TAG = CaptureActivity::class.java.simpleName
    }

}
