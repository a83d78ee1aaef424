/*
 * Binds message rows: the title and date text as given, and the message image center-cropped into
 * imgIcon, with the default banner shown while it loads or if loading fails. The date is displayed
 * exactly as the Message holds it, with no formatting.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.Message
import com.calvonex.smart.kz.m.util.GlideApp

class MsgAdapter: BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_msg){
    override fun convert(helper: BaseViewHolder, item: Message) {
            helper.setText(R.id.tvTitle, item.title)
            helper.setText(R.id.tvTime, item.date)
            GlideApp.with(mContext).load(item.img).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.imgIcon))
    }
}
