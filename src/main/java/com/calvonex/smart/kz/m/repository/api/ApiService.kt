/*
 * Declares the app's HTTP endpoints as a Retrofit interface, so each method describes one request
 * and Retrofit generates the implementation. Each call returns an RxJava Observable of
 * ApiResponse, typed by the payload that endpoint yields: a single bean, a list, an Int, a String
 * or Any. Paths are relative and are resolved against whatever base URL the Retrofit instance is
 * built with. Most content calls pass a language integer. Calls tied to a signed-in user pass
 * api_token, either as a query parameter or as a form field. List calls for browsing history,
 * favourites and notices page through results with skip and take.
 */
package com.calvonex.smart.kz.m.repository.api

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
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    /**
     * 首页信息
     */
    @GET("index")
    fun home():Observable<ApiResponse<HomeBean>>

    /**
     * 专题列表
     */
    @GET("exhibition_list")
    fun exhibitionList(@Query("language")language:Int):Observable<ApiResponse<List<ThemeBean>>>

    /**
     * 专题下展品
     */
    @GET("exhibit_list_by_exhibition")
    fun exhibitList(@Query("language")language:Int, @Query("exhibition_id")exhibition_id:Int
                    ,@Query("is_jp")is_jp:Int): Observable<ApiResponse<List<ExhibitBean>>>

    /**
     * 展品搜索
     */
    @GET("exhibit_search")
    fun exhibitSearch(@Query("language")language:Int, @Query("keyword")keyword:String): Observable<ApiResponse<List<ExhibitBean>>>

    /**
     * 展品信息
     */
    @GET("exhibit_info")
    fun exhibitInfo(@Query("language")language:Int,@Query("exhibit_id")exhibit_id:Int,@Query("api_token")api_token:String): Observable<ApiResponse<Exhibit>>

    /**
     * 展品点赞
     */
    @GET("do_like")
    fun doLike(@Query("exhibit_id")exhibit_id:Int,@Query("type")type:Int,@Query("api_token")api_token:String): Observable<ApiResponse<Int>>

    /**
     * 楼层地图
     */
    @GET("map_list")
    fun mapList(@Query("language")language:Int,@Query("floor_id")floor_id:Int): Observable<ApiResponse<List<MapInfo>>>

    /**
     * 楼层地图详情
     */
    @GET("map_info")
    fun mapFloorInfo(@Query("language")language:Int,@Query("floor_id")floor_id:Int): Observable<ApiResponse<FloorMap>>

    /**
     * 楼层地图路径信息
     */
    @GET("road_list")
    fun mapRoadList(@Query("language")language:Int,@Query("map_id")map_id:Int): Observable<ApiResponse<List<MapRoad>>>

    /**
     * 楼层地图服务设施
     */
    @GET("map_service_point")
    fun mapServicePoint(@Query("map_id")map_id:Int): Observable<ApiResponse<List<MapService>>>

    /**
     * 楼层地图服务设施详情-展品点
     */
    @GET("map_exhibit_for_app")
    fun reqExhibitsMapId(@Query("language")language:Int,@Query("map_id")map_id:Int): Observable<ApiResponse<List<ExhibitPOI>>>

    /**
     * 用户是否有未读公告
     */
    @GET("is_newnotice")
    fun isNewNotice(@Query("api_token")api_token:String): Observable<ApiResponse<Int>>


    /**
     *公告列表
     */
    @GET("article_list")
    fun sysNoticeList(@Query("skip")skip:Int,@Query("take")take:Int): Observable<ApiResponse<List<Message>>>

    /**
     *我的浏览
     */
    @GET("my_looked")
    fun myLooked(@Query("api_token")api_token:String,@Query("language")language:Int,@Query("skip")skip:Int,@Query("take")take:Int): Observable<ApiResponse<List<MyFootPrint>>>

    /**
     * 我的收藏
     */
    @GET("my_collection")
    fun myCollection(@Query("api_token")api_token:String,@Query("language")language:Int,@Query("skip")skip:Int,@Query("take")take:Int): Observable<ApiResponse<List<Collect>>>

    /**
     * 展品浏览
     */
    @GET("visit_exhibit")
    fun visitExhibit(@Query("exhibit_id")exhibit_id:Int,@Query("api_token")api_token:String): Observable<ApiResponse<Int>>

    /**
     * 文章详情
     */
    @GET("article_detail")
    fun getMsgInfo(@Query("article_id")article_id:String): Observable<ApiResponse<MessageInfo>>

    /**
     * 反馈图片
     */
    @Multipart
    @POST("feedback/feedback_img")
    fun feedbackImg(@Query("language")language: Int,@Part("feedback\"; filename=\"feedback.png")feedback:RequestBody):Observable<ApiResponse<String>>

    /**
     * 保存反馈
     */
    @FormUrlEncoded
    @POST("feedback/feedback_save")
    fun feedbackSave(@Field("language")language: Int,@Field("content")content:String,@Field("phone")phone:String,@Field("img")img:String):Observable<ApiResponse<Any>>

    /**
     * 问卷问题
     */
    @GET("question/question_list")
    fun questionQuestionList(@Query("language")language: Int):Observable<ApiResponse<List<Question>>>

    /**
     * 博物馆介绍
     */
    @GET("museum/info")
    fun museumIntroduction():Observable<ApiResponse<MuseumInfo>>

    /**
     * 参观指南
     */
    @GET("museum/guide")
    fun getGuideInfo():Observable<ApiResponse<GuideBean>>

    /*************************    用户系统    ****************************/

    /**
     * 用户登陆
     */
    @FormUrlEncoded
    @POST("users/login")
    fun usersLogin(@Field("email")email:String, @Field("password")password:String): Observable<ApiResponse<UserBean>>

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("users/register")
    fun register(@Field("email")email:String,
                        @Field("password")password:String,
                        @Field("password_confirmation")password_confirmation:String): Observable<ApiResponse<UserBean>>

    /**
     * 获取用户信息
     */
    @GET("users/info")
    fun reqUserInfo(@Query("api_token")api_token:String): Observable<ApiResponse<UserBean>>

    /**
     * 发送手机验证码
     */
    @FormUrlEncoded
    @POST("send_sms")
    fun sendSms(@Field("phoneOremail")phoneOremail: String, @Field("type")type: Int): Observable<ApiResponse<UserBean>>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("users/phone")
    fun usersPhone(@Field("api_token")api_token:String, @Field("phone")phone:String): Observable<ApiResponse<String>>

    /**
     * 首次登录获取用户信息，为用户生成账号信息
     */
    @FormUrlEncoded
    @POST("users/register_bind")
    fun login(@Field("openid")openid:String, @Field("b_from")b_from:String?, @Field("b_nickname")b_nickname:String, @Field("b_avatar")b_avatar:String): Observable<ApiResponse<UserBean>>

    /**
     * 用户登陆绑定
     */
    @FormUrlEncoded
    @POST("users/login_bind")
    fun usersLoginBind(@Field("openid")openid:String, @Field("b_from")b_from:String): Observable<ApiResponse<UserBean>>

    /**
     * 修改用户头像
     */
    @Multipart
    @POST("users/avatar")
    fun modifyAvatar(@Query("api_token")api_token:String,@Part("avatar\"; filename=\"avatar.png")avatar:RequestBody):Observable<ApiResponse<String>>

    /**
     * 修改用户昵称
     */
    @FormUrlEncoded
    @POST("users/nickname")
    fun modifyNickname(@Field("api_token")api_token:String,@Field("nickname")nickname: String): Observable<ApiResponse<String>>

    /**
     * 邮箱验证
     */
    @GET("send_email")
    fun sendEmail(@Query("email")email: String): Observable<ApiResponse<Any>>
}
