/*
 * Robolectric tests of the settings tab, HDFragment. The first reaches it through MainActivity's
 * rb_mine tab and checks the version text and where the feedback and language rows lead. The
 * second hosts the fragment alone in a plain FragmentActivity, so the cache folder holds only the
 * test's files. It then follows the shown cache size through a resume and both buttons of the
 * clear dialog.
 */
package com.calvonex.smart.kz.m.ui.settings

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.view.View
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.ui.ac.LeaveMessageActivity
import com.calvonex.smart.kz.m.ui.ac.MainActivity
import com.calvonex.smart.kz.m.ui.fg.HDFragment
import com.othershe.nicedialog.BaseNiceDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_hd.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The settings tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsTabShowsVersionOpensFeedbackAndLanguageRowLeavesMain() {
        StubServer.ensure()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.rb_mine.performClick()
        ShadowLooper.idleMainLooper()
        val hd = main.supportFragmentManager.fragments.filterIsInstance<HDFragment>().single()
        assertEquals("1.0", hd.tvVersion.text.toString())
        hd.rlVisit.performClick()
        assertEquals(LeaveMessageActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The language row finishes Main rather than starting another screen.
        hd.rlLanguage.performClick()
        assertTrue(main.isFinishing)
        // Not RESULT_OK: the language screen that started Main stays open and shows again.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).resultCode)
    }

    @Test
    fun cacheSizeFollowsCacheDirAndClearDialog() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val act = host.get()
        // Emptied first so the shown size counts only the files written below.
        act.cacheDir.listFiles()!!.forEach { it.deleteRecursively() }
        File(act.cacheDir, "a.bin").writeBytes(ByteArray(2048))
        val hd = HDFragment.newInstance()
        act.supportFragmentManager.beginTransaction().add(android.R.id.content, hd).commitNow()
        // 2048 bytes are shown as 2.00KB.
        assertEquals("2.00KB", hd.tvCach.text.toString())
        File(act.cacheDir, "d").mkdir()
        File(act.cacheDir, "d/b.bin").writeBytes(ByteArray(1024))
        // The size is read again on resume; the extra 1024 bytes inside a subfolder bring it to
        // 3072, shown as 3.00KB, so nested files count.
        host.pause().resume()
        assertEquals("3.00KB", hd.tvCach.text.toString())

        // Opens the clear dialog anew on each call, since either button dismisses it.
        fun dialogButton(id: Int): View {
            hd.rlTraffic.performClick()
            ShadowLooper.idleMainLooper()
            return act.supportFragmentManager.fragments.filterIsInstance<BaseNiceDialog>().single().view!!.findViewById(id)
        }
        fun dialogs() = act.supportFragmentManager.fragments.count { it is BaseNiceDialog }
        dialogButton(R.id.btn_cancel).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, dialogs())
        // Cancel leaves the shown size and both files alone.
        assertEquals("3.00KB", hd.tvCach.text.toString())
        assertEquals(2, act.cacheDir.walk().count { it.isFile })
        dialogButton(R.id.btn_confirm).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, dialogs())
        // Confirm removes the subfolder as well, and the text drops to 0B at once, with no resume
        // needed.
        assertEquals(0, act.cacheDir.list()!!.size)
        assertEquals("0B", hd.tvCach.text.toString())
    }
}
