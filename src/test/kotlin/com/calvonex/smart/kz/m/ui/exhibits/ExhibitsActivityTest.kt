/*
 * Robolectric tests of the exhibit list screen for one hall, or for the highlights when the hall
 * id is 0, with row audio played through HDExoPlayer. open() starts ExhibitsActivity with a hall
 * id and name and waits until the adapter has rows. names() and play() read rows through
 * PlayerScreens.row(), which lays out the list so every row has a view holder. The tests check
 * titles and row order, the now-playing bar, switching, pausing and resuming tracks, seeking,
 * completion, closing the bar, and the detail intent a row click sends.
 */
package com.calvonex.smart.kz.m.ui.exhibits

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.calvonex.smart.kz.m.ui.ac.ExhibitsActivity
import kotlinx.android.synthetic.main.activity_exhibits.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A hall's exhibits (or the highlights) with row audio through HDExoPlayer. */
@RunWith(RobolectricTestRunner::class)
class ExhibitsActivityTest : PlayerScreens() {
    /**
     * The hall name extra is always "Bronze Gallery", but for hall 0 the title comes from the
     * main_ex string instead, as the first test shows.
     */
    private fun open(hall: Int): ExhibitsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExhibitsActivity::class.java)
            .putExtra("EXHIBITIONID", hall).putExtra("EXHIBITIONNAME", "Bronze Gallery")
        val a = Robolectric.buildActivity(ExhibitsActivity::class.java, intent).setup().get()
        idleUntil { a.rv.adapter!!.itemCount > 0 }
        return a
    }

    /**
     * Calls row() for each position, so every call measures and lays out the list again; the tall
     * layout keeps all rows bound.
     */
    private fun names(a: ExhibitsActivity) = (0 until a.rv.adapter!!.itemCount).map { (row(a.rv, it).findViewById<TextView>(R.id.tvName)).text.toString() }

    private fun play(a: ExhibitsActivity, i: Int) = row(a.rv, i).findViewById<ImageView>(R.id.ivListPlay)

    @Test
    fun hallRowsPlayAudioAndOpenDetail() {
        // Hall 0 lists the five highlights rather than a hall's exhibits.
        val hi = open(0)
        assertEquals(hi.getString(R.string.main_ex), hi.tvTitle.text)
        assertEquals(listOf("Ding Cauldron with Taotie Motif", "Blue-and-white Vase", "Landscape Handscroll", "Jade Bi Disc", "Dragon Robe"), names(hi))

        val a = open(1)
        assertEquals("Bronze Gallery", a.tvTitle.text)
        assertEquals(listOf("Ding Cauldron with Taotie Motif", "Bronze Chime Bells", "Gold-inlaid Bronze Pot"), names(a))
        // The third exhibit of hall 1 has no audio, so its play button is hidden rather than
        // disabled.
        assertEquals(View.GONE, play(a, 2).visibility)
        play(a, 0).performClick()
        idleFor(100)
        assertEquals(View.VISIBLE, a.flTip.visibility)
        assertEquals(a.getString(R.string.map_now_play, "Ding Cauldron with Taotie Motif"), a.tvNowPlayName.text)
        assertEquals(R.mipmap.ic_list_pause, icon(play(a, 0)))
        assertEquals(true, HDExoPlayer.isPlaying())
        // A row click, unlike its play button, opens the detail screen with that row's exhibit id:
        // row 1 is exhibit 2.
        row(a.rv, 1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("EXHIBIT_ID", 0))
    }

    @Test
    fun closedScreenStopsListeningForCalls() {
        // Built directly without open(): the check needs only the screen's lifecycle, not its
        // rows.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExhibitsActivity::class.java).putExtra("EXHIBITIONID", 1)
        assertTrue(playsOnThroughRingAfterClosing(Robolectric.buildActivity(ExhibitsActivity::class.java, intent).setup()))
    }

    @Test
    fun rowSwitchesOrResumesAndSeekMapsOntoDuration() {
        val a = open(1)
        play(a, 0).performClick()
        idleFor(1000)
        // Progress runs 0 to 1000 over the 10 s track, so 1 s of play is about 100.
        near(100, a.seekBar.progress)
        val drag = shadowOf(a.seekBar).onSeekBarChangeListener
        drag.onStartTrackingTouch(a.seekBar)
        // Dragging to 250 (2.5 s) and then playing 0.5 s more gives about 300.
        a.seekBar.progress = 250
        drag.onStopTrackingTouch(a.seekBar)
        idleFor(500)
        near(300, a.seekBar.progress)
        play(a, 0).performClick()   // pause
        assertEquals(R.mipmap.ic_list_play, icon(play(a, 0)))
        assertEquals(false, HDExoPlayer.isPlaying())
        play(a, 0).performClick()   // same track resumes where it was
        idleFor(500)
        // Pressing the same row again resumes from about 300 instead of restarting, so 0.5 s later
        // the bar reads about 350.
        near(350, a.seekBar.progress)
        // Another row's button switches the track, and the previous row's icon returns to play.
        play(a, 1).performClick()   // another row switches
        idleFor(100)
        assertEquals(2, HDExoPlayer.getCurrentTrackId())
        assertEquals(R.mipmap.ic_list_play, icon(play(a, 0)))
        assertEquals(R.mipmap.ic_list_pause, icon(play(a, 1)))
        // The now-playing bar toggles pause and play for the current track.
        a.flTip.performClick()
        assertEquals(false, HDExoPlayer.isPlaying())
        a.flTip.performClick()
        assertEquals(true, HDExoPlayer.isPlaying())
        // The 11 s wait is longer than the 10 s track, so it must complete.
        idleFor(11000)   // completion hides the bar and resets the track
        assertEquals(View.GONE, a.flTip.visibility)
        assertEquals(-1, HDExoPlayer.getCurrentTrackId())
        assertEquals(R.mipmap.ic_list_play, icon(play(a, 1)))
        play(a, 1).performClick()
        idleFor(100)
        // Closing the bar also unloads the track and resets the seek bar to 0.
        a.ivPlayClose.performClick()
        assertEquals(View.GONE, a.flTip.visibility)
        assertEquals(-1, HDExoPlayer.getCurrentTrackId())
        assertEquals(0, a.seekBar.progress)
    }
}
