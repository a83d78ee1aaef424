/*
 * Glide transformation that rounds corners; equality and the disk cache key both depend on the
 * pixel radius, so images rounded differently are cached apart.
 */
package com.calvonex.smart.kz.m.util

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds the corners of an image by the given radius in dp.
 */
class GlideRoundTransform(dp: Int) : BitmapTransformation() {

    /**
     * dp to px with rounding, using the system density: density 3 and 8 dp give 24.5, stored as
     * 24.
     */
    private val radius = (Resources.getSystem().displayMetrics.density * dp + 0.5f).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.roundedCorners(pool, toTransform, radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius".toByteArray(Key.CHARSET))
    }

    /**
     * Glide compares transformations for its memory cache, so equals and hashCode follow the same
     * radius as the disk key.
     */
    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = ID.hashCode() * 31 + radius

    companion object {
        private const val ID = "com.calvonex.smart.kz.m.util.GlideRoundTransform"
    }
}
