/*
 * Plays a bundled raw video under a translucent status bar, then opens LanguageActivity and
 * finishes when the video completes. onResume starts the video and onPause pauses it, so playback
 * follows the screen's visibility.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.net.Uri

import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.view.FullScreenVideoView
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        // An android.resource URI that points at R.raw.splash in this app's own package.
        mVideoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.splash}"))
        mVideoView.setOnCompletionListener {
            startActivity<LanguageActivity>()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Starting here, not in initData, also resumes the video after onPause paused it.
        if (!mVideoView.isPlaying) mVideoView.start()
    }

    override fun onPause() {
        super.onPause()
        if (mVideoView.isPlaying) mVideoView.pause()
    }
}
