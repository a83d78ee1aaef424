/*
 * Builds one OkHttp client and one Retrofit service the first time this object is used, then wraps
 * each server endpoint in a method that runs the request on an RxJava IO thread. The result goes
 * to an Observer that the caller passes in, on the Android main thread. Every public method takes
 * the same path: an ApiService call yields an Observable of ApiResponse, ApiResponseDataFunction
 * maps that to the payload type, and the observer receives the payload or an error. The only
 * shared state is the three instances created in init, while values such as SP.language and
 * UserConfig.api_token are read each time a method runs. Callers own the subscription: the
 * observer gets its Disposable through onSubscribe, and nothing here keeps or disposes it.
 */
package com.calvonex.smart.kz.m.repository

import android.annotation.SuppressLint
import com.google.gson.reflect.TypeToken
import com.calvonex.smart.kz.m.base.BASE_URL_API
import com.calvonex.smart.kz.m.bean.Collect
import com.calvonex.smart.kz.m.bean.Exhibit
import com.calvonex.smart.kz.m.bean.ExhibitBean
import com.calvonex.smart.kz.m.bean.ExhibitPOI
import com.calvonex.smart.kz.m.bean.FloorMap
import com.calvonex.smart.kz.m.bean.GuideBean
import com.calvonex.smart.kz.m.bean.HomeBean
import com.calvonex.smart.kz.m.bean.MapInfo
import com.calvonex.smart.kz.m.bean.MapRoad
import com.calvonex.smart.kz.m.bean.MapService
import com.calvonex.smart.kz.m.bean.Message
import com.calvonex.smart.kz.m.bean.MessageInfo
import com.calvonex.smart.kz.m.bean.MuseumInfo
import com.calvonex.smart.kz.m.bean.MyFootPrint
import com.calvonex.smart.kz.m.bean.Question
import com.calvonex.smart.kz.m.bean.ThemeBean
import com.calvonex.smart.kz.m.bean.UserBean
import com.calvonex.smart.kz.m.repository.api.ApiResponse
import com.calvonex.smart.kz.m.repository.api.ApiService
import com.calvonex.smart.kz.m.repository.cache.RxCache
import com.calvonex.smart.kz.m.repository.cache.stategy.CacheStrategy
import com.calvonex.smart.kz.m.repository.cache.stategy.IObservableStrategy
import com.calvonex.smart.kz.m.repository.convert.GsonConverterFactory
import com.calvonex.smart.kz.m.util.SP
import com.calvonex.smart.kz.m.util.UserConfig
import com.calvonex.smart.kz.m.util.Utils
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * The annotation only silences an Android lint check and has no effect at run time; as a Kotlin
 * object, this is a single instance whose init block runs once, on first access, under JVM
 * class-initialisation locking.
 */
@SuppressLint("StaticFieldLeak")
object HttpManager {

    /**
     * Seconds, used only as the connect timeout; read and write timeouts are not set, so they stay
     * at OkHttp's defaults.
     */
    private val DEFAULT_TIMEOUT = 10L

    /**
     * Built in init from okHttpClient, so it must be assigned after that field; it is kept only to
     * create mApiService.
     */
    private lateinit var mRetrofit: Retrofit
    /**
     * Holds the interceptor chain that every request made through mApiService passes through.
     */
    private lateinit var okHttpClient: OkHttpClient
    /**
     * Created from mRetrofit and used by every public method, so init must finish before any call;
     * being an object, that happens before any method body runs.
     */
    private lateinit var mApiService: ApiService


    /**
     * Reads SP.context to choose the log level, so SP.context must already be usable the first
     * time anything touches HttpManager, or initialisation fails and the object cannot be used.
     */
    init {

        //日志显示级别
        val level = if (Utils.isApkDebugable(SP.context)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        //新建log拦截器
        val loggingInterceptor = HttpLoggingInterceptor(LoggingInterceptorLogger())
        // Interceptors run in the order added, so the logger sees each request before
        // RequestInterceptor changes it and each response after ResponseInterceptor has handled
        // it. Level BODY writes whole URLs, headers and bodies (passwords, emails, api_token
        // values), so only a debuggable build logs; a normal build logs nothing.
        loggingInterceptor.level = level

        //创建okHttpClient
        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(RequestInterceptor)
            .addInterceptor(ResponseInterceptor)
            .build()
        // Gson conversion turns response bodies into the ApiResponse types that ApiService
        // declares, and the RxJava2 adapter lets those methods return Observable; BASE_URL_API is
        // the root that relative paths in ApiService resolve against.
        mRetrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_URL_API)
            .client(okHttpClient)
            .build()
        // Retrofit generates the ApiService implementation here; every endpoint method below calls
        // through this single instance.
        mApiService = mRetrofit.create(ApiService::class.java)
    }

    /**
     * 对结果进行预处理
     */
    private fun <T> toSubscribe(o: Observable<ApiResponse<T>>, s: Observer<T>) {
        // subscribeOn moves the network call onto an IO thread, map unwraps ApiResponse<T> into T,
        // and observeOn delivers onNext, onError and onComplete on the main thread so observers
        // can touch views; unsubscribeOn makes a dispose from the main thread cancel the call on
        // an IO thread. The public methods below repeat this chain inline instead of calling it.
        o.subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<T>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }

    /**
     * 对结果进行预处理
     */
    private inline fun <reified T> toSubscribeWithCache(
        o: Observable<ApiResponse<T>>,
        s: Observer<T>,
        key: String,
        strategy: IObservableStrategy = CacheStrategy.firstRemote()
    ) {

        // The reified T lets TypeToken capture the full generic type at each call site, for
        // example List<ExhibitBean> rather than an erased List, so RxCache can store and reload
        // the value as that type under key. The first map turns the response into something
        // RxCache's transformer accepts, the strategy (remote first by default) chooses between
        // the network and the cache, and the last map extracts T from the cache result before it
        // reaches the main thread.
        o.subscribeOn(Schedulers.io())
            .map(CachedApiResponseDataFunction<T>())
            .compose(
                RxCache.getDefault().transformObservable(key, object : TypeToken<T>() {}.type, strategy)
            )
            .map(CacheResultDataFunction<T>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s)
    }

    /**
     * 注册
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param email 邮箱
     * @param password 密码
     * @param password_confirmation 确认密码
     */
    fun register(
        subscriber: Observer<UserBean>, email: String, password: String, password_confirmation: String
    ) {
        // The three strings are sent as given, with no check here that password matches
        // password_confirmation; any mismatch can only come back from the server as an error.
        mApiService.register(email, password, password_confirmation)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<UserBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 登录
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param email 邮箱
     * @param password 密码
     */
    fun usersLogin(subscriber: Observer<UserBean>, email: String, password: String) {
        // No token is sent, unlike reqUserInfo and the other account calls; the UserBean delivered
        // here is what callers have to work from after login.
        mApiService.usersLogin(email, password)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<UserBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * Fetches the current user's profile, identified only by the token.
     */
    fun reqUserInfo(subscriber: Observer<UserBean>) {
        // UserConfig.api_token is read when this line runs, so a call made before a token is
        // stored sends whatever value it holds at that moment.
        mApiService.reqUserInfo(UserConfig.api_token)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<UserBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 获取第三方登陆
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param openId 用户唯一标识
     * @param from 登录来源
     * @param nickname 昵称
     * @param avatar 头像
     */
    fun login(subscriber: Observer<UserBean>, openId: String, from: String, nickname: String, avatar: String) {
        // Third-party sign-in: all four values are passed straight through, and the result is a
        // UserBean, as with email login.
        mApiService.login(openId, from, nickname, avatar)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<UserBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 修改头像
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param avatar 头像地址
     */
    fun modifyAvatar(
        subscriber: Observer<String>, avatar: RequestBody
    ) {
        // avatar is a ready-built RequestBody, so the caller chooses the media type and content;
        // the String result is whatever payload the server returns for the new avatar.
        mApiService.modifyAvatar(UserConfig.api_token, avatar)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<String>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 修改昵称
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param nickname 昵称
     */
    fun modifyNickname(subscriber: Observer<String>, nickname: String) {
        // Sends the new nickname with the current token and passes the server's String payload on
        // unchanged.
        mApiService.modifyNickname(UserConfig.api_token, nickname)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<String>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 用户手机号
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param phone 手机号
     */
    fun usersPhone(subscriber: Observer<String>, phone: String) {
        // Binds a phone number to the account tied to the current token; no format check is made
        // here.
        mApiService.usersPhone(UserConfig.api_token,phone)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<String>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }


    /**
     * 加载首页
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun home(subscriber: Observer<HomeBean>) {
        // No language or token is sent, so every user gets the same home payload.
        mApiService.home()
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<HomeBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 坐标有变化展品详情
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun reqExhibitsMapId(subscriber: Observer<List<ExhibitPOI>>) {
        // Sends the current language plus a fixed 0 as the second argument, so every call sends
        // that same pair whatever the caller wants.
        mApiService.reqExhibitsMapId(SP.language,0)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<ExhibitPOI>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 地图列表
     */
    fun mapList(subscriber: Observer<List<MapInfo>>) {
        // Also sends a fixed 0 after the language; the list of MapInfo can be empty, and observers
        // should handle that.
        mApiService.mapList(SP.language,0)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<MapInfo>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 展览专题列表
     */
    fun exhibitionList(subscriber: Observer<List<ThemeBean>>) {
        // Only the language is sent; switching SP.language before the call changes the language of
        // the theme list returned.
        mApiService.exhibitionList(SP.language)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<ThemeBean>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 获取展览专题下的展品列表
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param exhibition_id 程首页馆藏精品传0
     * @param is_jp 判断是否是精品 1=>精品
     */
    fun exhibitList(
        subscriber: Observer<List<ExhibitBean>>, exhibition_id: Int, is_jp: Int
    ) {
        // The language is taken from SP at call time, while exhibition_id and is_jp come from the
        // caller as-is, with no check on their range.
        mApiService.exhibitList(SP.language, exhibition_id, is_jp)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<ExhibitBean>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 问题列表
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun questionQuestionList(subscriber: Observer<List<Question>>) {
        // Delivers the question list for the current language on the main thread.
        mApiService.questionQuestionList(SP.language)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<Question>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 上传图片
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param feedback 图片
     */
    fun feedbackImg(
        subscriber: Observer<String>,
        feedback: RequestBody
    ) {
        // Uploads an image body on its own; the String delivered here is what feedbackSave expects
        // as img, so the two calls must run in that order when feedback has a picture.
        mApiService.feedbackImg(SP.language, feedback)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<String>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 提交留言
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param content 留言
     * @param phone 手机号
     * @param img 反馈图片上传后的地址，无图片时为空
     */
    fun feedbackSave(
        subscriber: Observer<Any>,
        content: String,
        phone: String,
        img: String
    ) {
        // Observer<Any> because callers only need success or failure; RxJava 2 rejects null items,
        // so if the mapped payload is null the observer gets onError instead of onNext.
        mApiService.feedbackSave(SP.language, content, phone, img)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Any>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 搜索展品
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param keyword 关键词
     */
    fun exhibitSearch(
        subscriber: Observer<List<ExhibitBean>>,
        keyword: String
    ) {
        // The keyword is sent unmodified, so an empty string reaches the server as an empty
        // search.
        mApiService.exhibitSearch(SP.language, keyword)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<ExhibitBean>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 忘记密码
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param email 邮箱
     */
    fun sendEmail(
        subscriber: Observer<Any>,
        email: String
    ) {
        // Only the email is sent, with no token, because this runs for a user who cannot log in.
        mApiService.sendEmail(email)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Any>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }


    /**
     * 获取展品详情
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param exhibitId 展品id
     */
    fun exhibitInfo(subscriber: Observer<Exhibit>, exhibitId:Int) {
        // The token goes with the exhibit id, so the same exhibit can come back with user-specific
        // fields depending on who is logged in.
        mApiService.exhibitInfo(SP.language, exhibitId,UserConfig.api_token)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Exhibit>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 地图服务点-地图服务点内容
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param map_id 地图id
     */
    fun mapServicePoint(subscriber: Observer<List<MapService>>, map_id: Int) {
        // The only map call here that sends no language, so service-point text is the same for
        // every language setting.
        mApiService.mapServicePoint(map_id)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<MapService>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 路线频道列表-路线频道列表
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param map_id 地图id
     */
    fun mapRoadList(subscriber: Observer<List<MapRoad>>, map_id: Int) {
        // Sends the language with map_id and delivers the list of routes for that map.
        mApiService.mapRoadList(SP.language, map_id)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<MapRoad>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }


    /**
     * 用户点赞
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param exhibit_id 展品id
     * @param type 1传（展品点赞），2(语音点赞)
     */
    fun doLike(subscriber: Observer<Int>, exhibit_id: Int, type: Int) {
        // type selects the exhibit or the audio like, per the doc comment; the Int result is
        // passed on as the server returns it.
        mApiService.doLike(exhibit_id,type,UserConfig.api_token)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Int>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }


    /**
     * 我的收藏
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun myCollection(subscriber: Observer<List<Collect>>) {
        // The page arguments are fixed at 0 and 200, so every call requests the same range, and no
        // method here fetches further pages.
        mApiService.myCollection(UserConfig.api_token, SP.language,0,200)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<Collect>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 我的足迹
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun myLooked(subscriber: Observer<List<MyFootPrint>>) {
        // Uses the same fixed 0 and 200 as myCollection, so both lists are fetched in one request
        // with the same bounds.
        mApiService.myLooked(UserConfig.api_token, SP.language,0,200)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<MyFootPrint>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 消息盒子列表
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun sysNoticeList(subscriber: Observer<List<Message>>) {
        // Sends neither token nor language, with fixed bounds 0 and 1000, so every user receives
        // the same notice list.
        mApiService.sysNoticeList(0,1000)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<List<Message>>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 消息详情
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param article_id 文章id
     */
    fun getMsgInfo(subscriber: Observer<MessageInfo>, article_id: String) {
        // article_id is a String here, unlike the Int ids used elsewhere, and is passed through
        // without conversion.
        mApiService.getMsgInfo(article_id)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<MessageInfo>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 参观展品
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param exhibit_id 展品id
     */
    fun visitExhibit(subscriber: Observer<Int>, exhibit_id: Int) {
        // Records a visit for the user behind the current token; the Int payload is passed to the
        // observer as is.
        mApiService.visitExhibit(exhibit_id,UserConfig.api_token)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Int>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 用户是否有未读公告
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun isNewNotice(subscriber: Observer<Int>) {
        // Asks, with the current token, whether unread notices exist; the Int is delivered as the
        // server sends it.
        mApiService.isNewNotice(UserConfig.api_token)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<Int>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 博物馆介绍
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun museumIntroduction(subscriber: Observer<MuseumInfo>) {
        // Takes no parameters, so the introduction does not depend on SP.language.
        mApiService.museumIntroduction()
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<MuseumInfo>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
    /**
     * 获取导览信息
     *
     * @param subscriber 由调用者传过来的观察者对象
     */
    fun getGuideInfo(subscriber: Observer<GuideBean>) {
        // Like museumIntroduction, this sends no language or token and maps the payload straight
        // to GuideBean.
        mApiService.getGuideInfo()
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<GuideBean>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }

    /**
     * 楼层地图接口
     *
     * @param subscriber 由调用者传过来的观察者对象
     * @param floorId floorId
     */
    fun mapFloorInfo(subscriber: Observer<FloorMap>,floorId:Int) {
        // The language is read from SP each call, so a language change is reflected the next time
        // a floor map is requested.
        mApiService.mapFloorInfo(SP.language,floorId)
            .subscribeOn(Schedulers.io())
            .map(ApiResponseDataFunction<FloorMap>())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
    }
}
