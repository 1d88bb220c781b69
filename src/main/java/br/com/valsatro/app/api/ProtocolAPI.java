/*
 * Declares every endpoint of the Retrofit 1 API, and ClientAPI.createProtocol turns it into two
 * shared proxies that differ only in their ErrorHandler. Each path starts with "/" and is appended
 * to getBaseUrl(), which never ends in "/", so "/users/me" becomes <base>/users/me. Bodies and
 * typed answers go through Gson with the date pattern "yyyy-MM-dd HH:mm:ss", and that pattern is
 * how the Date fields of the restore and sync models are read and written. Answers typed
 * LinkedTreeMap are untyped JSON objects, and Gson stores every number in them as a Double.
 */
package br.com.valsatro.app.api;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.valsatro.app.api.RxApi.model.JessicaTipEntity;
import br.com.valsatro.app.api.model.DiaryObject;
import br.com.valsatro.app.api.model.ExerciseLogApi;
import br.com.valsatro.app.api.model.FoodApi;
import br.com.valsatro.app.api.model.FoodLogApi;
import br.com.valsatro.app.api.model.ListApi;
import br.com.valsatro.app.api.model.MealLogApi;
import br.com.valsatro.app.api.model.ProfileApi;
import br.com.valsatro.app.api.model.WaterLogApi;
import br.com.valsatro.app.api.model.WeightLogApi;
import br.com.valsatro.app.model.Meeting;
import br.com.valsatro.app.mvp.presentation.menu_more.model.EncryptedCallBody;
import br.com.valsatro.app.mvp.presentation.menu_more.model.EncryptedResponseBody;
import br.com.valsatro.app.mvp.presentation.menu_more.model.PageGson;
import com.google.gson.internal.LinkedTreeMap;
import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The app's REST API (Retrofit 1), reached through ClientAPI. Methods with a Callback run
 * asynchronously; the others block and are called off the main thread. The empty String bodies
 * that some callers pass are sent as the JSON "".
 */
public interface ProtocolAPI {

    // Account

    @GET("/users/check_email")
    void checkEmail(@Query("email") String email, Callback<LinkedTreeMap> callback);

    /**
     * Form-encoded, so Retrofit 1 leaves a field out of the body when its value is null.
     */
    @FormUrlEncoded
    @POST("/users/login")
    void login(@Field("email") String email, @Field("password") String password, Callback<ProfileApi> callback);

    /**
     * Each element of optins becomes its own optins field, so [1, 3] is sent as optins=1&optins=3;
     * a null document or mobile is left out of the form.
     */
    @FormUrlEncoded
    @POST("/users")
    void register(@Field("email") String email, @Field("password") String password, @Field("name") String name,
                  @Field("optins") ArrayList<Integer> optins, @Field("document") String document,
                  @Field("mobile") String mobile, Callback<ProfileApi> callback);

    /**
     * Callback<Response> gets the raw answer without conversion. BufferingClient has already
     * buffered its body into a TypedByteArray, so ClientAPI.responseToString can read it here and
     * in the other Response endpoints.
     */
    @FormUrlEncoded
    @POST("/users/reset_password")
    void resetPassword(@Field("email") String email, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/users/facebook")
    void loginFacebook(@Field("access_token") String accessToken, Callback<ProfileApi> callback);

    /**
     * Same path as the blocking getProfile used by the restore; this is the asynchronous form.
     */
    @GET("/users/me")
    void getUserInfo(Callback<ProfileApi> callback);

    @FormUrlEncoded
    @POST("/users/me/push_token")
    void setToken(@Field("type") String type, @Field("token") String token, Callback<LinkedTreeMap> callback);

    @POST("/users/encrypted_email")
    void getEncryptedEmail(@Body EncryptedCallBody body, Callback<EncryptedResponseBody> callback);

    /**
     * Gson writes a raw Map body as one JSON object with the map's keys, and the same holds for
     * every Map body below.
     */
    @POST("/feedback")
    void userFeedback(@Body Map body, Callback<Response> callback);

    @GET("/questions")
    void getQuestions(Callback<LinkedTreeMap> callback);

    @POST("/questions/answers")
    void sendAnswers(@Body Map body, Callback<Response> callback);

    // Diet and nutrition

    @GET("/users/me/nutrition")
    void getUserNutriData(Callback<DiaryObject> callback);

    @PUT("/users/me/diet_amount")
    void setDietAmount(@Body Map params, Callback<LinkedTreeMap> callback);

    @POST("/users/me/diet")
    void generateNewDiet(@Body Map params, Callback<LinkedTreeMap> callback);

    /**
     * Blocking and with no throws clause: through getProtocol, a failed call ends in an unchecked
     * RetrofitError thrown to the caller.
     */
    @GET("/users/me/diet")
    LinkedTreeMap getDiet();

    @GET("/foods/{id}/tip")
    void jessicaInfoFood(@Path("id") String foodId, Callback<JessicaTipEntity> callback);

    @DELETE("/foods/{id}")
    void deleteMyFood(@Path("id") int id, Callback<LinkedTreeMap> callback);

    @POST("/suggestions/day/{date}/change_meal")
    void suggestionChangeMeal(@Path("date") String date, @Body Map params, Callback<LinkedTreeMap> callback);

    @POST("/google_fit")
    void sendGoogleFitData(@Body Map data, Callback<Response> callback);

    @GET("/subscription/plans")
    void getSubscribePlans(Callback<LinkedTreeMap> callback);

    // Models sent up by ModelSyncApi

    @POST("/{route}")
    void postModel(@Path("route") String route, @Body Object body, Callback<LinkedTreeMap> callback);

    /**
     * The body is declared as Object, so Gson writes it by its runtime class; a FoodLogApi, for
     * instance, goes out with id, app_id, food_id, measure_id, amount, meal and date. Route
     * "food_logs" with id 12 gives PUT <base>/food_logs/12.
     */
    @PUT("/{route}/{id}")
    void putModel(@Path("route") String route, @Path("id") int id, @Body Object body, Callback<LinkedTreeMap> callback);

    // Restore (through ClientAPI.getProtocolUpThrows)

    @GET("/restore/pages")
    LinkedTreeMap getUsersRestorePages() throws SocketTimeoutException;

    /**
     * The restore calls declare SocketTimeoutException because the ErrorHandler of
     * getProtocolUpThrows returns that checked cause. A Java proxy that threw it without the
     * throws clause would wrap it in UndeclaredThrowableException. Through getProtocol, the same
     * calls fail with RetrofitError instead.
     */
    @GET("/users/me")
    ProfileApi getProfile() throws SocketTimeoutException;

    /**
     * One page per call, and ListApi.totalPages tells how many pages to ask for. Dates are read
     * with the converter's pattern, and the clone methods of the log models then pass them through
     * utcEquivalentDate.
     */
    @GET("/restore/weight_logs")
    ListApi<WeightLogApi> getWeightLogs(@Query("page") int page) throws SocketTimeoutException;

    @GET("/restore/foods")
    ListApi<FoodApi> getFoods(@Query("page") int page) throws SocketTimeoutException;

    @GET("/restore/water_logs")
    ListApi<WaterLogApi> getWaterLogs(@Query("page") int page) throws SocketTimeoutException;

    @GET("/restore/exercise_logs")
    ListApi<ExerciseLogApi> getExerciseLogs(@Query("page") int page) throws SocketTimeoutException;

    /**
     * FoodLogApi.clone looks up food and measure among the stored rows, so a food log cloned
     * before its food and measure are stored keeps a null food or measure.
     */
    @GET("/restore/food_logs")
    ListApi<FoodLogApi> getFoodLogs(@Query("page") int page) throws SocketTimeoutException;

    @GET("/restore/meal_logs")
    ListApi<MealLogApi> getMealLogs(@Query("page") int page) throws SocketTimeoutException;

    // Feed

    @GET("/feed")
    LinkedTreeMap getNewFeedCards(@Query("filter") String filter, @Query("sort") String sort, @Query("min") int min,
                                  @Query("max") int max, @Query("period") String period, @Query("answers") String answerIds);

    /**
     * A null filter, sort or period is left out of the query; time, page, min and max are
     * primitives and are always sent, 0 included.
     */
    @GET("/feed/old")
    LinkedTreeMap getOldFeedCards(@Query("t") long time, @Query("p") int page, @Query("filter") String filter,
                                  @Query("sort") String sort, @Query("min") int min, @Query("max") int max,
                                  @Query("period") String period);

    @GET("/feed/{hash}")
    void getFeedDetails(@Path("hash") String feedHash, Callback<LinkedTreeMap> callback);

    @POST("/feed/{hash}/like")
    void likeFeedItem(@Path("hash") String feedHash, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/feed/{hash}/unlike")
    void unlikeFeedItem(@Path("hash") String feedHash, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/feed/{hash}/report")
    void reportAbuse(@Path("hash") String feedHash, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/feed/{hash}/comments")
    void insertComment(@Path("hash") String feedHash, @Body Map comment, Callback<LinkedTreeMap> callback);

    @DELETE("/feed/{hash}/comments/{id}")
    void deleteComment(@Path("hash") String feedHash, @Path("id") String commentId, Callback<LinkedTreeMap> callback);

    @POST("/alerts/{id}/answer")
    void answerAlert(@Path("id") int id, @Body Map answer, Callback<LinkedTreeMap> callback);

    // Profiles

    @GET("/profile/{id}")
    void getProfileFromId(@Path("id") int id, @Query("t") long time, @Query("p") int page, Callback<LinkedTreeMap> callback);

    @POST("/profile/{id}/follow")
    void followProfile(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/profile/{id}/unfollow")
    void unfollowProfile(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/profile/mass_follow")
    void massFollow(@Body Map data, Callback<LinkedTreeMap> callback);

    // Groups

    @POST("/groups")
    void createGroup(@Body Map group, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/join")
    void joinGroup(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/leave")
    void leaveGroup(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/mute")
    void muteGroup(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/unmute")
    void unmuteGroup(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/read")
    void notifyRead(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/comments")
    void commentGroup(@Path("id") int id, @Body Map comment, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/meals")
    void sendMeal(@Path("id") int id, @Body Map meal, Callback<LinkedTreeMap> callback);

    @POST("/groups/{id}/images")
    void sendPendingImage(@Path("id") int id, @Body String empty, Callback<LinkedTreeMap> callback);

    /**
     * Two path values fill the URL: id 5 and imageId 9 give PUT <base>/groups/5/images/9.
     */
    @PUT("/groups/{id}/images/{image}")
    void confirmSendImage(@Path("id") int id, @Path("image") int imageId, @Body Map image, Callback<LinkedTreeMap> callback);

    @DELETE("/groups/messages/{id}")
    void deleteMessage(@Path("id") int id, Callback<LinkedTreeMap> callback);

    // Meetings

    @GET("/meetings")
    void getMeetings(@Query("limit") long limit, Callback<List<Meeting>> callback);

    /**
     * Paging by id: lastId here and firstId in getPreviousMeetings both go out as the query
     * parameter id, next to limit.
     */
    @GET("/meetings/next")
    void getNextMeetings(@Query("id") long lastId, @Query("limit") long limit, Callback<List<Meeting>> callback);

    @GET("/meetings/previous")
    void getPreviousMeetings(@Query("id") long firstId, @Query("limit") long limit, Callback<List<Meeting>> callback);

    @GET("/meetings/{id}")
    void getMeeting(@Path("id") long id, Callback<Meeting> callback);

    /**
     * This POST is declared without a body; it still goes through because BufferingClient adds an
     * empty one before OkHttp sees the request.
     */
    @POST("/meetings/{id}/watch")
    void watchMeeting(@Path("id") long id, Callback<Void> callback);

    @POST("/pages")
    void postPage(@Body PageGson page, Callback<Void> callback);
}
