/*
 * Collects a feedback message, an optional phone number and one optional picture, then submits
 * them. A picture comes either from the camera, which writes to a fixed file under the public
 * Pictures directory, or from a Matisse gallery pick. Both arrive in onActivityResult, are
 * compressed by Luban into the cache directory, previewed in the image view and uploaded at once.
 * The upload's result string is kept in img_url, which the send button passes to feedbackSave, so
 * a picture goes with the feedback only if its upload finished before sending. On success the form
 * is hidden and the send button is rebound to close the screen.
 */
package com.calvonex.smart.kz.m.ui.ac

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.base.BaseActivity
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.calvonex.smart.kz.m.repository.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding2.view.RxView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_leave_message.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.toast
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 用户反馈Activity
 */
class LeaveMessageActivity : BaseActivity(), TextWatcher {

    /**
     * Stays empty until an image upload succeeds; a later successful upload replaces it.
     */
    private var img_url = ""

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(s: Editable?) {//edittext字符数发生变化
        // The counter shows the current length over 200, e.g. 37 characters gives "37/200";
        // nothing here stops input beyond 200.
        tvCount.text = etContent.text.length.toString() + "/200"
    }

    private val DIR_TAKE_PHOTO = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES //获取拍照后图片存放的路径
    private val RC_TAKE_PHOTO = 101
    private lateinit var mPhotoUri: Uri           //保存拍照照片的原图本地Uri
    /**
     * Assigned in createImageFile before the camera is launched, and read back when the camera
     * result arrives.
     */
    private lateinit var mPhotoPath: String       //拍照照片的原图的绝对路径
    private val PHOTO_FILE_NAME = "photo.jpg" //拍照照片的文件名称
    private val REQUEST_CODE_CHOOSE = 100  //设置请求码

    override fun initData() {
        // An alpha of 0 makes the status bar fully transparent, so the layout draws behind it.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        ivLeft.setOnClickListener { finish() }
        tvTitle.text = resources.getString(R.string.service_feedback)
        //选择图片，更换图片
        RxView.clicks(iv)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // throttleFirst drops further taps within two seconds, so repeated taps open
                    // only one picker dialog.
                    NiceDialog.init()
                            .setLayoutId(R.layout.layout_select_take_picture)
                            .setConvertListener(object : ViewConvertListener() {
                                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                    holder.getView<TextView>(R.id.takePhoto).setOnClickListener {
                                        //拍照
                                        askPermission(Manifest.permission.CAMERA) {
                                            // takePhoto runs only after the camera permission is
                                            // granted.
                                            takePhoto()
                                        }
                                        // The dialog closes right after the permission request,
                                        // without waiting for its answer.
                                        dialog.dismiss()
                                    }
                                    holder.getView<TextView>(R.id.gallery).setOnClickListener {
                                        //上传本机照片
                                        askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) {
                                            album()
                                        }
                                        dialog.dismiss()
                                    }
                                    holder.getView<TextView>(R.id.cancel).setOnClickListener {
                                        dialog.dismiss()
                                    }
                                }
                            })
                            .setDimAmount(0.3f)
                            .setShowBottom(true)
                            .show(supportFragmentManager)
                }
        //addTextChangedListener:对edittext的每个字符进行监听
        etContent.addTextChangedListener(this)
        //发送
        RxView.clicks(btnSend)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Blank or whitespace-only text shows the field's hint as a toast and stops;
                    // the phone number is sent as typed, even when empty.
                    if (etContent.text.isNullOrBlank()) {
                        toast(etContent.hint.toString())//Kotlin 的扩展方法
                        return@subscribe
                    }
                    val consulContent = etContent.text.toString()
                    val phoneNumb = etPhone.text.toString()
                    // img_url is read at the moment of sending, so an upload still in flight is
                    // not included.
                    feedbackSave(consulContent, phoneNumb)
                }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {//字符被改变前
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {//字符已经被改变
    }

    //选择图片
    fun album() {
        // Only one JPEG or PNG can be picked, so the loop in onActivityResult gets at most one
        // path from here.
        Matisse.from(this@LeaveMessageActivity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))                //选择图片格式
                .capture(true)                                              //允许拍照
                .captureStrategy(CaptureStrategy(true, this.getString(R.string.take_photo)))    //设置拍照功能
                .countable(true)                                            //true:选中后显示数字;false:选中后显示对号
                .maxSelectable(1)                                          //可选择图片的最大数量
                .gridExpectedSize(256)    //网格预期的显示大小
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)  //强制设置方向
                .thumbnailScale(0.85f)                                      //缩略图比例
                .imageEngine(PicassoEngine())                                //使用的图片加载引擎：Picasso
                .forResult(REQUEST_CODE_CHOOSE)
    }

    //拍照
    fun takePhoto() {
        // The same file name is reused each time, so each capture replaces the previous photo.
        val photoFile = createImageFile()
        mPhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, this.getString(R.string.take_photo), photoFile)
        } else {
            Uri.fromFile(photoFile)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With EXTRA_OUTPUT the camera writes the full image to mPhotoUri instead of returning it
        // in the result Intent, which is why onActivityResult reads mPhotoPath rather than data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }

    private fun createImageFile(): File {
        val file = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)    //实例化文件图片
        // Creates any missing parent directories before the file is touched.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // An existing file is deleted, otherwise an empty one is created; either way the camera is
        // pointed at this path.
        if (file.exists()) {
            file.delete()
        } else {
            file.createNewFile()
        }
        mPhotoPath = file.absolutePath  //保存文件图片的真实路径
        return file
    }

    /**
     * 拍照选择图片后回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes fall through with nothing done.
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            //相机按钮后的回调
            imgZip(File(mPhotoPath))
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            //选择图片按钮后的回调
            val list = Matisse.obtainPathResult(data)  //选中的图片创建imgFileList
            list.forEach {
                imgZip(File(it))
            }
        }
    }

    /**
     * 图片压缩
     */
    private fun imgZip(f: File) {

        // Images of 100 KB or less are not compressed (ignoreBy is in KB); output files go to the
        // app's cache directory.
        Luban.with(this)
                .load(f)
                .ignoreBy(100)
                .setTargetDir(cacheDir.absolutePath)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // 压缩开始前调用
                    }

                    // The preview is shown before the upload starts, so it stays visible even if
                    // the upload fails.
                    override fun onSuccess(file: File) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        Glide.with(this@LeaveMessageActivity).load(file.absoluteFile).into(iv)
                        uploadPhoto(file)
                    }

                    override fun onError(e: Throwable) {
                        // 当压缩过程出现问题时调用
                        toast(e.message ?: e.toString())
                    }
                })
                .launch()
    }

    /**
     * 上传图片/获取可用的图片路径
     */
    private fun uploadPhoto(photo: File) {
        // The whole compressed file becomes the request body, labelled multipart/form-data.
        val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        val back = object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                // The server's result string for the uploaded image is stored here and sent with
                // the feedback.
                img_url = t
            }

            override fun onError(code: Int, errorMsg: String) {
                // Errors whose message begins with "网络" get the localized no-network text; any
                // other message is shown unchanged.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }
        HttpManager.feedbackImg(HttpSubscriber(back, lifecycle), body)
    }

    /**
     * 提交反馈内容
     */
    private fun feedbackSave(content: String, phone: String) {
        // The uploaded image's address goes with the feedback ("" when none was attached).
        val back = object : OnResultCallBack<Any> {
            override fun onSuccess(t: Any) {
                // INVISIBLE keeps the form's space in the layout while the success view is shown
                // in its place.
                feck_content.setVisibility(View.INVISIBLE)
                feck_sucess.setVisibility(View.VISIBLE)
                findViewById<Button>(R.id.btnSend).text = getString(R.string.service_back)
                // This replaces the click listener that RxView.clicks installed in initData, so
                // later taps only close the screen and never resend.
                btnSend.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
            }

            override fun onError(code: Int, errorMsg: String) {
                // Same error mapping as the image upload.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }
        HttpManager.feedbackSave(HttpSubscriber(back, lifecycle), content, phone, img_url)
    }

    /**
     * Supplies the layout that the base activity inflates for this screen.
     */
    override fun getLayoutId() = R.layout.activity_leave_message
}
