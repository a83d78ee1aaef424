package com.calvonex.smart.kz.m.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that takes all the space its parent gives instead of keeping the video's aspect.
 */
class FullScreenVideoView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}
