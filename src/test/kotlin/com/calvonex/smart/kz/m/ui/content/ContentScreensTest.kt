/*
 * Runs the content screens against the local server, with app language 1 set before each test.
 * opened renders the next started intent as a short string, and html reads the last HTML a
 * screen's WebView loaded. offline clears the active network and returns a call that brings it
 * back. withAnswer points the API at a server giving one fixed answer, for states the local server
 * lacks. idleUntil and idleFor drive the paused main looper and its clock for network answers and
 * timed banner paging.
 */
package com.calvonex.smart.kz.m.ui.content

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.calvonex.smart.kz.m.*
import com.calvonex.smart.kz.m.base.BASE_URL_API
import com.calvonex.smart.kz.m.ui.ac.*
import com.calvonex.smart.kz.m.ui.fg.*
import com.calvonex.smart.kz.m.util.*
import kotlinx.android.synthetic.main.activity_hall.animator
import kotlinx.android.synthetic.main.activity_hall.rv
import kotlinx.android.synthetic.main.activity_home_web_view.tvBanner
import kotlinx.android.synthetic.main.activity_main.rb_service
import kotlinx.android.synthetic.main.activity_msgdetails.va_web
import kotlinx.android.synthetic.main.activity_msgdetails.webView
import kotlinx.android.synthetic.main.fragment_first.*
import kotlinx.android.synthetic.main.fragment_news.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

/**
 * Content screens: home, museum intro, visit guide, halls, notices and a notice's page, the
 * feedback success screen, the service guide and its web bridge.
 */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {
    @Before
    fun setUp() {
        StubServer.ensure()
        LocaleUtil.changeAppLanguage(RuntimeEnvironment.getApplication(), 1)
    }

    /**
     * Advances the main looper's clock by ms and runs the delayed tasks that fall due, such as
     * banner paging; idleUntil only runs tasks already due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Null until the screen has loaded HTML through loadDataWithBaseURL, so tests idle until it is
     * not null.
     */
    private fun html(a: Activity) = shadowOf(a.webView).lastLoadDataWithBaseURL?.data

    /** What [this] started next: "Screen{extra=value,...}" or "action package data". */
    private fun Activity.opened(): String = shadowOf(this).nextStartedActivity.let { i ->
        i.component?.className?.substringAfterLast('.')?.plus(i.extras?.let { b -> b.keySet().sorted()
            .joinToString(",", "{", "}") { "${it.substringAfterLast(':')}=${b.get(it)}" } } ?: "") ?: "${i.action} ${i.`package`} ${i.data}"
    }

    /** Takes the phone offline; the returned call brings it back. */
    private fun offline(): () -> Unit {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val info = cm.activeNetworkInfo
        // With no active network the screens below switch to their no-network view.
        shadowOf(cm).setActiveNetworkInfo(null)
        return { shadowOf(cm).setActiveNetworkInfo(info) }
    }

    private inline fun <reified T : Activity> open(intent: Intent = Intent()) = Robolectric.buildActivity(T::class.java, intent).setup().get()
    /**
     * The title and an empty URL are the extras the home screen's museum tile sends, as the
     * tvMuseum case below shows.
     */
    private fun intro() = open<HomeWebActivity>(Intent().putExtra(HomeWebActivity.TITLE, "简介").putExtra(HomeWebActivity.URL, ""))
    private fun msg(id: String) = open<MsgWebActivity>(Intent().putExtra(MsgWebActivity.ID, id))

    /**
     * Pairs the activity with its first fragment of type F; [0] fails if none is attached.
     */
    private inline fun <reified F> MainActivity.shown() = this to supportFragmentManager.fragments.filterIsInstance<F>()[0]
    private fun home() = open<MainActivity>().shown<FirstFragment>()

    private fun selectedDot(home: FirstFragment) = (0 until home.mDotsLl.childCount).filter {
        // A dot counts as selected when its drawable was made from the selected banner shape, so
        // the result lists the index of the current banner.
        shadowOf((home.mDotsLl.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.shape_banner_home_selected
    }

    @Test
    fun homeShowsBannerHallsHighlightsAndOpensEachScreen() {
        val (main, home) = home()
        idleUntil { home.rvEx.childCount > 0 && home.rvHall.childCount > 1 }
        // Right after loading, the first banner is current.
        assertEquals(listOf(0), selectedDot(home))
        (home.banner.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        assertEquals("MsgWebActivity{MSG.ID=1}", main.opened())
        // Five seconds of clock time move the banner on by one page.
        idleFor(5000)
        assertEquals(listOf(1), selectedDot(home))
        val hall = home.rvHall.findViewHolderForAdapterPosition(1)!!.itemView
        // A home hall row shows the hall's name and its floor after the hall_place label.
        assertEquals(listOf("书画馆", main.getString(R.string.hall_place) + ":2F"), texts(hall))
        hall.performClick()
        assertEquals("ExhibitsActivity{EXHIBITIONID=3,EXHIBITIONNAME=书画馆}", main.opened())
        home.rvEx.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("DetailActivity{EXHIBIT_ID=1,from=first}", main.opened())
        // Each tile opens its screen. The museum tile passes its own text as title with an empty
        // URL, and the all-exhibits tile passes id 0.
        for ((tap, screen) in listOf(home.tvMuseum to "HomeWebActivity{TITLE=${home.tvMuseum.text},URL=}",
                home.tvTraffic to "GuideActivity", home.tvHallAll to "HallActivity", home.tvEXAll to "ExhibitsActivity{EXHIBITIONID=0}",
                home.tvVisit to "MapActivity")) {
            tap.performClick()
            assertEquals(screen, main.opened())
        }
    }

    @Test
    fun pullToRefreshReloadsToFirstPageWithOneDotEach() {
        val (_, home) = home()
        // The local server's home answer has three banners, with one dot for each.
        idleUntil { home.mDotsLl.childCount == 3 }
        idleFor(5000)
        assertEquals(listOf(1), selectedDot(home))
        // A pull ends here (when the drawn spinner animation ends).
        home.refresh.isRefreshing = true
        val listener = home.refresh.javaClass.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(home.refresh) as OnRefreshListener).onRefresh()
        // A reload ends the spinner and resets paging to banner 0.
        idleUntil { !home.refresh.isRefreshing && selectedDot(home) == listOf(0) }
        // The dots are rebuilt, not added to: there are still three.
        assertEquals(3, home.mDotsLl.childCount)
        // A refresh with no banners keeps the shown ones with their dots, and paging goes on.
        withAnswer("""{"code":200,"msg":"","data":{"lb":[],"hot":[],"jp":[]}}""") {
            home.refresh.isRefreshing = true
            (listener.get(home.refresh) as OnRefreshListener).onRefresh()
            idleUntil { !home.refresh.isRefreshing }
        }
        idleFor(5000)
        assertEquals(listOf(1), selectedDot(home))
    }

    @Test
    fun homeErrorsToastServerMessageOrLocalizedNoNetwork() {
        // A non-200 code in the body makes the home screen toast the server's message as it is.
        withAnswer("""{"code":503,"msg":"维护中","data":null}""") {
            home()
            idleUntil { toast() == "维护中" }
        }
        // With a null answer the server is already stopped, so the connection fails and the toast
        // is the no-network text in language 2.
        LocaleUtil.changeAppLanguage(RuntimeEnvironment.getApplication(), 2)
        withAnswer(null) {
            home()
            idleUntil { toast() == "Network error, please check your connection" }
        }
    }

    @Test
    fun museumIntroShowsImagesWithCounterAndContent() {
        val web = intro()
        assertEquals("简介", web.text(R.id.textView8))
        // The counter shows "1/3" once the three images have loaded; 3.5 s of clock time moves it
        // to "2/3".
        idleUntil { web.tvBanner.text == "1/3" }
        assertTrue(html(web)!!.startsWith("<p>本馆始建于1950年"))
        idleFor(3500)
        assertEquals("2/3", web.tvBanner.text)
    }

    @Test
    fun guideShowsContent() {
        val guide = open<GuideActivity>()
        idleUntil { html(guide) != null }
        assertTrue(html(guide)!!.startsWith("<p>开放时间"))
    }

    @Test
    fun offlineIntroAndGuideShowNoNetworkChild() {
        offline()
        val web = intro()
        val guide = open<GuideActivity>()
        // Offline, both web screens show animator child 1 after half a second of clock time.
        idleFor(500)
        assertEquals(1 to 1, web.va_web.displayedChild to guide.va_web.displayedChild)
    }

    @Test
    fun hallListShowsCountAndFloorAndOpensHall() {
        val halls = open<HallActivity>()
        idleUntil { halls.rv.childCount > 1 }
        val row = halls.rv.findViewHolderForAdapterPosition(1)!!.itemView
        // Hall list rows add an exhibit count line that home rows lack.
        assertEquals(listOf("陶瓷馆", halls.getString(R.string.hall_place) + ":1F", "共2件展品"), texts(row))
        row.performClick()
        assertEquals("ExhibitsActivity{EXHIBITIONID=2,EXHIBITIONNAME=陶瓷馆}", halls.opened())
    }

    @Test
    fun emptyHallListShowsEmptyChild() = withAnswer("""{"code":200,"msg":"success","data":[]}""") {
        val halls = open<HallActivity>()
        idleUntil { halls.animator.displayedChild == 1 }
    }

    /**
     * Tapping rb_service and idling 100 ms leaves NewsFragment attached for shown.
     */
    private fun notices() = open<MainActivity>().apply { rb_service.performClick(); idleFor(100) }.shown<NewsFragment>()

    @Test
    fun noticesListNewestFirstAndRowOpensItsDetail() {
        val (main, news) = notices()
        // The local server has three notices; the newest comes first.
        idleUntil { news.recyclerView.childCount == 3 }
        assertEquals(0, news.viewAnimator.displayedChild)
        assertEquals(listOf("玉器特展开幕", "2024-05-20"), texts(news.recyclerView.getChildAt(0)))
        news.recyclerView.getChildAt(1).performClick()
        // The detail is built from the intent the row started, so it gets the extras the list
        // really sends.
        val detail = open<MsgWebActivity>(shadowOf(main).nextStartedActivity)
        idleUntil { html(detail) != null }
        // The detail HTML holds the title, then the date, then the content, in that order.
        assertTrue(Regex(">织绣馆讲座</h2>.*>2024-04-15</p><p>每周六下午两点").containsMatchIn(html(detail)!!))
        assertEquals(0, detail.va_web.displayedChild)
    }

    @Test
    fun noticesEmptyErrorAndOfflineStatesThenRefreshRetries() {
        // The notice states map to animator children: an empty list gives 2, an error gives 1 with
        // the server's toast, and offline gives 1 with no idling.
        withAnswer("""{"code":200,"msg":"success","data":[]}""") {
            val (_, news) = notices()
            idleUntil { news.viewAnimator.displayedChild == 2 }
        }
        withAnswer("""{"code":500,"msg":"维护中","data":null}""") {
            val (_, news) = notices()
            idleUntil { news.viewAnimator.displayedChild == 1 && toast() == "维护中" }
        }
        val online = offline()
        val (_, news) = notices()
        assertEquals(1, news.viewAnimator.displayedChild)
        online()
        // After the network is back, the refresh button reloads the list and shows child 0.
        news.btnRefrush.performClick()
        idleUntil { news.viewAnimator.displayedChild == 0 && news.recyclerView.childCount == 3 }
    }

    @Test
    fun noticeDetailErrorsShowRefreshWhichRecoversAndImagesFillWidth() {
        // An unknown id shows error child 1.
        val unknown = msg("999")
        idleUntil { unknown.va_web.displayedChild == 1 }
        withAnswer("""{"code":200,"msg":"","data":{"title":"t","date":"d","content":"<img src=\"a.png\">"}}""") {
            val d = msg("1")
            idleUntil { html(d) != null }
            // width='100%' is put in after the img tag name, which gives two spaces where the
            // source had one.
            assertTrue(html(d)!!.contains("<img  width='100%'"))
        }
        val online = offline()
        // Offline, the detail shows child 1 at once; the refresh button after going online loads
        // the notice.
        val detail = msg("1")
        assertEquals(1, detail.va_web.displayedChild)
        online()
        detail.tap(R.id.btnRefrush)
        idleUntil { html(detail) != null }
        assertTrue(html(detail)!!.contains("青铜器馆重新开放"))
        assertEquals(0, detail.va_web.displayedChild)
    }

    @Test
    fun feedbackSentShowsTitleAndBothControlsFinish() {
        // A new screen is built on each pass, because the previous one is already finishing.
        for (control in listOf(R.id.tv, R.id.ivLeft)) {
            val sent = open<LeaveMessageSuccessActivity>()
            assertEquals(sent.getString(R.string.service_feedback), sent.text(R.id.tvTitle))
            sent.tap(control)
            assertTrue(sent.isFinishing)
        }
    }

    /** No screen of the app holds ZNFragment: a plain host does. */
    private fun serviceGuide(): Pair<FragmentActivity, ZNFragment> {
        val host = open<FragmentActivity>()
        val zn = ZNFragment.newInstance()
        // commitNow attaches the fragment at once, so its views exist; the wait is for the WebView
        // to be added to web_container.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, zn).commitNow()
        idleUntil { host.findViewById<ViewGroup>(R.id.web_container).childCount > 0 }
        return host to zn
    }

    @Test
    fun serviceGuideLoadsMuseumPageAndRowsOpenTheirPages() {
        val (host, zn) = serviceGuide()
        assertEquals(host.getString(R.string.main_guide), host.text(R.id.tvTitle))
        // The museum page URL carries language=1 from setUp.
        assertEquals(BASE_URL_API + "page/museum?language=1", shadowOf(zn.mWebView).lastLoadedUrl)
        for ((row, path) in listOf(R.id.tvZN1 to "tour_guide", R.id.tvZN2 to "gzdl", R.id.tvZN3 to "traffic_info", R.id.tvZN4 to "lxwm")) {
            host.tap(row)
            // Each row opens HomeWebActivity with its own text as title and a URL of the base, its
            // path, "_content/1?p=a" and the language.
            assertEquals("HomeWebActivity{TITLE=${host.text(row)},URL=$BASE_URL_API${path}_content/1?p=a&language=1}", host.opened())
        }
    }

    @Test
    fun pageBridgeDialsNavigatesAndFinishes() {
        val (host, zn) = serviceGuide()
        // The page reaches the app through the object registered under the name "android".
        val js = shadowOf(zn.mWebView).getJavascriptInterface("android") as AndroidInterface
        js.callPhone2("123")
        // A short idle runs what the call posted, so the dial intent has started before it is
        // read.
        idleFor(10)
        assertEquals("${Intent.ACTION_DIAL} null tel:123", host.opened())
        js.startLocation()
        idleFor(10)
        // With no map app installed, startLocation only shows a toast.
        assertEquals(host.getString(R.string.uninstalled_app), toast())
        // A package whose applicationInfo carries the same name is reported as installed by the
        // package manager.
        fun install(pkg: String) = shadowOf(host.packageManager).installPackage(
            PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        fun choose(i: Int): Pair<List<String>, String> {
            js.startLocation()
            idleFor(10)
            // The chooser is the latest dialog, and the first child of its content is the ListView
            // of map apps.
            val list = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
            val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
            // Tapping entry i starts the map app listed there.
            list.performItemClick(null, i, i.toLong())
            return items to host.opened()
        }
        install(MapUtil.BAIDU_PACKAGE)
        val (one, baidu) = choose(0)
        // One installed package gives one entry; once both are installed, the second one installed
        // is listed first.
        assertEquals(listOf(host.getString(R.string.use_baidu)), one)
        assertTrue(baidu.startsWith("${Intent.ACTION_VIEW} ${MapUtil.BAIDU_PACKAGE} baidumap://map/direction?destination=name:"))
        install(MapUtil.GAODE_PACKAGE)
        val (both, gaode) = choose(0)
        assertEquals(listOf(host.getString(R.string.use_gaode), host.getString(R.string.use_baidu)), both)
        assertTrue(gaode.startsWith("${Intent.ACTION_VIEW} ${MapUtil.GAODE_PACKAGE} amapuri://route/plan/?dlat="))
        // finish from the page closes the host activity.
        js.finish()
        idleFor(10)
        assertTrue(host.isFinishing)
    }
}
