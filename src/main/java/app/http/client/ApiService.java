/*
 * Declares the app backend's HTTP endpoints for Retrofit, which builds the implementation from the
 * annotations. Each method's path is resolved against the base URL of the Retrofit instance. Each
 * argument becomes a query parameter (@Query, @QueryMap) or a form-encoded body field (@Field,
 * @FieldMap), in the order the parameters are declared. Apart from refreshToken, every method
 * returns an RxJava 2 Observable of HttpResponse around a model type, so a call adapter for that
 * Observable must be registered. refreshToken instead returns a plain Call<String>: it can be run
 * with execute() or enqueue(), and each Call instance runs only once unless cloned. Most calls
 * after login carry the userId and token pair as separate arguments.
 */
package app.http.client;

import io.reactivex.Observable;

import com.fennevex.valreto.http.HttpResponse;
import com.fennevex.valreto.model.AssessListBean;
import com.fennevex.valreto.model.CharDetailBean;
import com.fennevex.valreto.model.CharListBean;
import com.fennevex.valreto.model.ClassJoinBean;
import com.fennevex.valreto.model.ClassroomAuthorityInfo;
import com.fennevex.valreto.model.ClassroomInfo;
import com.fennevex.valreto.model.ClassroomListBean;
import com.fennevex.valreto.model.CourseBeanList;
import com.fennevex.valreto.model.CourseDetailBean;
import com.fennevex.valreto.model.CourseFrequencyBean;
import com.fennevex.valreto.model.CustomServiceBean;
import com.fennevex.valreto.model.EditClassroomBean;
import com.fennevex.valreto.model.GradeListBean;
import com.fennevex.valreto.model.HomeWorkListBean;
import com.fennevex.valreto.model.HomeworkDetailBean;
import com.fennevex.valreto.model.LearnWordsBean;
import com.fennevex.valreto.model.LearningCourseBean;
import com.fennevex.valreto.model.LoginBean;
import com.fennevex.valreto.model.MembersInfo;
import com.fennevex.valreto.model.PasswordBean;
import com.fennevex.valreto.model.PenBindBean;
import com.fennevex.valreto.model.PenListBean;
import com.fennevex.valreto.model.RtcInfoBean;
import com.fennevex.valreto.model.StandardListBean;
import com.fennevex.valreto.model.StudyReportBean;
import com.fennevex.valreto.model.StudyReportRecordListBean;
import com.fennevex.valreto.model.TeacherPhoneBean;
import com.fennevex.valreto.model.TextListBean;
import com.fennevex.valreto.model.UnderstandBean;
import com.fennevex.valreto.model.UnitListBean;
import com.fennevex.valreto.model.UserInfoBean;
import com.fennevex.valreto.model.VersionBean;
import com.fennevex.valreto.model.WeChatCodeBean;
import com.fennevex.valreto.room.bean.UserEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 应用后端的 Retrofit 接口定义
 */
public interface ApiService {

    // ==================== 用户认证与基础接口 ====================

    @GET("user/getLoginPasswd/")
    Observable<HttpResponse<PasswordBean>> getLoginPasswd(@Query("userId") String userId);

    @FormUrlEncoded
    @POST("user/updateLoginPasswd/")
    Observable<HttpResponse<Object>> updateLoginPasswd(@Field("userId") String userId,
                                                              @Field("passwd") String password,
                                                              @Field("phone") String phone);

    /**
     * courseId is a primitive int, so unlike the string fields it is always sent, as decimal text;
     * passing 0 sends "0" and never omits the field. The response is the same UserEntity type that
     * loginThird and loginByPhone return.
     */
    @FormUrlEncoded
    @POST("user/thrid/bindPhone/")
    Observable<HttpResponse<UserEntity>> bindThirdPhone(@Field("thirdKey") String thirdKey,
                                                               @Field("thirdType") String thirdType,
                                                               @Field("courseId") int courseId,
                                                               @Field("phone") String phone);

    /**
     * Takes the same thirdKey, thirdType and courseId fields as bindThirdPhone but without a
     * phone, on a different path. Both calls yield UserEntity.
     */
    @FormUrlEncoded
    @POST("user/thrid/login/")
    Observable<HttpResponse<UserEntity>> loginThird(@Field("thirdKey") String thirdKey,
                                                           @Field("thirdType") String thirdType,
                                                           @Field("courseId") int courseId);

    /**
     * Sends phone and password as form fields in the request body, not in the URL. A null password
     * is dropped from the body by Retrofit rather than raising an error here.
     */
    @FormUrlEncoded
    @POST("user/common/login/")
    Observable<HttpResponse<UserEntity>> loginByPhone(@Field("phone") String phone,
                                                             @Field("passwd") String password);

    /**
     * Both credentials go into the URL's query string, URL-encoded by Retrofit. A null argument is
     * left out of the URL entirely.
     */
    @GET("account/user/get/")
    Observable<HttpResponse<UserInfoBean>> getUserInfo(@Query("userId") String userId,
                                                              @Query("token") String token);

    /**
     * Uses the same userId and token query pair as getUserInfo. The response is parsed into
     * CustomServiceBean.
     */
    @GET("user/custom/message/")
    Observable<HttpResponse<CustomServiceBean>> getCustomService(@Query("userId") String userId,
                                                                        @Query("token") String token);

    // ==================== 课程相关接口 ====================

    @GET("account/current/learning/")
    Observable<HttpResponse<LearningCourseBean>> getCurrentLearning(@Query("userId") String userId,
                                                                            @Query("token") String token);

    /**
     * Paging parameters are appended after the credentials in declaration order. For example, page
     * 2 and pageSize 20 give "?userId=u&token=t&page=2&pageSize=20". Nothing here fixes whether
     * the first page is numbered 0 or 1.
     */
    @GET("account/course/mylesson/")
    Observable<HttpResponse<CourseBeanList>> getMyCourses(@Query("userId") String userId,
                                                                 @Query("token") String token,
                                                                 @Query("page") int page,
                                                                 @Query("pageSize") int pageSize);

    /**
     * Returns the same CourseBeanList type as getMyCourses, filtered by courseType. courseType is
     * an int, so it is always present in the query string.
     */
    @GET("account/course/query/")
    Observable<HttpResponse<CourseBeanList>> getCourseList(@Query("userId") String userId,
                                                                  @Query("token") String token,
                                                                  @Query("courseType") int courseType,
                                                                  @Query("page") int page,
                                                                  @Query("pageSize") int pageSize);

    /**
     * courseId is a String here, while the login and binding calls take it as an int. On the wire
     * it is text either way, so a caller holding an int must convert it.
     */
    @GET("account/course/introduce/")
    Observable<HttpResponse<CourseDetailBean>> getCourseIntro(@Query("userId") String userId,
                                                                     @Query("token") String token,
                                                                     @Query("courseId") String courseId);

    /**
     * grade is a primitive int, so the parameter is always sent and cannot be omitted by passing
     * null.
     */
    @GET("account/course/understand/")
    Observable<HttpResponse<UnderstandBean>> getUnderstand(@Query("userId") String userId,
                                                                  @Query("token") String token,
                                                                  @Query("grade") int grade);

    /**
     * The named fields are written first, then every entry of data as an extra form field. A null
     * map, or a null key or value in it, makes Retrofit throw IllegalArgumentException when the
     * request is built. A map key that repeats a named field, such as "courseId", sends that field
     * twice.
     */
    @FormUrlEncoded
    @POST("account/course/code/")
    Observable<HttpResponse<Object>> submitCourseCode(@Field("userId") String userId,
                                                             @Field("token") String token,
                                                             @Field("courseId") String courseId,
                                                             @FieldMap Map<String, String> data);

    /**
     * Parsed into CourseFrequencyBean for one course. getTimetable returns the same type without a
     * courseId.
     */
    @GET("account/course/frequency/")
    Observable<HttpResponse<CourseFrequencyBean>> getCourseFrequency(@Query("userId") String userId,
                                                                            @Query("token") String token,
                                                                            @Query("courseId") String courseId);

    // ==================== 单元与课文接口 ====================

    @GET("account/unit/query/")
    Observable<HttpResponse<UnitListBean>> getUnitList(@Query("userId") String userId,
                                                              @Query("token") String token,
                                                              @Query("courseId") String courseId);

    /**
     * type is an int and is always sent. Because courseId and unitId are Strings, a null for
     * either removes that filter from the URL instead of failing.
     */
    @GET("account/text/query/")
    Observable<HttpResponse<TextListBean>> getTextList(@Query("userId") String userId,
                                                              @Query("token") String token,
                                                              @Query("courseId") String courseId,
                                                              @Query("unitId") String unitId,
                                                              @Query("type") int type);

    /**
     * Pages the list for one text within a course. The response type here is CharListBean, unlike
     * getTextList.
     */
    @GET("account/course/charlist/")
    Observable<HttpResponse<CharListBean>> getCharList(@Query("userId") String userId,
                                                              @Query("token") String token,
                                                              @Query("courseId") String courseId,
                                                              @Query("textId") String textId,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    /**
     * type is a String here, whereas getTextList takes an int type. It is passed through as given,
     * and a null drops it from the query.
     */
    @GET("account/charactor/detail/")
    Observable<HttpResponse<CharDetailBean>> getCharDetail(@Query("userId") String userId,
                                                                  @Query("token") String token,
                                                                  @Query("courseId") String courseId,
                                                                  @Query("charId") String charId,
                                                                  @Query("type") String type);

    // ==================== 课堂相关接口 ====================

    @GET("class/room/list")
    Observable<HttpResponse<ClassroomListBean>> getClassroomList(@Query("userId") String userId,
                                                                          @Query("token") String token,
                                                                          @Query("page") int page,
                                                                          @Query("pageSize") int pageSize);

    /**
     * Reads one classroom by classroomId; the response is ClassroomInfo.
     */
    @GET("learning/getClassroomInfo/")
    Observable<HttpResponse<ClassroomInfo>> getClassroomInfo(@Query("userId") String userId,
                                                                      @Query("token") String token,
                                                                      @Query("classroomId") String classroomId);

    /**
     * Takes exactly the same three fields as exitClassroom, so swapping the two calls still
     * compiles. Only the path tells them apart.
     */
    @FormUrlEncoded
    @POST("learning/closeClassroom/")
    Observable<HttpResponse<Object>> closeClassroom(@Field("userId") String userId,
                                                           @Field("token") String token,
                                                           @Field("classroomId") String classroomId);

    /**
     * Same arguments and HttpResponse<Object> result as closeClassroom, posted to its own path.
     */
    @FormUrlEncoded
    @POST("learning/exitClassroom/")
    Observable<HttpResponse<Object>> exitClassroom(@Field("userId") String userId,
                                                          @Field("token") String token,
                                                          @Field("classroomId") String classroomId);

    /**
     * The four int flags are always sent, as decimal text. Any other classroom settings travel in
     * data, whose entries follow the named fields. A null map, key or value throws at request
     * build time. A key that repeats a named field sends both values.
     */
    @FormUrlEncoded
    @POST("learning/editClassroom/")
    Observable<HttpResponse<EditClassroomBean>> editClassroom(@Field("userId") String userId,
                                                                     @Field("token") String token,
                                                                     @Field("classroomOperate") int classroomOperate,
                                                                     @Field("type") int type,
                                                                     @Field("enableStudentSpeak") int enableStudentSpeak,
                                                                     @Field("enableParentMonitor") int enableParentMonitor,
                                                                     @FieldMap Map<String, String> data);

    /**
     * classroomPassword is sent as a form field; a null password is omitted, not sent empty. The
     * response is ClassJoinBean.
     */
    @FormUrlEncoded
    @POST("learning/joinClassroom/")
    Observable<HttpResponse<ClassJoinBean>> joinClassroom(@Field("userId") String userId,
                                                                 @Field("token") String token,
                                                                 @Field("classroomId") String classroomId,
                                                                 @Field("classroomPassword") String classroomPassword);

    /**
     * Reads the member list of one classroom, identified by classroomId.
     */
    @GET("learning/getMembers/")
    Observable<HttpResponse<MembersInfo>> getMembers(@Query("userId") String userId,
                                                            @Query("token") String token,
                                                            @Query("classroomId") String classroomId);

    /**
     * Reads classroom-wide authority settings. Its write counterpart is setClassroomAuthority.
     */
    @GET("learning/getClassroomGlobalauthority/")
    Observable<HttpResponse<ClassroomAuthorityInfo>> getClassroomAuthority(@Query("userId") String userId,
                                                                                  @Query("token") String token,
                                                                                  @Query("classroomId") String classroomId);

    /**
     * Sets one classroom-wide authority. authorityType and authorityValue are ints that are always
     * sent, and this code does not limit their range.
     */
    @FormUrlEncoded
    @POST("learning/setClassroomGlobalauthority/")
    Observable<HttpResponse<Object>> setClassroomAuthority(@Field("userId") String userId,
                                                                  @Field("token") String token,
                                                                  @Field("classroomId") String classroomId,
                                                                  @Field("authorityType") int authorityType,
                                                                  @Field("authorityValue") int authorityValue);

    /**
     * Uses the same authorityType and authorityValue pair as setClassroomAuthority, with memberId
     * added to target a single member.
     */
    @FormUrlEncoded
    @POST("learning/setMemberAuthority/")
    Observable<HttpResponse<Object>> setMemberAuthority(@Field("userId") String userId,
                                                               @Field("token") String token,
                                                               @Field("classroomId") String classroomId,
                                                               @Field("memberId") String memberId,
                                                               @Field("authorityType") int authorityType,
                                                               @Field("authorityValue") int authorityValue);

    /**
     * The whole body comes from the map; there are no named fields, so the caller must put userId,
     * token and any other keys into it. The parameter is declared as HashMap, so other Map types
     * do not compile. An empty map posts an empty form body.
     */
    @FormUrlEncoded
    @POST("learning/saveClassroomState/")
    Observable<HttpResponse<Object>> saveClassroomState(@FieldMap HashMap<String, String> data);

    /**
     * Built like saveClassroomState: the body is entirely the HashMap's entries. The response is
     * parsed into RtcInfoBean.
     */
    @FormUrlEncoded
    @POST("learning/getRTCToken/")
    Observable<HttpResponse<RtcInfoBean>> getRtcToken(@FieldMap HashMap<String, String> data);

    /**
     * memberId names the member looked up; userId and token are the session's own.
     */
    @GET("learning/getMemberDetail/")
    Observable<HttpResponse<Object>> getMemberDetail(@Query("userId") String userId,
                                                     @Query("token") String token,
                                                     @Query("memberId") String memberId);

    // ==================== 书本内容接口 ====================

    @GET("account/homework/detail/")
    Observable<HttpResponse<HomeworkDetailBean>> getBookHomeworkDetail(@Query("userId") String userId,
                                                                              @Query("token") String token,
                                                                              @Query("bookId") String bookId,
                                                                              @Query("pageId") String pageId,
                                                                              @Query("patternId") String patternId);

    /**
     * page is a String here, unlike the int page used by the paged lists. It is sent as given, and
     * null drops it.
     */
    @GET("account/learn/Page/")
    Observable<HttpResponse<LearnWordsBean>> getLearnPage(@Query("userId") String userId,
                                                                 @Query("token") String token,
                                                                 @Query("page") String page);

    /**
     * Has no named parameters, so every query parameter, including any credentials, comes from
     * options. A null map, or a null key or value, makes Retrofit throw IllegalArgumentException.
     */
    @GET("account/standardWord/query/")
    Observable<HttpResponse<StandardListBean>> getStandardWords(@QueryMap Map<String, String> options);

    /**
     * The search text goes out under the key "word". Retrofit percent-encodes it as UTF-8, so
     * Chinese characters reach the server intact. Entries in data are appended after pageSize, and
     * a map key equal to a named parameter repeats it in the URL.
     */
    @GET("account/course/wordquery/")
    Observable<HttpResponse<TextListBean>> searchWords(@Query("userId") String userId,
                                                              @Query("token") String token,
                                                              @Query("word") String searchString,
                                                              @Query("page") int pageIndex,
                                                              @Query("pageSize") int pageSize,
                                                              @QueryMap Map<String, String> data);

    // ==================== 作业相关接口 ====================

    @GET("homework/homework/detail/")
    Observable<HttpResponse<HomeworkDetailBean>> getHomeworkDetail(@Query("userId") String userId,
                                                                         @Query("token") String token,
                                                                         @Query("charId") String charId);

    /**
     * hwType is a String, so null drops that filter. The options entries follow the paging
     * parameters in the query string.
     */
    @GET("homework/index/get/")
    Observable<HttpResponse<HomeWorkListBean>> getHomeworkList(@Query("userId") String userId,
                                                                      @Query("token") String token,
                                                                      @Query("hwType") String hwType,
                                                                      @Query("page") int pageIndex,
                                                                      @Query("pageSize") int pageSize,
                                                                      @QueryMap Map<String, String> options);

    /**
     * Apart from the two credentials, all submitted content is in data. Its entries must be
     * non-null, or building the request throws.
     */
    @FormUrlEncoded
    @POST("homework/homework/commit/")
    Observable<HttpResponse<Object>> commitHomework(@Field("userId") String userId,
                                                           @Field("token") String token,
                                                           @FieldMap Map<String, String> data);

    /**
     * isAdd is an int and is always sent. This code gives no meaning to its values beyond passing
     * them through.
     */
    @FormUrlEncoded
    @POST("homework/index/praise/")
    Observable<HttpResponse<Object>> praiseHomework(@Field("userId") String userId,
                                                           @Field("token") String token,
                                                           @Field("homeworkId") String homeworkId,
                                                           @Field("isAdd") int isAdd);

    // ==================== 钢笔相关接口 ====================

    @GET("user/penlist/query/")
    Observable<HttpResponse<PenListBean>> getPenList(@Query("userId") String userId,
                                                            @Query("token") String token,
                                                            @Query("page") int page,
                                                            @Query("pageSize") int pageSize);

    /**
     * Looks up a pen by macId, passed in the query string. A null macId removes the parameter.
     */
    @GET("user/pen/query/")
    Observable<HttpResponse<PenBindBean>> getPenBind(@Query("userId") String userId,
                                                            @Query("token") String token,
                                                            @Query("macId") String macId);

    /**
     * type is an int and is always sent. penId identifies the pen and is omitted from the body if
     * null.
     */
    @FormUrlEncoded
    @POST("user/pen/update/")
    Observable<HttpResponse<Object>> updatePen(@Field("userId") String userId,
                                                      @Field("token") String token,
                                                      @Field("penId") String penId,
                                                      @Field("type") int type);

    // ==================== 测评相关接口 ====================

    @GET("homework/assesHomework/query/")
    Observable<HttpResponse<AssessListBean>> getAssessList(@Query("userId") String userId,
                                                                  @Query("token") String token,
                                                                  @Query("name") String name,
                                                                  @Query("page") int page,
                                                                  @Query("pageSize") int pageSize,
                                                                  @QueryMap Map<String, String> data);

    /**
     * The request is form-encoded, not multipart, so picUrl is sent only as a text field and no
     * file content is carried.
     */
    @FormUrlEncoded
    @POST("homework/assesHomework/commit/")
    Observable<HttpResponse<Object>> commitAssess(@Field("userId") String userId,
                                                         @Field("token") String token,
                                                         @Field("name") String name,
                                                         @Field("phone") String phone,
                                                         @Field("picUrl") String picUrl);

    // ==================== 课程安排接口 ====================

    @FormUrlEncoded
    @POST("account/schedule/set/")
    Observable<HttpResponse<Object>> setSchedule(@Field("userId") String userId,
                                                         @Field("token") String token,
                                                         @Field("courseId") String courseId,
                                                         @Field("weeks") String weeks,
                                                         @Field("startTime") String startTime,
                                                         @Field("endTime") String endTime);

    /**
     * Returns the same CourseFrequencyBean as getCourseFrequency but is keyed only by the user,
     * with no courseId.
     */
    @GET("account/timetable/query/")
    Observable<HttpResponse<CourseFrequencyBean>> getTimetable(@Query("userId") String userId,
                                                                            @Query("token") String token);

    /**
     * Sends the same weeks, startTime and endTime fields as setSchedule, without courseId. The
     * strings are sent as given, with no format checked here.
     */
    @FormUrlEncoded
    @POST("account/timetable/update/")
    Observable<HttpResponse<Object>> updateTimetable(@Field("userId") String userId,
                                                            @Field("token") String token,
                                                            @Field("weeks") String weeks,
                                                            @Field("startTime") String startTime,
                                                            @Field("endTime") String endTime);

    // ==================== 统计相关接口 ====================

    @GET("statistic/homework/query/")
    Observable<HttpResponse<StudyReportRecordListBean>> getHomeworkStats(@Query("userId") String userId,
                                                                                @Query("token") String token,
                                                                                @Query("startTime") String startTime,
                                                                                @Query("endTime") String endTime,
                                                                                @Query("page") int page,
                                                                                @Query("pageSize") int pageSize);

    /**
     * The time bounds are plain strings passed as given, so their format must match what the
     * server expects. Unlike getHomeworkStats, this call is not paged.
     */
    @GET("statistic/study/report/")
    Observable<HttpResponse<StudyReportBean>> getStudyReport(@Query("userId") String userId,
                                                                    @Query("token") String token,
                                                                    @Query("startTime") String startTime,
                                                                    @Query("endTime") String endTime);

    // ==================== 年级、教师与版本接口 ====================

    @GET("account/gradelist/get/")
    Observable<HttpResponse<GradeListBean>> getGradeList(@Query("userId") String userId,
                                                                @Query("token") String token);

    /**
     * Takes only the credential pair; the response is TeacherPhoneBean.
     */
    @GET("account/teacher/phone/")
    Observable<HttpResponse<TeacherPhoneBean>> getTeacherPhone(@Query("userId") String userId,
                                                                         @Query("token") String token);

    /**
     * name is an extra query parameter, and a null value omits it. The response is WeChatCodeBean.
     */
    @GET("account/shareCode/get/")
    Observable<HttpResponse<WeChatCodeBean>> getShareCode(@Query("userId") String userId,
                                                                 @Query("token") String token,
                                                                 @Query("name") String name);

    /**
     * Takes no userId or token: the query holds only appVersion and type.
     */
    @GET("account/version/update/")
    Observable<HttpResponse<VersionBean>> getVersionUpdate(@Query("appVersion") String appVersion,
                                                                  @Query("type") String type);

    // ==================== 其他接口 ====================

    @FormUrlEncoded
    @POST("account/user/refreshToken/")
    Call<String> refreshToken(@Field("userId") String userId, @Field("refreshToken") String refreshToken);

    /**
     * Posts the credential pair as form fields; the response is HttpResponse<Object>.
     */
    @FormUrlEncoded
    @POST("account/user/logout/")
    Observable<HttpResponse<Object>> logout(@Field("userId") String userId, @Field("token") String token);

    @FormUrlEncoded
    @POST("account/user/login/")
    Observable<HttpResponse<LoginBean>> loginWithProfile(@Field("userId") String userId,
                                                                @Field("phone") String phone,
                                                                @Field("name") String name,
                                                                @Field("headUrl") String headUrl);

    /**
     * Sends only userId and phone to the shared login path. It returns the same LoginBean as
     * loginWithProfile.
     */
    @FormUrlEncoded
    @POST("account/user/login/")
    Observable<HttpResponse<LoginBean>> loginUser(@Field("userId") String userId,
                                                         @Field("phone") String phone);

    /**
     * Only the credentials are named; the profile fields to change come from data. A null map, key
     * or value throws at request build time.
     */
    @FormUrlEncoded
    @POST("account/user/editUserInfo/")
    Observable<HttpResponse<Object>> editUserInfo(@Field("userId") String userId,
                                                         @Field("token") String token,
                                                         @FieldMap Map<String, String> data);

    /**
     * Returns TextListBean, the same type as getTextList and searchWords. The entries in data are
     * appended after the paging parameters.
     */
    @GET("user/course/study/")
    Observable<HttpResponse<TextListBean>> getCourseStudy(@Query("userId") String userId,
                                                                 @Query("token") String token,
                                                                 @Query("courseId") String courseId,
                                                                 @Query("page") int pageIndex,
                                                                 @Query("pageSize") int pageSize,
                                                                 @QueryMap Map<String, String> data);
}
