/*
 * Runs on the decode thread: each decode message carries one NV21 frame whose luminance plane is
 * turned to portrait, cropped and passed to zxing; the outcome goes back to the activity's handler
 * as decode_succeeded with the Result, or as decode_failed.
 */
package com.calvonex.smart.kz.m.qrcode.decode

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.qrcode.activity.CaptureActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * 解码线程上的 Handler：把横向预览帧转成竖向，按 CaptureActivity.cropRect 截取后用 zxing 解码
 */
class DecodeHandler(private val activity: CaptureActivity, formats: Collection<BarcodeFormat>, looper: Looper) : Handler(looper) {

    private val reader = MultiFormatReader().apply {
        // Limits zxing to the formats CaptureActivityHandler chose.
        setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats))
    }

    override fun handleMessage(message: Message) {
        if (message.what == R.id.decode) {
            decode(message.obj as ByteArray, message.arg1, message.arg2)
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        // Turns the luminance plane 90° clockwise, as the preview is shown (width and height swap).
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Example with width 4 and height 2: source pixel x 1, y 0 lands at 1*2+2-1-0 = 3,
                // which is row 1, last column of the 2-wide result.
                rotated[x * height + height - 1 - y] = data[y * width + x]
            }
        }
        val rect = Rect(activity.cropRect ?: Rect(0, 0, height, width))
        // If the crop rectangle misses the frame entirely, the whole frame is scanned instead.
        if (!rect.intersect(0, 0, height, width)) rect.set(0, 0, height, width)
        val source = PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            // Reset after every attempt, so state from one frame does not carry into the next.
            reader.reset()
        }
        // Without an activity handler the result is dropped.
        val handler = activity.getHandler() ?: return
        if (result != null) {
            val message = Message.obtain(handler, R.id.decode_succeeded, result)
            message.data = Bundle()
            message.sendToTarget()
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget()
        }
    }
}
