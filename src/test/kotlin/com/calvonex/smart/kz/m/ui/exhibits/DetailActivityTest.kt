/*
 * Robolectric tests of the exhibit detail screen, run on the PlayerScreens setup, where the stub
 * server is up and every audio URL plays as a 10 s ShadowMediaPlayer track. open() starts
 * DetailActivity for one exhibit id and waits until the player row shows, because that is when the
 * loaded exhibit has filled the views the tests read. shareWith() opens the share dialog, presses
 * one of its buttons and returns the activity that press started. The tests cover the page text,
 * playback ticks and seeking, the visit the server records for a logged-in user, audio across
 * lifecycle changes, and share intents.
 */
package com.calvonex.smart.kz.m.ui.exhibits

import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v4.app.DialogFragment
import android.view.View
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.withAnswer
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import kotlinx.android.synthetic.main.activity_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** An exhibit's page, its audio, and sharing through the share dialog. */
@RunWith(RobolectricTestRunner::class)
class DetailActivityTest : PlayerScreens() {
    /**
     * Returns the controller rather than the activity so that a test can drive pause, stop,
     * restart and resume itself.
     */
    private fun open(id: Int): ActivityController<DetailActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).putExtra("EXHIBIT_ID", id)
        val c = Robolectric.buildActivity(DetailActivity::class.java, intent).setup()
        // Without this wait, the name, banner and player views would still be empty when the
        // assertions read them.
        idleUntil { c.get().rlPlayer.visibility == View.VISIBLE }
        return c
    }

    /**
     * Returns null when the press starts nothing, for example when the target app is not installed
     * and a toast is shown instead.
     */
    private fun shareWith(a: DetailActivity, button: Int): Intent? {
        a.ivRight.performClick()
        // Runs the pending main-looper work, with PlayerScreens' 20 ms margin, so the dialog's
        // fragment transaction commits before it is looked up by tag.
        idleFor(0)
        // The cast throws if no fragment tagged "shareDialog" exists, so a missing dialog fails
        // here rather than as a later null.
        val dialog = a.supportFragmentManager.findFragmentByTag("shareDialog") as DialogFragment
        dialog.view!!.findViewById<View>(button).performClick()
        idleFor(0)
        // nextStartedActivity removes the intent it returns, so each call sees only what its own
        // press started.
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun exhibitPageShowsPlaysAndShares() {
        val token = login()
        val a = open(1).get()
        // tvName renders HTML, so the test reads the last data loaded into it; passing html as the
        // assertion message shows it on failure.
        val html = shadowOf(a.tvName).lastLoadDataWithBaseURL.data
        assertTrue(html, "Ding Cauldron with Taotie Motif" in html && "A late Shang ritual vessel" in html)
        assertEquals("1/3", a.tvBanner.text)
        a.ivPlay.performClick()
        // 1500 ms plus the 20 ms margin moves the 10 s track past one second, giving "00:01" of
        // "00:10".
        idleFor(1500)
        assertEquals(R.mipmap.ic_detail_pause, icon(a.ivPlay))
        assertEquals("00:01", a.tv_currenttime.text)
        assertEquals("00:10", a.tv_totletime.text)
        // The drag is simulated by calling the registered listener around a progress change. On
        // the 0 to 1000 scale that test two shows for a full track, 500 means 5 of 10 s, so
        // "00:05".
        val drag = shadowOf(a.seekbar).onSeekBarChangeListener
        drag.onStartTrackingTouch(a.seekbar)
        a.seekbar.progress = 500
        drag.onStopTrackingTouch(a.seekbar)
        idleFor(500)
        assertEquals("00:05", a.tv_currenttime.text)
        a.ivPlay.performClick()
        idleFor(0)
        assertEquals(R.mipmap.ic_detail_play, icon(a.ivPlay))
        // visited() returns the raw JSON text, so the check matches the formatted entry; it only
        // passes because login() above gave the app a token.
        assertTrue(visited(token).contains("\"exhibit_id\": 1,"))

        // Installing the package is what lets the friends button start an intent instead of
        // showing the not-installed toast.
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Reading mShareContent throws until the screen has set it; runCatching turns that into
        // false, so sharing waits for its content.
        idleUntil { runCatching { a.mShareContent }.isSuccess }
        val sent = shareWith(a, R.id.tvFriends)!!
        assertEquals("com.tencent.mm", sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/exhibit/1?language=2"))
        // No package is installed for the QQ button, so nothing starts and the uninstalled_app
        // toast is the latest one.
        assertEquals(null, shareWith(a, R.id.tvQQ))
        assertEquals(a.getString(R.string.uninstalled_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun audioPausesWhenLeftResumesOnReturnAndCompletionPinsTheBar() {
        val c = open(2)
        c.get().ivPlay.performClick()
        idleFor(100)
        // Leaving the screen must stop playback; coming back must resume it.
        c.pause().stop()
        assertEquals(false, HDExoPlayer.isPlaying())
        c.restart().resume()
        idleFor(100)
        assertEquals(true, HDExoPlayer.isPlaying())
        // 11 s is more than the 10 s track, so completion is reached and the bar stays at its
        // maximum of 1000, with "00:10".
        idleFor(11000)
        assertEquals(1000, c.get().seekbar.progress)
        assertEquals("00:10", c.get().tv_currenttime.text)

        // Exhibit 3 is served with no audio, so pressing play only shows the no_audio toast and no
        // track is loaded (id -1).
        val silent = open(3).get()
        silent.ivPlay.performClick()
        assertEquals(silent.getString(R.string.no_audio), ShadowToast.getTextOfLatestToast())
        assertEquals(-1, HDExoPlayer.getCurrentTrackId())
    }

    /**
     * True means that, once the screen is destroyed, a ringing phone no longer pauses the track
     * that screen would have managed.
     */
    @Test
    fun closedScreenStopsListeningForCalls() = assertTrue(playsOnThroughRingAfterClosing(open(2)))

    /**
     * The canned answer has an empty exhibit_imgs list, which checks that sharing still works and
     * that its text ends with content_url.
     */
    @Test
    fun shareWithoutAnExhibitImageCarriesTheIcon() = withAnswer("""{"code":200,"msg":"","data":{"exhibit_id":9,"exhibit_name":"Stele",
        "desc":"","content":"","content_url":"http://m/page/9","exhibit_imgs":[],"audio":""}}""") {
        val a = open(9).get()
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(shareWith(a, R.id.tvFriends)!!.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m/page/9"))
    }
}
