/*
 * Robolectric tests of LeaveMessageActivity against the stub server. They check that a text
 * feedback is sent and the button then becomes a back button, and that blank text is refused
 * without sending. They also check that a large camera photo is compressed before upload, that a
 * small gallery image is uploaded as picked, and that cancelled choices change nothing. Each test
 * builds a fresh screen with open(). setUp must run first, so that RxJava's computation timers
 * follow the manual clock and the camera's FileProvider uses the current test's storage. The
 * picture tests share choose(), which drives the picture dialog, and read the upload result
 * through imageUrl().
 */
package com.calvonex.smart.kz.m.ui.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.idleUntil
import com.calvonex.smart.kz.m.withAnswer
import com.calvonex.smart.kz.m.ui.ac.LeaveMessageActivity
import com.othershe.nicedialog.BaseNiceDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_leave_message.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.TimeUnit

/** The feedback screen, its picture dialog (camera, gallery) and the upload. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    /** Clock of the screen's 2-second double-tap guards. */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        StubServer.ensure()
        // Every computation-scheduler timer now waits on clock, so the screen's time guards lapse
        // only when a test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // FileProvider keeps its roots in a static cache: drop the previous test's storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Granted before the screen is built, so the camera and gallery rows can start their
        // intents in the tests below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = RxJavaPlugins.setComputationSchedulerHandler(null)

    private fun open() = Robolectric.buildActivity(LeaveMessageActivity::class.java).setup().get()

    /** Taps the picture, then the dialog row [id]; the started activity for result, if any. */
    private fun choose(act: LeaveMessageActivity, id: Int): Intent? {
        act.iv.performClick()
        ShadowLooper.idleMainLooper()
        // single() fails the test unless exactly one BaseNiceDialog fragment is showing.
        act.supportFragmentManager.fragments.filterIsInstance<BaseNiceDialog>().single().view!!.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
        // Lets the 2-second guard lapse, so a later choose() in the same test can open the dialog
        // again; the cancel test calls it three times.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        assertTrue(act.supportFragmentManager.fragments.none { it is BaseNiceDialog })
        // Null when the row started no activity, as with the cancel row.
        return shadowOf(act).nextStartedActivityForResult?.intent
    }

    /**
     * img_url is private, so it is read by reflection; the tests poll it until it is no longer
     * empty.
     */
    private fun imageUrl(act: LeaveMessageActivity) =
        LeaveMessageActivity::class.java.getDeclaredField("img_url").apply { isAccessible = true }.get(act) as String

    private fun noise(side: Int): Bitmap {
        // A fixed seed gives the same pixels on each run, and the alpha byte is forced to 0xff so
        // every pixel is opaque; random pixels compress poorly, so an 800-pixel square JPEG lands
        // above 100 KB and a 100-pixel PNG below it.
        val r = Random(7)
        return Bitmap.createBitmap(IntArray(side * side) { r.nextInt() or (0xff shl 24) }, side, side, Bitmap.Config.ARGB_8888)
    }

    /**
     * Counts the compressed copies in the cache dir, which shows whether compression ran.
     */
    private fun lubanFiles(act: Activity) = act.cacheDir.list()!!.filter { it.startsWith("luban") }

    @Test
    fun feedbackIsSavedThenButtonGoesBack() {
        val act = open()
        // This text is 25 characters long, which the counter shows as "25/200".
        act.etContent.setText("Hall 2 audio is too quiet")
        assertEquals("25/200", act.tvCount.text.toString())
        act.etPhone.setText("13800000000")
        act.btnSend.performClick()
        // Waits for the server's answer; the form is only made invisible, and the same button now
        // reads as a back button.
        idleUntil { act.feck_sucess.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, act.feck_content.visibility)
        assertEquals(act.getString(R.string.service_back), act.btnSend.text.toString())
        // A second click on the same button finishes the screen instead of sending again.
        act.btnSend.performClick()
        assertTrue(act.isFinishing)
    }

    @Test
    fun blankContentToastsHintAndSendsNothing() {
        val act = open()
        act.etContent.setText("   ")
        act.btnSend.performClick()
        // Real time plus idling gives a request, had one been sent, the chance to come back before
        // the toasts are counted.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        // A sent blank would come back refused by the server as a second toast.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(act.getString(R.string.feedback_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, act.feck_sucess.visibility)
    }

    @Test
    fun cameraPhotoIsCompressedPreviewedAndUploaded() {
        val act = open()
        val before = act.iv.drawable
        val shot = choose(act, R.id.takePhoto)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The camera is told to write to this FileProvider Uri, whose authority is the take_photo
        // string.
        val uri = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(act.getString(R.string.take_photo), uri.authority)
        assertEquals("/pictures/photo.jpg", uri.path)
        // The camera app writes its photo where the Uri points (external-path "pictures" = Pictures/).
        val photo = File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg")
        photo.outputStream().use { noise(800).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // Above 100 KB, so this photo is meant to go through compression, unlike the gallery image
        // in the next test.
        assertTrue(photo.length() > 100 * 1024)
        // The camera result carries no data; the screen has to read the file behind the Uri it
        // handed out.
        shadowOf(act).receiveResult(shot, Activity.RESULT_OK, null)
        idleUntil { imageUrl(act).isNotEmpty() }
        // Exactly one compressed copy is expected, it must be smaller than the photo, and the
        // bytes served at the uploaded address must be the copy's, not the original's.
        val zipped = File(act.cacheDir, lubanFiles(act).single())
        assertTrue(zipped.length() < photo.length())
        assertArrayEquals(zipped.readBytes(), URL(imageUrl(act)).readBytes())
        // The preview is the compressed photo (Glide scales it down to the view).
        idleUntil { act.iv.drawable !== before && ((act.iv.drawable as? BitmapDrawable)?.bitmap?.width ?: 0) > 0 }
        // The feedback carries the uploaded photo's address.
        act.etContent.setText("Label missing")
        // The stub server replies with this success body, and the bodies it receives are collected
        // in sent.
        withAnswer("""{"code":200,"msg":"","data":{}}""") { sent ->
            act.btnSend.performClick()
            idleUntil { act.feck_sucess.visibility == View.VISIBLE }
            // The decoded form body must end with the img parameter carrying the upload address.
            assertTrue(URLDecoder.decode(sent.single(), "UTF-8").endsWith("&img=" + imageUrl(act)))
        }
    }

    @Test
    fun smallGalleryImageIsUploadedWithoutRecompressing() {
        val act = open()
        val pick = choose(act, R.id.gallery)!!
        assertEquals(Intent.ACTION_PICK, pick.action)
        val small = File(act.filesDir, "small.png")
        small.outputStream().use { noise(100).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(small.length() < 100 * 1024)
        // The gallery answers with the image as a file Uri in the intent's data.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(small)))
        idleUntil { imageUrl(act).isNotEmpty() }
        assertArrayEquals(small.readBytes(), URL(imageUrl(act)).readBytes())
        // No luban file, so the image under 100 KB was uploaded unchanged.
        assertEquals(emptyList<String>(), lubanFiles(act))
    }

    @Test
    fun cancelledDialogCameraAndPickDoNothing() {
        val act = open()
        assertNull(choose(act, R.id.cancel))
        // Camera and gallery are each started and then answered with RESULT_CANCELED.
        shadowOf(act).receiveResult(choose(act, R.id.takePhoto)!!, Activity.RESULT_CANCELED, null)
        shadowOf(act).receiveResult(choose(act, R.id.gallery)!!, Activity.RESULT_CANCELED, null)
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        // After the three cancels nothing was uploaded, no toast appeared, and nothing was
        // compressed.
        assertEquals("", imageUrl(act))
        assertNull(ShadowToast.getLatestToast())
        assertEquals(emptyList<String>(), lubanFiles(act))
    }
}
