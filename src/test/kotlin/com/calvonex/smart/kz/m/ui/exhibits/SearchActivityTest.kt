/*
 * Robolectric tests of keyword search: its result, empty and error pages, playing rows, opening a
 * result, and the stored search history. open() builds SearchActivity and, by default, presses
 * ivDelete so that history left by earlier runs does not affect the test; open(clear = false) is
 * used to read the stored history in a fresh screen. search() types a keyword, fires the keyboard
 * search action and waits for the result page. The tests show the ViewAnimator pages as 0 for
 * history, 1 for results, 2 for no results and 3 for an error.
 */
package com.calvonex.smart.kz.m.ui.exhibits

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.texts
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.calvonex.smart.kz.m.ui.ac.SearchActivity
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Keyword search, its outcomes and the search history. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest : PlayerScreens() {
    /**
     * The history persists beyond one screen, as the second test shows, so a test that does not
     * clear it starts with whatever was there.
     */
    private fun open(clear: Boolean = true) = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        .apply { if (clear) ivDelete.performClick() }

    /** Types [keyword] and presses the keyboard's search key; waits until a result page shows. */
    private fun search(a: SearchActivity, keyword: String) {
        a.etSearch.setText(keyword)
        // Resetting to page 0 first lets the wait below see a change even when the new search
        // lands on the same page as the last one.
        a.vaSearch.displayedChild = 0
        a.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A blank keyword is refused on the device with a toast and no page change, so waiting
        // would never end.
        if (keyword.isNotBlank()) idleUntil { a.vaSearch.displayedChild != 0 }
    }

    private fun tags(a: SearchActivity) = texts(a.tflSearchRecord)

    @Test
    fun keywordShowsResultsEmptyOrErrorAndRowsPlayAndOpenDetail() {
        val token = login()
        val a = open()
        search(a, " ")
        assertEquals(a.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(0, a.vaSearch.displayedChild)
        // "zzz" matches nothing, so the empty page shows.
        search(a, "zzz")
        assertEquals(2, a.vaSearch.displayedChild)
        search(a, "\u0085")   // blank to the server only: it refuses the call
        // The server's refusal shows the error page and its message as a toast.
        assertEquals(3, a.vaSearch.displayedChild)
        assertEquals("keyword is required", ShadowToast.getTextOfLatestToast())
        search(a, "bronze")
        assertEquals(1, a.vaSearch.displayedChild)
        assertEquals(listOf("Bronze Chime Bells", "Gold-inlaid Bronze Pot"),
            (0..1).map { row(a.rvSearch, it).findViewById<TextView>(R.id.tvName).text.toString() })
        // The second result has no audio, so its play button is hidden.
        assertEquals(View.GONE, row(a.rvSearch, 1).findViewById<View>(R.id.ivListPlay).visibility)
        val play = row(a.rvSearch, 0).findViewById<ImageView>(R.id.ivListPlay)
        play.performClick()
        idleFor(100)
        assertEquals(R.mipmap.ic_list_pause, icon(play))
        // The visit is recorded by a request made after play starts, so the test polls instead of
        // checking once.
        idleUntil { visited(token).contains("\"exhibit_id\": 2,") }
        row(a.rvSearch, 1).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, next.component!!.className)
        // A row click opens the detail screen for that result: row 1 is exhibit 3.
        assertEquals(3, next.getIntExtra("EXHIBIT_ID", 0))
    }

    @Test
    fun historyKeepsFiveNewestWithoutDuplicatesAndDeleteClears() {
        val a = open()
        // Keeps five, newest first, and a repeated keyword moves to the front: after k6 the list
        // is k6, k5, k4, k3, k2 (k1 dropped), and the second k3 makes it k3, k6, k5, k4, k2.
        for (k in listOf("k1", "k2", "k3", "k4", "k5", "k6", "k3")) search(a, k)
        assertEquals(listOf("k3", "k6", "k5", "k4", "k2"), tags(a))
        // Tapping tag 3 (k4) fills the field and searches again; k4 finds nothing, so the empty
        // page shows and k4 moves to the front.
        a.tflSearchRecord.getChildAt(3).performClick()
        idleUntil { a.vaSearch.displayedChild == 2 }
        assertEquals("k4", a.etSearch.text.toString())
        assertEquals(listOf("k4", "k3", "k6", "k5", "k2"), tags(a))
        // Clearing the field empties the text and returns to page 0 but leaves the history as it
        // is.
        assertEquals(View.VISIBLE, a.ivClear.visibility)
        a.ivClear.performClick()
        assertEquals("", a.etSearch.text.toString())
        assertEquals(0, a.vaSearch.displayedChild)
        // A new screen shows the same five tags, so the history is stored, not held by the screen.
        assertEquals(listOf("k4", "k3", "k6", "k5", "k2"), tags(open(clear = false)))
        // Deleting empties both the shown tags and the stored list, as the fresh screen below
        // confirms.
        a.ivDelete.performClick()
        assertEquals(emptyList<String>(), tags(a))
        assertEquals(emptyList<String>(), tags(open(clear = false)))
    }
}
