/*
 * Binds exhibition hall rows from ThemeBean: the cover image, with the default banner as
 * placeholder and error fallback, the exhibit count inserted into a format string, the hall name
 * and a floor label.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.util.GlideApp

class HallAdapter : BaseQuickAdapter<ThemeBean,BaseViewHolder>(R.layout.item_rv_hall){
    override fun convert(helper: BaseViewHolder, item: ThemeBean) {
        GlideApp.with(mContext).load(item.exhibition_img).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.ivTop))
        // The count is passed as a string, so the map_count placeholder receives text.
        helper.setText(R.id.tvCount,String.format(mContext.resources.getString(R.string.map_count), item.exhibit_count.toString()))
        helper.setText(R.id.tvName,item.exhibition_name)
        helper.setText(R.id.tvDesc,mContext.getString(R.string.hall_place)+":"+item.floor)
    }
}
