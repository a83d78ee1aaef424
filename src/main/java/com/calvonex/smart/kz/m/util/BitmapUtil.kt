/*
 * Helpers that write a bitmap to disk as PNG, shrink and JPEG-encode one into bytes, or download
 * and decode one from a URL. None of them throws on failure: each signals it with a sentinel, an
 * empty path, a null array or a null bitmap. getbitmap does blocking network I/O, so it must run
 * off the main thread.
 */
package com.calvonex.smart.kz.m.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtil {

    /**
     * 保存bitmap，然后返回保存地址
     */
    fun saveBitmap(bitmap: Bitmap, dirPath: String, imgName: String): String {
        // dirPath is joined to imgName without a separator, so it must end with one: "/x/pics/"
        // and "a" give "/x/pics/a.png".
        makeDir(dirPath)
        try {
            val f = File(dirPath + imgName + ".png")
            val fOut = FileOutputStream(f)
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            fOut.flush()
            fOut.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // The path of the file just written; "" when writing failed.
        return dirPath + imgName + ".png"
    }

    private fun makeDir(path: String) {
        try {
            val dir = File(path)
            if (!dir.exists()) {
                // mkdir creates only the last directory level; if a parent is missing nothing is
                // created, the write below fails and saveBitmap returns "".
                dir.mkdir()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 压缩图片并转化为字节数组
     */
    fun bitmap2ByteArray(src: Bitmap): ByteArray? {
        var src = src
        // Only when either side exceeds 250; extractThumbnail scales and centre-crops to exactly
        // 250x250, so a 1000x500 image loses its left and right edges.
        if (src.width > 250 || src.height > 250) {
            src = ThumbnailUtils.extractThumbnail(src, 250, 250)
        }
        var bs: ByteArray? = null
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            // JPEG at quality 85 trades some detail for size and drops any transparency.
            src.compress(Bitmap.CompressFormat.JPEG, 85, baos)
            bs = baos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finally {
            if (baos != null) {
                try {
                    baos.flush()
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return bs
    }

    /**
     * 从网络地址加载图片
     *
     * @param imageUri
     *            图片地址
     * @return 图片，失败时为null
     */
    fun getbitmap(imageUri:String):Bitmap?{
        // Stays null when the stream cannot be decoded (decodeStream returns null) or when an
        // error below is caught.
        var bitmap:Bitmap?= null
        try {
            val myFileUrl = URL(imageUri)
            val conn = myFileUrl.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val ism = conn.inputStream
            bitmap= BitmapFactory.decodeStream(ism)
            ism.close()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap

    }

}
