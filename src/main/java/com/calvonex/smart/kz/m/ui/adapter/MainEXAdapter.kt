/*
 * Binds exhibit cards for a RecyclerView, showing only the exhibit image and name. The image is
 * center-cropped, with the default banner shown while loading and on failure. It loads
 * exhibit_img, whereas ExhibitAdapter loads exhibit_list_app.
 */
package com.calvonex.smart.kz.m.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.bean.ExhibitBean
import com.calvonex.smart.kz.m.util.GlideApp

class MainEXAdapter : BaseQuickAdapter<ExhibitBean,BaseViewHolder>(R.layout.item_rv_main_ex) {
    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        GlideApp.with(mContext).load(item.exhibit_img).placeholder(R.mipmap.ic_default_banner).error(R.mipmap.ic_default_banner).centerCrop().into(helper.getView<ImageView>(R.id.ivTop))
        helper.setText(R.id.tvName,item.exhibit_name)
    }
}
