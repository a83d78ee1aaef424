/*
 * Binds hall cards from ThemeBean with the list image, the hall name, and a line made of the
 * hall_place label, a colon and the floor. Unlike HallAdapter, it loads list_img rather than
 * exhibition_img and shows no exhibit count.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.util.GlideApp

class MainHallAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.item_rv_main_hall){
    override fun convert(helper: BaseViewHolder, item: ThemeBean) {
        GlideApp.with(mContext).load(item.list_img).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.ivTop))
        helper.setText(R.id.tvName,item.exhibition_name)
        helper.setText(R.id.tvDesc,mContext.getString(R.string.hall_place)+":"+item.floor)
    }
}
