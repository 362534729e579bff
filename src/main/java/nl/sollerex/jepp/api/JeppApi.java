/*
 * Declares the HTTP endpoints of the app's server as a Retrofit interface, one method per request,
 * whose implementation JeppApiProvider builds; callers get back a Call to run. Calls made after
 * login take the token as a raw Authorization header value, and auth and refreshToken are the
 * calls that hand out those tokens. List endpoints send a lastUpdate value and receive BaseList
 * replies that carry results, deleteIds and a lastUpdate of their own. Bodies go as JSON through
 * the provider's Gson, as form fields or as multipart parts.
 */
package nl.sollerex.jepp.api;

import com.squareup.okhttp.RequestBody;

import nl.sollerex.jepp.api.response.AuthResponse;
import nl.sollerex.jepp.api.response.BaseList;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.api.response.CategoryResponse;
import nl.sollerex.jepp.api.response.CheckIban;
import nl.sollerex.jepp.api.response.CheckZipCode;
import nl.sollerex.jepp.api.response.RegisterResponse;
import nl.sollerex.jepp.api.response.SubcategoryResponse;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;
import nl.sollerex.jepp.model.User;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface JeppApi {
    @POST("/api/register")
    Call<RegisterResponse> register(@Body User user);

    @GET("/api/iban/{iban}")
    Call<CheckIban> checkIBAN(@Path("iban") String iban);

    @GET("/api/postcode/{zipCode}")
    Call<CheckZipCode> checkZipCode(@Path("zipCode") String zipCode);

    @GET("/api/category")
    Call<CategoryResponse> getCategories();

    @GET("/api/subcategory")
    Call<SubcategoryResponse> getSubcategories();

    /**
     * Form-encoded login; the AuthResponse reply holds both tokens and the profile.
     */
    @FormUrlEncoded
    @POST("/api/auth")
    Call<AuthResponse> auth(@Field("email") String email, @Field("password") String password, @Field("device_name") String deviceId);

    /**
     * Exchanges the refresh token for a new AuthResponse and sends the same device_name field that
     * auth sends.
     */
    @FormUrlEncoded
    @POST("/api/auth/refresh")
    Call<AuthResponse> refreshToken(@Field("token") String refresh, @Field("device_name") String deviceId);

    /**
     * The Authorization value is sent exactly as passed, so any scheme prefix must already be part
     * of the string.
     */
    @GET("/api/job")
    Call<BaseList<Job>> getJobs(@Header("Authorization") String auth, @Query("lastUpdate") long lastUpdate);

    @GET("/api/profile")
    Call<User> getProfile(@Header("Authorization") String auth);

    @GET("/api/job/response")
    Call<BaseList<Reply>> getReplies(@Header("Authorization") String auth, @Query("lastUpdate") long lastUpdate);

    @GET("/api/contact")
    Call<BaseList<User>> getContacts(@Header("Authorization") String auth, @Query("lastUpdate") long lastUpdate);

    /**
     * Returns only contact ids, and unlike the other contact lists it takes no lastUpdate.
     */
    @GET("/api/contact/favorite")
    Call<BaseList<Long>> getFavorites(@Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("/api/contact/{contactId}/rate")
    Call<BaseObject> postRating(@Header("Authorization") String auth, @Path("contactId") long contactId, @Field("rating") int rating);

    /**
     * postPublicJob and postPrivateJob send the same Job body and differ only in path.
     */
    @POST("/api/job/category")
    Call<Job> postPublicJob(@Header("Authorization") String auth, @Body Job job);

    @POST("/api/job/users")
    Call<Job> postPrivateJob(@Header("Authorization") String auth, @Body Job job);

    @POST("/api/job/{jobId}/view")
    Call<BaseObject<Reply>> postJobViewed(@Header("Authorization") String auth, @Path("jobId") long jobId);

    @POST("/api/job/{jobId}/response")
    Call<BaseObject<Reply>> postReply(@Header("Authorization") String auth, @Path("jobId") long jobId, @Body Reply reply);

    /**
     * accepted_users is a single form field, so several user ids have to be joined into one string
     * before the call.
     */
    @FormUrlEncoded
    @POST("/api/job/{jobId}/close")
    Call<BaseObject<Job>> closeJob(@Header("Authorization") String auth, @Path("jobId") long jobId, @Field("accepted_users") String user_ids);

    @FormUrlEncoded
    @POST("/api/password/reset")
    Call<BaseList> resetPassword(@Field("email") String email);

    // The part name carries the file name so the server receives it as an uploaded file
    @Multipart
    @POST("/api/profile/logo")
    Call<BaseObject<String>> postImage(@Header("Authorization") String auth, @Part("image\"; filename=\"image.png") RequestBody file);

    @PUT("/api/profile")
    Call<BaseObject<User>> updateProfile(@Header("Authorization") String auth, @Body User user);

    /**
     * The two overloads post one or two photos to the same path; image_count is passed by the
     * caller and is not derived from the number of parts, and each part name embeds a filename the
     * way postImage does.
     */
    @Multipart
    @POST("/api/job/{jobId}/photos")
    Call<BaseList<Job.Photo>> postJobImages(@Header("Authorization") String auth, @Path("jobId") long jobId, @Part("image_count") int size, @Part("image_1\"; filename=\"image1.png") RequestBody part1);

    @Multipart
    @POST("/api/job/{jobId}/photos")
    Call<BaseList<Job.Photo>> postJobImages(@Header("Authorization") String auth, @Path("jobId") long jobId, @Part("image_count") int size, @Part("image_1\"; filename=\"image1.png") RequestBody part1, @Part("image_2\"; filename=\"image2.png") RequestBody part2);

    @FormUrlEncoded
    @POST("/api/gcm")
    Call<BaseObject> postToken(@Header("Authorization") String authToken, @Field("registration_id") String refreshedToken);

    @POST("/api/job/{jobId}/cancel")
    Call<BaseObject<Job>> cancelJob(@Header("Authorization") String auth, @Path("jobId") long jobId);

    /**
     * markFavorite and unmarkFavorite share one path: POST adds the favorite and DELETE removes
     * it; here the id comes before the header.
     */
    @POST("/api/contact/{contactId}/favorite")
    Call<BaseObject> markFavorite(@Path("contactId") long id, @Header("Authorization") String authToken);

    @DELETE("/api/contact/{contactId}/favorite")
    Call<BaseObject> unmarkFavorite(@Path("contactId") long id, @Header("Authorization") String authToken);
}
