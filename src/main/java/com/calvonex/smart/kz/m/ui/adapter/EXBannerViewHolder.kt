/*
 * Supplies banner pages for an MZBanner. createView inflates the page layout once and caches its
 * ImageView, and onBind later loads the ThemeBean's list_img into that view, center-cropped and
 * with rounded corners. onBind relies on createView having already run on the same holder, because
 * the cached view stays null until then and the safe call simply skips loading.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.util.GlideRoundTransform
import com.zhouwei.mzbanner.holder.MZViewHolder

class EXBannerViewHolder : MZViewHolder<ThemeBean> {

    private var mImageView: ImageView? = null

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_service_banner, null)
        mImageView = view.findViewById(R.id.banner_image) as ImageView
        return view
    }

    override fun onBind(context: Context, position: Int, data: ThemeBean) {
        mImageView?.let {
            Glide.with(context).load(data.list_img)
                    .apply(RequestOptions().transforms(CenterCrop(), GlideRoundTransform(5)))
                    .into(it)
        }
    }
}
