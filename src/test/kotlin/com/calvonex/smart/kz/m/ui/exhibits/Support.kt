package com.calvonex.smart.kz.m.ui.exhibits

import android.app.Activity
import android.os.Looper
import android.telephony.TelephonyManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.base.BASE_URL_API
import com.calvonex.smart.kz.m.util.SP
import com.calvonex.smart.kz.m.util.UserConfig
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID

/**
 * Stub server up, English data, every audio URL a 10 s track in ShadowMediaPlayer, and 1 ms frames:
 * a pending layout holds the player's messages until the next frame, which would shift the ticks.
 */
abstract class PlayerScreens {
    @Before fun up() {
        StubServer.ensure()
        SP.language = 2
        UserConfig.isLogin = false
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1))
    }

    @After fun down() {
        HDExoPlayer.release()
        UserConfig.isLogin = false
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 20))

    /** A seek bar value within 6 of [expected] (the 500 ms ticks start a few ms after the tap). */
    fun near(expected: Int, actual: Int) = assertTrue("$actual not near $expected", actual in expected - 6..expected + 6)

    /** The row view at [i], laid out as on a 480x2000 screen. */
    fun row(rv: RecyclerView, i: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /** Registers a new user and logs the app in with its token. */
    fun login(): String {
        val c = URL(BASE_URL_API + "users/register").openConnection() as HttpURLConnection
        val mail = "u" + UUID.randomUUID().toString().take(12) + "@test.org"
        c.doOutput = true
        c.outputStream.use { it.write("email=$mail&password=secret1&password_confirmation=secret1".toByteArray()) }
        val token = Regex("\"api_token\": *\"(\\w+)\"").find(c.inputStream.reader().readText())!!.groupValues[1]
        UserConfig.api_token = token
        UserConfig.isLogin = true
        return token
    }

    /** Closes [c]'s screen, starts a track, then that screen's phone rings: whether the track plays on. */
    fun playsOnThroughRingAfterClosing(c: ActivityController<out Activity>): Boolean {
        val phone = shadowOf(c.get().getSystemService(TelephonyManager::class.java))
        c.pause().stop().destroy()
        HDExoPlayer.prepare(MusicTrack(1, "t", BASE_URL_API + "audio/1.mp3", R.drawable.def_placeholder, true), true)
        idleFor(100)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        return HDExoPlayer.isPlaying()
    }

    /** The exhibit ids the server recorded as visited by [token]'s user. */
    fun visited(token: String): String = URL(BASE_URL_API + "my_looked?language=2&skip=0&take=50&api_token=$token").readText()
}
