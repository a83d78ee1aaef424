/*
 * Drives the scan loop on the main thread: init starts the decode thread and the preview and asks
 * for a frame; each decode_failed asks for the next one, so at most one frame is being decoded,
 * while decode_succeeded stops the loop until a restart_preview message. quitSynchronously stops
 * the camera stream and the decode thread.
 */
package com.calvonex.smart.kz.m.qrcode.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.qrcode.activity.CaptureActivity
import com.calvonex.smart.kz.m.qrcode.camera.CameraManager
import com.calvonex.smart.kz.m.qrcode.decode.DecodeHandler
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

/**
 * 扫码页主线程 Handler：启动预览与解码线程，解码成功交给 CaptureActivity.handleDecode，失败则请求下一帧
 *
 * @param decodeMode 位掩码：BARCODE_MODE 一维条码，QRCODE_MODE 二维码（768 = 两者）
 */
class CaptureActivityHandler(private val activity: CaptureActivity, cameraManager: CameraManager?, decodeMode: Int)
    : Handler(Looper.getMainLooper()) {

    private val cameraManager = requireNotNull(cameraManager)
    private val decodeThread = HandlerThread("decode")
    private val decodeHandler: DecodeHandler
    /**
     * Starts as SUCCESS so the restartPreviewAndDecode call in init passes its check and asks for
     * the first frame.
     */
    private var state = State.SUCCESS

    private enum class State { PREVIEW, SUCCESS, DONE }

    init {
        val formats = ArrayList<BarcodeFormat>()
        // Example: decodeMode 256 gives only the nine 1D formats, 512 only QR_CODE.
        if (decodeMode and BARCODE_MODE != 0) {
            formats.addAll(listOf(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR))
        }
        if (decodeMode and QRCODE_MODE != 0) formats.add(BarcodeFormat.QR_CODE)
        decodeThread.start()
        decodeHandler = DecodeHandler(activity, formats, decodeThread.looper)
        // Preview must already be running, since CameraManager ignores frame requests otherwise.
        this.cameraManager.startPreview()
        restartPreviewAndDecode()
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            R.id.restart_preview -> restartPreviewAndDecode()
            R.id.decode_succeeded -> {
                state = State.SUCCESS
                activity.handleDecode(message.obj as Result, message.data)
            }
            R.id.decode_failed -> {
                state = State.PREVIEW
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode)
            }
        }
    }

    /** 停止预览与解码线程，丢弃尚未处理的解码结果 */
    fun quitSynchronously() {
        state = State.DONE
        cameraManager.stopPreview()
        decodeThread.quit()
        try {
            // Waits at most 500 ms for the decode thread to finish its current frame.
            decodeThread.join(500L)
        } catch (e: InterruptedException) {
        }
        // Results the decode thread already queued are removed, so none reaches the activity after
        // quitting.
        removeMessages(R.id.decode_succeeded)
        removeMessages(R.id.decode_failed)
        removeMessages(R.id.restart_preview)
    }

    private fun restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode)
        }
    }

    companion object {
        const val BARCODE_MODE = 256
        const val QRCODE_MODE = 512
    }
}
