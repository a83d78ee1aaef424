/*
 * Wraps the back camera for the scanner: openDriver binds it to the surface and picks preview size
 * and focus mode, startPreview and stopPreview toggle the stream, and requestPreviewFrame hands
 * one frame to a handler. The expected order is openDriver, startPreview, then repeated frame
 * requests, ending with stopPreview and closeDriver; frame requests are ignored unless the camera
 * is open and previewing.
 */
package com.calvonex.smart.kz.m.qrcode.camera

import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder
import java.io.IOException

/**
 * 打开后置摄像头并在 SurfaceHolder 上预览，按需把单帧预览数据交给解码线程
 */
class CameraManager(private val context: Context) {

    var camera: Camera? = null
        private set
    /** 预览尺寸（摄像头横向坐标：x 为宽，y 为高） */
    var cameraResolution = Point()
        private set
    /**
     * Guards startPreview and stopPreview so each call only acts on a real change of state.
     */
    private var previewing = false
    private var frameHandler: Handler? = null
    private var frameMessage = 0

    // One frame per request: the handler is dropped once the frame has been handed over.
    private val previewCallback = Camera.PreviewCallback { data, _ ->
        val handler = frameHandler
        frameHandler = null
        handler?.obtainMessage(frameMessage, cameraResolution.x, cameraResolution.y, data)?.sendToTarget()
    }

    val isOpen: Boolean
        get() = camera != null

    fun openDriver(holder: SurfaceHolder) {
        // Camera.open returns null on devices without a back-facing camera; a camera that is
        // already open is reused.
        val theCamera = camera ?: Camera.open() ?: throw IOException("No back-facing camera")
        camera = theCamera
        theCamera.setPreviewDisplay(holder)
        // The screen is portrait while the sensor is landscape: pick the preview size whose ratio is
        // closest to the screen's long/short side, the largest among equals.
        val metrics = context.resources.displayMetrics
        // Example: a 1080x1920 screen gives 1.78, so a 1920x1080 preview (ratio 1.78) beats
        // 1280x960 (1.33); Math.max(1, ...) avoids dividing by zero.
        val screenRatio = Math.max(metrics.widthPixels, metrics.heightPixels).toDouble() /
                Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels))
        val parameters = theCamera.parameters
        val best = parameters.supportedPreviewSizes?.minWithOrNull(compareBy<Camera.Size>(
                { Math.abs(it.width.toDouble() / it.height - screenRatio) }, { -it.width * it.height }))
        if (best != null) parameters.setPreviewSize(best.width, best.height)
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        theCamera.parameters = parameters
        // Rotates only the on-screen preview; the frame data stays landscape, which is why
        // DecodeHandler rotates it.
        theCamera.setDisplayOrientation(90)
        // Read back after setting, so cameraResolution matches the size the frames actually have.
        val size = theCamera.parameters.previewSize
        cameraResolution = Point(size.width, size.height)
    }

    fun closeDriver() {
        camera?.release()
        camera = null
        previewing = false
        frameHandler = null
    }

    fun startPreview() {
        val theCamera = camera
        if (theCamera != null && !previewing) {
            theCamera.startPreview()
            previewing = true
        }
    }

    fun stopPreview() {
        val theCamera = camera
        if (theCamera != null && previewing) {
            // Cancels a pending frame request before the stream stops.
            theCamera.setOneShotPreviewCallback(null)
            theCamera.stopPreview()
            previewing = false
        }
        frameHandler = null
    }

    /**
     * 请求一帧预览数据：以 message 发给 handler，obj 为 NV21 数据，arg1/arg2 为宽/高
     */
    fun requestPreviewFrame(handler: Handler, message: Int) {
        val theCamera = camera
        if (theCamera != null && previewing) {
            frameHandler = handler
            frameMessage = message
            theCamera.setOneShotPreviewCallback(previewCallback)
        }
    }
}
