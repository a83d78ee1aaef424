/*
 * Covers the first screens with Robolectric. The splash hands over to the language screen when its
 * video ends. A language tap stores the choice in SP and opens main for a result, while a denied
 * permission stops that path. Main swaps tab fragments and finishes with RESULT_OK on back. Only
 * the tab test needs the local server.
 */
package com.calvonex.smart.kz.m.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.KeyEvent
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.ui.ac.LanguageActivity
import com.calvonex.smart.kz.m.ui.ac.MainActivity
import com.calvonex.smart.kz.m.ui.ac.SplashActivity
import com.calvonex.smart.kz.m.util.LocaleUtil
import com.calvonex.smart.kz.m.util.SP
import kotlinx.android.synthetic.main.activity_language.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The splash, the language choice and the main tabs. */
@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    /** What the permission dialogs can grant (REQUEST_INSTALL_PACKAGES is granted by none). */
    private val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun splashVideoEndOpensLanguageScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val video = shadowOf(splash.mVideoView)
        // The video URI ends with the raw splash resource id, which is how the source is matched.
        assertTrue(video.videoURIString.endsWith("/${R.raw.splash}"))
        video.onCompletionListener.onCompletion(null)
        assertEquals(LanguageActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Opening the language screen also finishes the splash.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun englishChosenStoresLanguageAndOpensMain() {
        // Granting first lets the tap go on without a permission request;
        // declinedPermissionToastsAndStoresNothing covers the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        val lang = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        lang.tvE.performClick()
        // The tap stores language 2 with the label ENGLISH and switches resources at once, so
        // news_ac already comes back in English.
        assertEquals(2, SP.language)
        assertEquals("ENGLISH", SP.languageStr)
        assertEquals("Notices", lang.getString(R.string.news_ac))
        val started = shadowOf(lang).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, started.intent.component!!.className)
        // The result below is delivered with this request code, 1001.
        assertEquals(1001, started.requestCode)
        // Main reports RESULT_OK on back: the language screen closes too.
        shadowOf(lang).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(lang.isFinishing)
    }

    @Test
    fun savedLanguageIsAppliedAtStart() {
        val app = RuntimeEnvironment.getApplication()
        SP.language = 3
        // changeAppLanguage reads SP.language, so 3 and 4 each give their own news_ac string.
        LocaleUtil.changeAppLanguage(app)
        assertEquals("お知らせ", app.getString(R.string.news_ac))
        SP.language = 4
        LocaleUtil.changeAppLanguage(app)
        assertEquals("공지", app.getString(R.string.news_ac))
    }

    @Test
    fun declinedPermissionToastsAndStoresNothing() {
        val lang = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val before = SP.language
        // Idling before and after the tap makes sure any posted permission request has been issued
        // before lastRequestedPermission is read.
        ShadowLooper.idleMainLooper()
        lang.tvK.performClick()
        ShadowLooper.idleMainLooper()
        val request = shadowOf(lang).lastRequestedPermission
        // Every requested permission is reported as denied.
        lang.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("请授予本应用权限", ShadowToast.getTextOfLatestToast())
        assertEquals(before, SP.language)
        // generateSequence drains every started intent until null, so a start of MainActivity is
        // caught wherever it is in the queue.
        val started = generateSequence { shadowOf(lang).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(MainActivity::class.java.name in started)
    }

    @Test
    fun tabsSwitchFragmentsAndBackFinishesWithOk() {
        StubServer.ensure()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fm = main.supportFragmentManager
        // Only fragments from the app's own package that are added and not hidden count, so
        // library fragments cannot affect the result.
        fun shown() = fm.fragments.filter { it.isAdded && !it.isHidden && it.javaClass.name.startsWith("com.calvonex") }.map { it.javaClass.simpleName }
        assertEquals(listOf("FirstFragment"), shown())
        // rb_service shows NewsFragment and hides the home tab; rb_mine then shows HDFragment in
        // its place.
        main.rb_service.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue("NewsFragment" in shown())
        assertFalse("FirstFragment" in shown())
        main.rb_mine.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue("HDFragment" in shown())
        assertFalse("NewsFragment" in shown())
        // onKeyDown returns true, so back is consumed, and main finishes itself.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
    }
}
