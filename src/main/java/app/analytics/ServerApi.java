/*
 * Static gateway to the backend. The Retrofit ApiService is built once, when the class
 * initializes, and is shared with the fetch tasks and MediaAuthorizer. Most wrappers build request
 * data and enqueue a call, adapting the outcome to a ResultListener through ApiResponseCallback;
 * getProviders instead blocks the caller. init must run before openAuthPage, because the page is
 * launched from the stored context. scheduleRecording and createRecording read currentUser, which
 * only a successful fetchUser sets, so until then both open the auth page instead of sending a
 * request.
 */
package app.analytics;

import retrofit2.Call;

import android.content.Context;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.InitPreferences;
import com.obtera.milefen.common.model.Mvpd;
import com.obtera.milefen.common.model.NavigationPage;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.Recording;
import com.obtera.milefen.common.model.ResolutionInfo;
import com.obtera.milefen.common.model.SeriesRecording;
import com.obtera.milefen.common.model.TimeWatchedReport;
import com.obtera.milefen.common.model.User;
import com.milefen.android.model.AuthTokenResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.mapper.ObjectMapperProvider;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.http.*;

public class ServerApi {

    /**
     * Created by the static initializer below and read directly by the fetch tasks and
     * MediaAuthorizer.
     */
    public static ApiService service;
    /**
     * Null until init runs; openAuthPage launches from it.
     */
    public static Context appContext;
    /**
     * Null until fetchUser succeeds; the recording methods check it before sending.
     */
    public static User currentUser;

    static {
        // The class initializer needs ApiClient.apiRetrofit to be set already.
        service = ApiClient.apiRetrofit.create(ApiService.class);
    }

    /**
     * Stores the context that openAuthPage uses, so call it before any auth page opens.
     */
    public static void init(Context context) {
        appContext = context;
        // Also initializes TvDataStore with the same context; MediaAuthorizer looks channels up
        // there.
        app.guide.TvDataStore.init(context);
    }

    /**
     * A null pageId requests the root navigation; any other value requests that page's route.
     */
    public static void fetchNavigation(String pageId, ResultListener<NavigationPage> listener) {
        if (pageId == null)
            service.getNavigation().enqueue(new ApiResponseCallback(listener));
        else
            service.getNavigationPage(pageId).enqueue(new ApiResponseCallback(listener));
    }

    /**
     * Live reports carry no position, unlike recording reports, and the outcome is ignored.
     */
    public static void reportLiveWatched(String channelId) {
        TimeWatchedReport report = new TimeWatchedReport();
        report.setType("live");
        report.setId(channelId);
        report.setUserId(Analytics.userId);
        reportTimeWatched(report, new VoidResultNoop());
    }

    public static void reportRecordingWatched(String recordingId, long position) {
        TimeWatchedReport report = new TimeWatchedReport();
        report.setType("recording");
        report.setId(recordingId);
        report.setPosition(position);
        report.setUserId(Analytics.userId);
        // The position is sent as given, and the outcome is ignored.
        reportTimeWatched(report, new VoidResultDiscarder());
    }

    public static void reportTimeWatched(TimeWatchedReport report, ResultListener<Void> listener) {
        // Void responses have a null body, so a listener's onSuccess receives null.
        service.postTimeWatched(report).enqueue(new ApiResponseCallback(listener));
    }

    public static void scheduleRecording(String channelId, final Episode episode, final ResultListener<Recording> listener) {
        // With no user fetched yet, or a user without a DVR plan, the auth page opens and the
        // listener gets no call.
        if (currentUser == null || !currentUser.isHasDvrPlan()) {
            openAuthPage();
            return;
        }

        try {
            Map<String, String> data = new HashMap<>();
            data.put("channelId", channelId);
            // The episode travels as a JSON string inside a single form field.
            data.put("episode", ObjectMapperProvider.getMapper().writeValueAsString(episode));
            service.scheduleRecordingPut(data).enqueue(new ApiResponseCallback(listener));
        } catch (JsonProcessingException e) {
            // If serialization fails, nothing is sent and the listener gets no call.
            e.printStackTrace();
        }
    }

    public static void fetchRecordingPlayback(String recordingId, ResultListener<PlaybackResponse> callback) {
        // Same playback route as channel playback, with type "recording". Here ApiResponseCallback
        // extracts any "error" value, unlike the PlaybackResponseCallback path.
        Call<PlaybackResponse> call = service.getPlayback("recording", recordingId);
        call.enqueue(new ApiResponseCallback(callback));
    }

    public static void fetchUser(final ResultListener<User> listener) {
        Call<User> call = service.getUser();
        // The wrapper caches the user before the caller sees it. A failure leaves any earlier
        // currentUser in place.
        call.enqueue(new ApiResponseCallback(new ResultListener<User>() {
            @Override
            public void onSuccess(User res) {
                currentUser = res;
                listener.onSuccess(res);
            }

            @Override
            public void onFailure(String errMsg) {
                listener.onFailure(errMsg);
            }
        }));
    }

    /**
     * Blocks until the response arrives. It returns null on an HTTP error status or an
     * IOException, so callers must check for null.
     */
    public static List<Mvpd> getProviders() {
        Call<List<Mvpd>> call = service.getProviders();
        try {
            Response<List<Mvpd>> response = call.execute();
            if (response.isSuccessful()) {
                return response.body();
            }
        } catch (IOException e) {
            // Falls through to return null
        }

        return null;
    }

    /**
     * In Retrofit, paths starting with "/" resolve from the host root, while the others resolve
     * relative to the base URL's path.
     */
    public interface ApiService {

        @GET("/initPreferences")
        Call<InitPreferences> getInitPreferences();

        @GET("/playback/{type}/{id}")
        Call<PlaybackResponse> getPlayback(@Path("type") String type, @Path("id") String playbackId);

        @GET("/navigation")
        Call<NavigationPage> getNavigation();

        @GET("/navigation/{pageId}")
        Call<NavigationPage> getNavigationPage(@Path("pageId") String pageId);

        @GET("user")
        Call<User> getUser();

        @GET("providers")
        Call<List<Mvpd>> getProviders();

        @GET("searchSeries")
        Call<List<Episode>> searchSeries(@Query("searchTerm") String searchTerm);

        @GET("seriesRecordings")
        Call<List<SeriesRecording>> getSeriesRecordings();

        @FormUrlEncoded
        @POST("seriesRecordings")
        Call<List<Recording>> addSeriesRecording(@FieldMap Map<String, String> data);

        @DELETE("seriesRecordings/{seriesId}")
        Call<Void> deleteSeriesRecordings(@Path("seriesId") String seriesId, @Query("deleteRecordings") boolean deleteRecordings);

        @FormUrlEncoded
        @PUT("seriesRecordings")
        Call<Void> updateSeriesRecordings(@FieldMap Map<String, String> data);

        @GET("favoriteChannels")
        Call<List<String>> getFavoriteChannels();

        @PUT("favoriteChannels")
        Call<Void> updateFavoriteChannel(@Query("channelId") String channelId);

        @DELETE("favoriteChannels")
        Call<Void> removeFavoriteChannel(@Query("channelId") String channelId);

        @GET("record")
        Call<List<Recording>> getRecordings(@Query("filter") String filter);

        @PUT("record")
        @FormUrlEncoded
        Call<Recording> updateRecording(@FieldMap Map<String, String> body);

        @DELETE("record/{recordingId}")
        Call<Void> deleteRecording(@Path("recordingId") String recordingId);

        @GET("session")
        Call<Void> getSessionInfo();

        @DELETE("session")
        Call<String> deleteSession(@Query("provider") String provider);

        @FormUrlEncoded
        @POST("session")
        Call<String> createSession(@FieldMap Map<String, String> data);

        @FormUrlEncoded
        @POST("thirdPartySession")
        Call<String> createThirdPartySession(@FieldMap Map<String, String> data);

        @POST("externalToken")
        Call<String> createExternalToken();

        @GET("externalToken")
        Call<AuthTokenResponse> getExternalToken(@Query("code") String code);

        @PUT("externalToken")
        Call<Void> updateExternalToken(@Query("code") String code);

        @FormUrlEncoded
        @PUT("pushToken")
        Call<Void> updatePushToken(@FieldMap Map<String, String> data);

        @POST("analytics")
        Call<Void> sendAnalytics(@Query("event") String eventName, @Body RequestBody analyticsData);

        @GET("channelsAuthorized")
        Call<List<String>> getAuthorizedChannels();

        @FormUrlEncoded
        @PUT("schedulerecordings")
        Call<Recording> scheduleRecordingPut(@FieldMap Map<String, String> data);

        @DELETE("keepRecording")
        Call<Void> deleteKeepRecording(@Query("recordingId") String recordingId);

        @PUT("keepRecording")
        Call<Void> updateKeepRecording(@Query("recordingId") String recordingId);

        @POST("timeWatched")
        Call<Void> postTimeWatched(@Body TimeWatchedReport report);

        @POST("programGuide")
        Call<List<DirecTvChannelVideo>> fetchChannelGuide(@Body List<String> ids);

        @GET("programGuide")
        Call<List<DirecTvChannelVideo>> getProgramGuide(@Query("noGuideData") Boolean noGuideData);

        @GET("resolutionInfo")
        Call<ResolutionInfo> getResolutionInfo(@Query("channelId") String channelId);

        @GET("upcomingEpisodes")
        Call<List<Episode>> getUpcomingEpisodes(@Query("channelId") String channelId, @Query("dateKey") String date, @Query("timeZone") String timezone);
    }

    /**
     * Requires init to have set appContext. The auth token is read from ApiClient at call time and
     * appended as the auth query value.
     */
    public static void openAuthPage() {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // appContext is no activity, so the page opens in a task of its own.
        customTabsIntent.intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(appContext, Uri.parse("https://api.streaming-service.example/firebaseAuth?auth=" + ApiClient.authToken));
    }

    public static void deleteSession(ResultListener<String> listener, String provider) {
        // The provider goes in the query string; a null provider is left out of the request.
        service.deleteSession(provider).enqueue(new ApiResponseCallback(listener));
    }

    public static void authorizeChannel(String cookies, String deviceId, String channelId, String cookieMap, ResultListener<String> listener) {
        // All four values go in one form-encoded POST to the session route.
        Map<String, String> data = new HashMap<>();

        data.put("cookies", cookies);
        data.put("deviceId", deviceId);
        data.put("channelId", channelId);
        data.put("cookieMap", cookieMap);

        service.createSession(data).enqueue(new ApiResponseCallback(listener));
    }

    public static void createThirdPartySession(String mvpdId, String cookieMap, ResultListener<String> listener) {
        Map<String, String> data = new HashMap<>();

        data.put("mvpdId", mvpdId);
        data.put("cookieMap", cookieMap);

        service.createThirdPartySession(data).enqueue(new ApiResponseCallback(listener));
    }

    public static void createRecording(String channelId, final ResultListener<Recording> listener) {
        // Same gate as scheduleRecording: without a user that has a DVR plan, the auth page opens
        // and no request is sent.
        if (currentUser == null || !currentUser.isHasDvrPlan()) {
            openAuthPage();
            return;
        }

        Map<String, String> data = new HashMap<>();

        data.put("channelId", channelId);
        // The form carries only channelId, sent by PUT to the record route.
        service.updateRecording(data).enqueue(new ApiResponseCallback(listener));
    }

    public static void deleteRecording(String recordingId, final ResultListener<Void> listener) {
        service.deleteRecording(recordingId).enqueue(new ApiResponseCallback(listener));
    }

    /**
     * Sets a recording's keep flag (the keepRecording routes).
     */
    public static void setKeepRecording(String recordingId, boolean keep, final ResultListener<Void> listener) {
        // keep=true sends a PUT and keep=false a DELETE to the same keepRecording route.
        if (keep) {
            service.updateKeepRecording(recordingId).enqueue(new ApiResponseCallback(listener));
        } else {
            service.deleteKeepRecording(recordingId).enqueue(new ApiResponseCallback(listener));
        }
    }

    public static void removeFavoriteChannel(String channelId, final ResultListener<Void> listener) {
        // The channel id goes in the query string of a DELETE to favoriteChannels.
        service.removeFavoriteChannel(channelId).enqueue(new ApiResponseCallback(listener));
    }
}
