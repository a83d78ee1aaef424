/*
 * Walks one start of the app under Robolectric with native graphics. The launcher intent is
 * resolved first, and each activity is built from the intent its predecessor started. Each screen
 * is drawn to a PNG and its visible texts are printed. The main screen's home tab fills its two
 * lists from the local server, so StubServer.ensure must run first.
 */
package com.calvonex.smart.kz.m

import android.Manifest
import com.calvonex.smart.kz.m.ui.ac.LanguageActivity
import com.calvonex.smart.kz.m.ui.ac.MainActivity
import com.calvonex.smart.kz.m.ui.ac.SplashActivity
import kotlinx.android.synthetic.main.activity_language.*
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.android.synthetic.main.fragment_first.*
import com.calvonex.smart.kz.m.ui.fg.FirstFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the app launched from its launcher activity as a user meets it, splash ->
 * language (English) -> main with the home tab from the stub server; a PNG of each screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTourTest {
    @Test
    fun launcherToHome() {
        StubServer.ensure()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry must be the splash; otherwise the tour below would not start where a
        // user does.
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        show(splash, "1-splash")
        // Robolectric plays no video, so calling the completion listener by hand is what moves the
        // splash on to the language screen.
        shadowOf(splash.mVideoView).onCompletionListener.onCompletion(null)

        val lang = Robolectric.buildActivity(LanguageActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        show(lang, "2-language")
        // Granting these before the tap lets the language choice go on without a permission
        // request, which would otherwise stop the tour here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        lang.tvE.performClick()

        // The language screen starts main for a result, so its intent comes from
        // nextStartedActivityForResult; nextStartedActivity would not hold it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(lang).nextStartedActivityForResult.intent).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is FirstFragment } as FirstFragment
        // Both lists are filled from network answers delivered through the paused main looper, so
        // the screenshot waits until each adapter has at least one item.
        idleUntil { home.rvHall.adapter!!.itemCount > 0 && home.rvEx.adapter!!.itemCount > 0 }
        show(main, "3-home")
        assertTrue(texts(main.window.decorView).contains("Home"))
    }

    private fun show(activity: android.app.Activity, name: String) {
        val png = screenshot(activity, name)
        println("screen $name: ${png.absolutePath}")
        println("  texts: ${texts(activity.window.decorView)}")
    }
}
