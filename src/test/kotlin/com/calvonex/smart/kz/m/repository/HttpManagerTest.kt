/*
 * Exercises HttpManager against the local server, with results delivered the way screens get them.
 * call wraps an OnResultCallBack in an HttpSubscriber tied to a Lifecycle, starts the request and
 * idles the main looper until one of the callbacks sets done. ok also asserts that no error
 * message came and unwraps the data. newUser registers a fresh account and stores its token in
 * UserConfig, so calls that need a token act as that user. setUp selects language 2 before each
 * test.
 */
package com.calvonex.smart.kz.m.repository

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.bean.Collect
import com.calvonex.smart.kz.m.bean.MyFootPrint
import com.calvonex.smart.kz.m.bean.Question
import com.calvonex.smart.kz.m.bean.UserBean
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.kz.m.util.SP
import com.calvonex.smart.kz.m.util.UserConfig
import java.net.URL
import java.util.UUID
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** HttpManager's calls against the stand-in server, and the HttpSubscriber rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    /**
     * Holds whichever callback fired; code and msg stay 0 and null on success, and done is what
     * idleUntil waits for.
     */
    private class Outcome<T> { var data: T? = null; var code = 0; var msg: String? = null; var done = false }

    private fun resumed(): LifecycleRegistry {
        // lateinit lets the owner lambda return the registry it is passed to, so the registry is
        // its own owner's lifecycle.
        lateinit var registry: LifecycleRegistry
        registry = LifecycleRegistry(LifecycleOwner { registry })
        // One ON_RESUME event moves the registry to RESUMED, so the subscriber sees a live
        // lifecycle.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        return registry
    }

    /** Starts a call as a screen does (HttpSubscriber(callback, lifecycle)) and idles until it answers. */
    private fun <T> call(lifecycle: Lifecycle = resumed(), wait: Boolean = true, start: (HttpSubscriber<T>) -> Unit): Outcome<T> {
        val out = Outcome<T>()
        start(HttpSubscriber(object : OnResultCallBack<T> {
            override fun onSuccess(t: T) { out.data = t; out.done = true }
            override fun onError(code: Int, errorMsg: String) { out.code = code; out.msg = errorMsg; out.done = true }
        }, lifecycle))
        // With wait false the Outcome is returned at once, so the caller can later check that
        // nothing arrived.
        if (wait) idleUntil { out.done }
        return out
    }

    private fun <T> ok(start: (HttpSubscriber<T>) -> Unit): T =
        call(start = start).let { assertEquals(null, it.msg); it.data!! }

    private fun png() = RequestBody.create(MediaType.parse("multipart/form-data"), byteArrayOf(-119, 80, 78, 71, 1, 2, 3))

    private fun newUser(): UserBean {
        // A random 12-character part gives a new address on every run, so registering never meets
        // an existing account on a server that keeps running.
        val email = "t${UUID.randomUUID().toString().take(12)}@test.org"
        return ok<UserBean> { HttpManager.register(it, email, "secret1", "secret1") }.also { UserConfig.api_token = it.api_token }
    }

    @Before
    fun setUp() {
        StubServer.ensure()
        SP.language = 2
    }

    @Test
    fun accountRegisterLoginProfileAndThirdPartyBind() {
        val email = "a${UUID.randomUUID().toString().take(12)}@test.org"
        val reg = ok<UserBean> { HttpManager.register(it, email, "secret1", "secret1") }
        assertEquals(email, reg.username)
        val login = ok<UserBean> { HttpManager.usersLogin(it, email, "secret1") }
        assertEquals(reg.uid, login.uid)
        // Every login issues a new token, which then replaces the one from registration.
        assertNotEquals(reg.api_token, login.api_token)
        UserConfig.api_token = login.api_token
        assertEquals("Lin", ok<String> { HttpManager.modifyNickname(it, "Lin") })
        assertEquals("13800138000", ok<String> { HttpManager.usersPhone(it, "13800138000") })
        val avatar = ok<String> { HttpManager.modifyAvatar(it, png()) }
        assertEquals(UserBean(reg.uid, email, "13800138000", "Lin", avatar, login.api_token),
            ok<UserBean> { HttpManager.reqUserInfo(it) })
        assertEquals(email, ok<Any> { HttpManager.sendEmail(it, email) })
        // Third-party sign-in: the first call makes the account, the second finds it again.
        val openId = UUID.randomUUID().toString()
        val bound = ok<UserBean> { HttpManager.login(it, openId, "wechat", "Wei", "http://x/a.png") }
        assertEquals("Wei", bound.nickname)
        // Signing in again with the same open id gives back the same uid, which differs from the
        // account registered by email.
        assertEquals(bound.uid, ok<UserBean> { HttpManager.login(it, openId, "wechat", "Wei", "http://x/a.png") }.uid)
        assertNotEquals(reg.uid, bound.uid)
        // A normal (not debuggable) build writes no password, email or token to the log.
        assertTrue(ShadowLog.getLogsForTag("HttpManager").none { "secret1" in it.msg || email in it.msg || login.api_token in it.msg })
    }

    @Test
    fun likeCountsOnePerUserAndTogglesOff() {
        newUser()
        // doLike returns the like count after the toggle: a second user's like raises it by one
        // and a second call by the same user takes it back, for example 5, then 6, then 5.
        val first = ok<Int> { HttpManager.doLike(it, 6, 2) }
        newUser()
        assertEquals(first + 1, ok<Int> { HttpManager.doLike(it, 6, 2) })
        assertEquals(first, ok<Int> { HttpManager.doLike(it, 6, 2) })
    }

    @Test
    fun visitsBecomeFootprintsAndLikesBecomeCollections() {
        newUser()
        // Exhibit 2 is visited twice and exhibit 3 once, yet the day lists two exhibits, so repeat
        // visits count once.
        assertTrue(ok<Int> { HttpManager.visitExhibit(it, 2) } >= 1)
        ok<Int> { HttpManager.visitExhibit(it, 3) }
        ok<Int> { HttpManager.visitExhibit(it, 2) }
        // single() fails if the visits fall into more than one day group.
        val day = ok<List<MyFootPrint>> { HttpManager.myLooked(it) }.single()
        assertEquals(listOf("Bronze Chime Bells", "Gold-inlaid Bronze Pot").sorted(), day.list.map { it.exhibit_name }.sorted())
        assertEquals(2, day.exhibit_count)
        // Visits alone add nothing to the collection; liking exhibit 4 does.
        assertTrue(ok<List<Collect>> { HttpManager.myCollection(it) }.isEmpty())
        ok<Int> { HttpManager.doLike(it, 4, 1) }
        assertEquals(listOf(4 to "Blue-and-white Vase"),
            ok<List<Collect>> { HttpManager.myCollection(it) }.map { it.exhibit_id to it.exhibit_name })
    }

    @Test
    fun questionListComesInTheChosenLanguage() {
        val list = ok<List<Question>> { HttpManager.questionQuestionList(it) }
        // The titles are the English ones because setUp sets language 2.
        assertEquals(1, list[0].question_id)
        assertEquals(listOf("Visit satisfaction", "Audio guide"), list.take(2).map { it.title })
        assertEquals("How satisfied are you with your visit?", list[0].description)
    }

    @Test
    fun feedbackImageIsStoredAndMessageSaved() {
        val url = ok<String> { HttpManager.feedbackImg(it, png()) }
        // The returned URL serves back exactly the bytes that were uploaded.
        assertEquals(listOf<Byte>(-119, 80, 78, 71, 1, 2, 3), URL(url).readBytes().toList())
        // Only the shape of the save answer is checked: it arrives as a map.
        assertTrue(ok<Any> { HttpManager.feedbackSave(it, "Too dark in hall 2", "13800138000", url) } is Map<*, *>)
    }

    @Test
    fun newNoticeFlagIsSetOnceForAUser() {
        newUser()
        // The first check returns 1 and clears the flag, so the second returns 0.
        assertEquals(1, ok<Int> { HttpManager.isNewNotice(it) })
        assertEquals(0, ok<Int> { HttpManager.isNewNotice(it) })
    }

    @Test
    fun serverRefusalReachesOnErrorAsCodeAndMessage() {
        val email = newUser().username
        // A refusal reaches onError with the server's code and message; data stays null.
        call<UserBean> { HttpManager.usersLogin(it, email, "wrong-pass") }.run {
            assertEquals(401 to "wrong email or password", code to msg)
        }
        call<Int> { HttpManager.doLike(it, 9999, 1) }.run { assertEquals(404 to "exhibit not found", code to msg) }
        // An unknown token is refused with code 401 and its own message.
        UserConfig.api_token = "no-such-token"
        call<List<Collect>> { HttpManager.myCollection(it) }.run {
            assertEquals(401 to "invalid api_token, please log in", code to msg)
        }
    }

    @Test
    fun unreachableServerGivesNetworkMessage() {
        // A dead proxy (nothing listens on port 9) makes every new connection of HttpManager's client fail;
        // the kept-alive ones to the server are closed first.
        val keys = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
        val saved = keys.map { System.getProperty(it) }
        listOf("127.0.0.1", "9", "").zip(keys).forEach { (v, k) -> System.setProperty(k, v) }
        try {
            (HttpManager.javaClass.getDeclaredField("okHttpClient").apply { isAccessible = true }
                .get(HttpManager) as OkHttpClient).connectionPool().evictAll()
            val out = call<List<Question>> { HttpManager.questionQuestionList(it) }
            // Only the message prefix is compared; the first argument prints the whole message if
            // the check fails.
            assertTrue(out.msg, out.msg!!.startsWith("网络"))
            assertEquals(null, out.data)
        } finally {
            // Each property is restored, or cleared if it was unset, so later tests in the same
            // JVM connect directly.
            keys.zip(saved).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
        }
    }

    @Test
    fun noCallbackAfterTheLifecycleIsDestroyed() {
        val screen = resumed()
        val gone = call<List<Question>>(screen, wait = false) { HttpManager.questionQuestionList(it) }
        // Destroying the lifecycle falls between the two calls: one starts while it is resumed,
        // the other after it is destroyed.
        screen.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        val late = call<List<Question>>(screen, wait = false) { HttpManager.questionQuestionList(it) }
        // A call on a live screen answers; by then the others would have answered too.
        ok<List<Question>> { HttpManager.questionQuestionList(it) }
        // The sleep and one idle deliver anything the earlier calls posted; neither callback may
        // have run.
        Thread.sleep(300)
        idleUntil { true }
        assertFalse(gone.done)
        assertFalse(late.done)
    }
}
