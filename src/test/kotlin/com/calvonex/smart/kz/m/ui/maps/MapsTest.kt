/*
 * Robolectric tests of the map screens: MapActivity with one FloorFragment per floor,
 * MapDetailActivity hosting the MapFragment hall map (markers, card, exhibit list, audio, route,
 * services and beacons), and LocationActivity. Unlike the exhibit tests, this class does not
 * extend PlayerScreens, so each test starts the stub server and sets the language itself, and
 * openHall() registers every hall audio as a 3 s ShadowMediaPlayer track. tap() turns source-image
 * points into touches on the floor image, markers() reads the last layer of the TileView, and
 * beacon() feeds a synthetic beacon to BleManager. tearDown() releases the player and unregisters
 * the hall fragment, which openHall() saved, from BleObserver.
 */
package com.calvonex.smart.kz.m.ui.maps

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.bean.ExhibitPOI
import com.calvonex.smart.kz.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.texts
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.calvonex.smart.kz.m.ui.ac.LocationActivity
import com.calvonex.smart.kz.m.ui.ac.MapActivity
import com.calvonex.smart.kz.m.ui.ac.MapDetailActivity
import com.calvonex.smart.kz.m.ui.ac.SearchActivity
import com.calvonex.smart.kz.m.ui.fg.FloorFragment
import com.calvonex.smart.kz.m.ui.fg.MapFragment
import com.calvonex.smart.kz.m.util.SP
import com.othershe.nicedialog.NiceDialog
import com.qozix.tileview.TileView
import com.skybeacon.sdk.locate.SKYBeacon
import kotlinx.android.synthetic.main.activity_map.*
import kotlinx.android.synthetic.main.fragment_floor.*
import kotlinx.android.synthetic.main.fragment_map.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Floor maps, the hall map (markers, card, list, audio, route, services, beacons) and the exhibit location. */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by openHall(); the beacon test pauses it to check that beacons are ignored while
     * the screen is not shown.
     */
    private lateinit var hallScreen: ActivityController<MapDetailActivity>
    /**
     * Stays null in tests that never open a hall, so tearDown() then has no listener to
     * unregister.
     */
    private var hall: MapFragment? = null

    /** Robolectric keeps static state: no player left, and no listener of this test's screen hears later beacons. */
    @After fun tearDown() {
        HDExoPlayer.release()
        hall?.let { BleObserver.unregisterBleChangeListener(it) }
    }

    /**
     * Advances virtual time by exactly ms, without the 20 ms margin of PlayerScreens.idleFor; the
     * default 0 runs only work already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /** Lets virtual time pass too: Picasso batches its results on a delayed message. */
    private fun until(done: () -> Boolean) = idleUntil { idle(50); done() }

    /** A user's single tap on the floor image at source-image point (x, y). */
    private fun tap(f: FloorFragment, x: Float, y: Float) {
        // Throws on null, which is why floor() waits for the image to be ready before any tap.
        val p = f.ssiv.sourceToViewCoord(PointF(x, y))!!
        val t = SystemClock.uptimeMillis()
        f.ssiv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        // Down and up at the same point 50 ms apart form a short tap; the 500 ms idle lets delayed
        // tap handling run before the test checks for results.
        f.ssiv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
        idle(500)
    }

    /**
     * n counts from 1 over the FloorFragments in the order the fragment manager lists them.
     */
    private fun floor(ac: MapActivity, n: Int): FloorFragment {
        // Polling through until() also lets image loading progress between draws.
        val f = ac.supportFragmentManager.fragments.filterIsInstance<FloorFragment>()[n - 1]
        // the host draws no frames; SSIV turns ready on its first draw, so draw it as the screen would
        until { f.ssiv.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); f.ssiv.isReady }
        return f
    }

    /**
     * Only NiceDialog fragments count, so other fragments on the screen do not affect the
     * emptiness checks.
     */
    private fun dialogs(ac: android.support.v4.app.FragmentActivity) = ac.supportFragmentManager.fragments.filterIsInstance<NiceDialog>()

    @Test
    fun floorsSwitchAndTapOpensHallMap() {
        StubServer.ensure(); SP.language = 2
        val ac = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        // Choosing floor 2 hides the other two fragments, as the list of isHidden flags below
        // shows.
        ac.rbFloor2.performClick()
        idle()
        val frags = ac.supportFragmentManager.fragments.filterIsInstance<FloorFragment>()
        assertEquals(listOf(true, false, true), frags.map { it.isHidden })
        // (325, 400) lies inside floor 2's first hall, which opens its map screen with id 3 and
        // its name.
        tap(floor(ac, 2), 325f, 400f)
        val hall = shadowOf(ac).nextStartedActivity
        assertEquals(MapDetailActivity::class.java.name, hall.component!!.className)
        assertEquals(3, hall.getIntExtra("EXHIBITION_ID", 0))
        assertEquals("Painting and Calligraphy", hall.getStringExtra("EXHIBITION_NAME"))
        // bt also opens the hall map screen; only the target class is checked.
        ac.bt.performClick()
        assertEquals(MapDetailActivity::class.java.name, shadowOf(ac).nextStartedActivity.component!!.className)
        // Recreated (e.g. rotated), the screen still switches to each floor.
        val again = Robolectric.buildActivity(MapActivity::class.java).setup().recreate().get()
        again.rbFloor3.performClick()
        idle()
        assertEquals(listOf(true, true, false), again.supportFragmentManager.fragments.filterIsInstance<FloorFragment>().map { it.isHidden })
    }

    @Test
    fun floorTapHitTestSpecialHallAndOutside() {
        StubServer.ensure(); SP.language = 2
        val ac = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        ac.rbFloor2.performClick()
        val f = floor(ac, 2)
        // halls of floor 2: [100,100]-[550,700] and the special one [650,100]-[1100,700]
        tap(f, 600f, 400f)
        tap(f, 300f, 750f)
        assertNull(shadowOf(ac).nextStartedActivity)
        assertTrue(dialogs(ac).isEmpty())
        // The special hall answers with a dialog instead of a screen.
        tap(f, 900f, 300f)
        assertNull(shadowOf(ac).nextStartedActivity)
        val dialog = dialogs(ac).single().view!!
        assertEquals("Jade Special Exhibition", dialog.findViewById<TextView>(R.id.dialog_tvTitle).text.toString())
    }

    private fun openHall(hall: Int): MapFragment {
        StubServer.ensure(); SP.language = 2
        // Granted before launch so that the screen's permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, MapDetailActivity::class.java).putExtra("EXHIBITION_ID", hall).putExtra("EXHIBITION_NAME", "?")
        hallScreen = Robolectric.buildActivity(MapDetailActivity::class.java, intent).setup()
        val f = hallScreen.get().supportFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        this.hall = f
        // Waits until the map view is added and its markers are placed; the markers come from the
        // loaded data.
        until { f.flMap.childCount > 0 && markers(f).isNotEmpty() }
        // Exhibits with an empty audio URL are skipped; the rest play as 3 s tracks, short enough
        // for completion tests.
        f.allPoi.flatMap { it.exhibit }.filter { it.audio.isNotEmpty() }
            .forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.audio), ShadowMediaPlayer.MediaInfo(3000, 0)) }
        return f
    }

    private fun markers(f: MapFragment): List<View> {
        // The marker layer is the map view's last child, so adding another child after it would
        // break every marker lookup.
        val layer = f.mapView.getChildAt(f.mapView.childCount - 1) as ViewGroup
        return (0 until layer.childCount).map { layer.getChildAt(it) }
    }

    /**
     * single() throws when no marker, or more than one, has that autonum, which keeps lookups
     * exact.
     */
    private fun marker(f: MapFragment, autonum: Int) = markers(f).single { (it.tag as ExhibitPOI).autonum == autonum }
    private fun card(m: View) = m.findViewById<View>(R.id.llCard)
    /**
     * The beacon uses the museum UUID, major 1 and the given minor, with the remaining values
     * fixed; the assertion requires BleManager to accept the feed.
     */
    private fun beacon(num: Int) = assertTrue(BleManager.feed(listOf(SKYBeacon(MyDefaultConfigFactory.MUSEUM_UUID, 1, num, -65, -59))))

    @Test
    fun hallMapMarkersListAudioCardRouteAndSearch() {
        val f = openHall(1)
        assertEquals("Bronze Gallery", f.tvTitle.text.toString())
        // 10001: two exhibits (cluster), 10002: one exhibit without audio
        val single = marker(f, 10002)
        assertEquals(View.VISIBLE, single.findViewById<View>(R.id.tvName).visibility)
        assertEquals(View.INVISIBLE, marker(f, 10001).findViewById<View>(R.id.tvName).visibility)
        // Tapping the cluster opens the list of its two exhibits, with the count shown in its
        // header.
        marker(f, 10001).findViewById<View>(R.id.ivMarker).performClick()
        idle()
        assertEquals(View.VISIBLE, f.llListWithNum.visibility)
        assertTrue(f.tvEXNum.text.contains("2"))
        assertEquals(2, f.rvEx.adapter!!.itemCount)
        // A lambda, so the view holder is looked up again each time rather than kept after the
        // list rebinds.
        val row = { f.rvEx.findViewHolderForAdapterPosition(1)!!.itemView }
        row().findViewById<View>(R.id.ivMusic).performClick()
        idle(1200)
        assertTrue(HDExoPlayer.isPlaying())
        assertTrue(f.tvNowPlayName.text.contains("Bronze Chime Bells"))
        assertEquals(View.VISIBLE, f.flTip.visibility)
        assertTrue(f.seekBar.progress > 0)
        f.flTip.performClick()
        assertFalse(HDExoPlayer.isPlaying())
        f.flTip.performClick()
        idle()
        assertTrue(HDExoPlayer.isPlaying())
        // seeking near the end of the 3 s track: it completes within the next 0.6 s
        val t = SystemClock.uptimeMillis(); val x = f.seekBar.width * 0.98f
        f.seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        f.seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5f, 0))
        idle(600)
        // Completion unloads the track and hides the seek bar.
        assertEquals(-1, HDExoPlayer.getCurrentTrackId())
        assertEquals(View.GONE, f.seekBar.visibility)
        row().performClick()
        assertEquals(2, shadowOf(f.activity).nextStartedActivity.getIntExtra("EXHIBIT_ID", 0))
        // mapClose hides both the now-playing bar and the list.
        f.mapClose.performClick()
        assertEquals(View.GONE, f.flTip.visibility)
        assertEquals(View.GONE, f.llListWithNum.visibility)
        single.findViewById<View>(R.id.ivMarker).performClick()
        // A single marker opens its own card instead of a list.
        assertEquals(View.VISIBLE, card(single).visibility)
        assertEquals("Warring States period, inlaid all over with gold clouds.",
            single.findViewById<TextView>(R.id.tvCardDes).text.toString())
        single.findViewById<View>(R.id.rlDetail).performClick()
        val detail = shadowOf(f.activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("EXHIBIT_ID", 0))
        single.findViewById<View>(R.id.ivCloseCard).performClick()
        assertEquals(View.INVISIBLE, card(single).visibility)
        // Checking the route adds routeImg to the map view once its image loads; unchecking
        // removes it from its parent.
        f.cbRoute.performClick()
        until { f.routeImg.parent === f.mapView && f.routeImg.drawable != null }
        f.cbRoute.performClick()
        assertNull(f.routeImg.parent)
        f.ivMAPSearch.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(f.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun singleMarkerCardOpensAloneAndPlaysItsAudio() {
        val f = openHall(2)
        val a = marker(f, 10003); val b = marker(f, 10004)
        a.findViewById<View>(R.id.ivMarker).performClick()
        // Opening b's card closes a's, so only one card is open at a time.
        b.findViewById<View>(R.id.ivMarker).performClick()
        assertEquals(View.INVISIBLE, card(a).visibility)
        assertEquals(View.VISIBLE, card(b).visibility)
        b.findViewById<View>(R.id.ivRlPlay).performClick()
        idle(600)
        assertTrue(HDExoPlayer.isPlaying())
        assertEquals(5, HDExoPlayer.getCurrentTrackId())
        assertTrue(f.tvNowPlayName.text.contains("Tri-colour Glazed Horse"))
        // The same play button pauses the card's track.
        b.findViewById<View>(R.id.ivRlPlay).performClick()
        idle()
        assertFalse(HDExoPlayer.isPlaying())
    }

    @Test
    fun beaconZoomsToItsMarkerOnceOrAsksToSwitchFloor() {
        val f = openHall(1)
        beacon(10002)
        // The beacon zooms to scale 2 and scrolls so the marker, at x 1100 on the unscaled map, is
        // centred: 1100 * 2 minus half the view width.
        assertEquals(2f, f.mapView.scale)
        assertEquals(1100 * 2 - f.mapView.width / 2, f.mapView.scrollX)
        val single = marker(f, 10002)
        assertEquals(View.VISIBLE, card(single).visibility)
        single.findViewById<View>(R.id.ivCloseCard).performClick()
        f.mapView.scale = 1f
        // The same beacon a second time neither reopens the card nor zooms, so each marker reacts
        // only once.
        beacon(10002)
        assertEquals(View.INVISIBLE, card(single).visibility)
        assertEquals(1f, f.mapView.scale)
        f.cbRoute.performClick()
        until { f.routeImg.parent === f.mapView }
        // A beacon from another hall shows a dialog naming that hall; confirming loads its markers
        // and unchecks the route.
        beacon(10003)
        idle()
        val dialog = dialogs(f.activity!!).single()
        assertTrue(dialog.view!!.findViewById<TextView>(R.id.tvFloor).text.contains("Ceramics Gallery"))
        dialog.view!!.findViewById<View>(R.id.tvSure).performClick()
        idle()
        assertEquals("Ceramics Gallery", f.tvTitle.text.toString())
        assertEquals(setOf(10003, 10004), markers(f).map { (it.tag as ExhibitPOI).autonum }.toSet())
        assertFalse(f.cbRoute.isChecked)
        f.cbRoute.performClick()
        until { f.routeImg.parent === f.mapView }
        // not listened to while the screen is not shown
        hallScreen.pause()
        beacon(10001)
        idle()
        assertTrue(dialogs(f.activity!!).isEmpty())
    }

    @Test
    fun serviceModeReplacesMarkersAndIgnoresBeacons() {
        val f = openHall(1)
        marker(f, 10001).findViewById<View>(R.id.ivMarker).performClick()
        idle()
        f.rvEx.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivMusic).performClick()
        idle(600)
        f.vvBack.performClick()
        f.cbService.performClick()
        // Service mode swaps the exhibit markers for two untagged markers.
        until { markers(f).size == 2 && markers(f).all { it.tag == null } }
        beacon(10002)
        beacon(10003)
        idle()
        // With services shown, beacons neither zoom (the scale stays 0.4) nor ask to switch halls.
        assertEquals(0.4f, f.mapView.scale)
        assertTrue(dialogs(f.activity!!).isEmpty())
        // The track started before service mode can still be paused from the bar.
        f.flTip.performClick()
        assertFalse(HDExoPlayer.isPlaying())
        // Leaving service mode restores the exhibit markers, and beacons open cards again.
        f.cbService.performClick()
        assertEquals(setOf(10001, 10002), markers(f).map { (it.tag as ExhibitPOI).autonum }.toSet())
        beacon(10002)
        assertEquals(View.VISIBLE, card(marker(f, 10002)).visibility)
    }

    @Test
    fun locationShowsExhibitMarkerCentred() {
        StubServer.ensure(); SP.language = 2
        val base = "http://127.0.0.1:${StubServer.PORT}/"
        // The expected scroll below, (250, 200), is half of the last two values given here (500.0,
        // 400.0).
        val ex = Exhibit(4, "Blue-and-white Vase", "", "", "", "", emptyList(), base + "img/icon4.png?w=64&h=64", "",
            0, 0, "Ceramics Gallery", 2, 1600, 1200, 500.0, 400.0)
        val ac = Robolectric.buildActivity(LocationActivity::class.java, Intent(app, LocationActivity::class.java).putExtra("DETAIL", ex)).setup().get()
        // One text on the screen ends with the exhibit's hall name.
        assertTrue(texts(ac.window.decorView).any { it.endsWith("Ceramics Gallery") })
        // The TileView is the first child of flMap, and its last child holds the markers, here
        // exactly one.
        val map = ac.findViewById<ViewGroup>(R.id.flMap).getChildAt(0) as TileView
        val layer = map.getChildAt(map.childCount - 1) as ViewGroup
        val m = layer.getChildAt(0)
        assertEquals(1, layer.childCount)
        assertEquals("Blue-and-white Vase", m.findViewById<TextView>(R.id.tvName).text.toString())
        idle(600)
        // Both the marker icon and the base map image load asynchronously, so centring is checked
        // only once both have drawables.
        until { m.findViewById<ImageView>(R.id.ivMarker).drawable != null && (map.getChildAt(0) as ImageView).drawable != null }
        assertEquals(250 - map.width / 2, map.scrollX)
        assertEquals(200 - map.height / 2, map.scrollY)
    }

}
