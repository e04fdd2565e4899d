package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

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
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import json.mapper.ObjectMapperProvider;
import o.b0;
import o.e0;
import o.f0;
import o.g0;

/**
 * Static gateway to the backend: a proxy-built ApiService and helpers that wrap each call with a
 * result listener.
 */
public class ServerApi {

    public static ApiService service;
    public static Context appContext;
    /**
     * Set only by fetchUser and null until then. The recording helpers treat null as having no DVR
     * plan.
     */
    public static User currentUser;

    static {
        // The class initializer needs ApiClient.apiRetrofit to be set already. A null makes the
        // first use of ServerApi fail with ExceptionInInitializerError.
        g0 retrofit = ApiClient.apiRetrofit;
        Objects.requireNonNull(retrofit);
        if (!ApiService.class.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }

        // Walks ApiService and every interface it extends, breadth first, and rejects any that
        // declares type parameters.
        ArrayDeque<Class<?>> check = new ArrayDeque<>(1);
        check.add(ApiService.class);
        while (!check.isEmpty()) {
            Class<?> candidate = check.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder message = new StringBuilder("Type parameters are unsupported on ").append(candidate.getName());
                if (candidate != ApiService.class) {
                    message.append(" which is an interface of ").append(ApiService.class.getName());
                }
                throw new java.lang.IllegalArgumentException(message.toString());
            }
            Collections.addAll(check, candidate.getInterfaces());
        }

        // When retrofit.f is set, each declared method goes to retrofit.b here, during class
        // initialization.
        if (retrofit.f) {
            b0 platform = b0.b;
            for (Method method : ApiService.class.getDeclaredMethods()) {
                // Static methods are always skipped. Default methods are skipped only when
                // platform.a is true.
                if (!((platform.a && method.isDefault()) || Modifier.isStatic(method.getModifiers()))) {
                    retrofit.b(method);
                }
            }
        }

        // Every ApiService call goes through f0 as the invocation handler of this dynamic proxy.
        service = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[] { ApiService.class },
                new f0(retrofit, ApiService.class));
    }

    /**
     * Stores the context that openAuthPage uses, so call it before any auth page opens. The
     * version and device id lookups keep no result.
     */
    public static void init(Context context) {
        appContext = context;
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.getProperty("http.agent");
    }

    /**
     * A null pageId calls the /navigation endpoint instead of a named page.
     */
    public static void fetchNavigation(String pageId, ResultListener<NavigationPage> listener) {
        if (pageId == null)
            service.getNavigation().s(new ApiResponseCallback(listener));
        else
            service.getNavigationPage(pageId).s(new ApiResponseCallback(listener));
    }

    /**
     * Fire-and-forget: the outcome is ignored. Analytics.userId is read at call time.
     */
    public static void reportLiveWatched(String channelId) {
        TimeWatchedReport report = new TimeWatchedReport();
        report.setType("live");
        report.setId(channelId);
        report.setUserId(Analytics.userId);
        reportTimeWatched(report, new VoidResultNoop());
    }

    /**
     * Fire-and-forget like reportLiveWatched. The position is sent as given.
     */
    public static void reportRecordingWatched(String recId, long position) {
        TimeWatchedReport report = new TimeWatchedReport();
        report.setType("recording");
        report.setId(recId);
        report.setPosition(position);
        report.setUserId(Analytics.userId);
        reportTimeWatched(report, new VoidResultDiscarder());
    }

    public static void reportTimeWatched(TimeWatchedReport report, ResultListener<Void> listener) {
        service.postTimeWatched(report).s(new ApiResponseCallback(listener));
    }

    /**
     * Without a loaded user that has a DVR plan, this opens the auth page and returns without
     * calling listener.
     */
    public static void scheduleRecording(String channelId, final Episode episode, final ResultListener<Recording> listener) {
        if (currentUser == null || !currentUser.isHasDvrPlan()) {
            openAuthPage();
            return;
        }

        try {
            Map<String, String> data = new HashMap<>();
            data.put("channelId", channelId);
            // The episode travels as a JSON string inside one form field. If serialization fails,
            // listener is never called.
            data.put("episode", ObjectMapperProvider.getMapper().writeValueAsString(episode));
            service.scheduleRecordingPut(data).s(new ApiResponseCallback(listener));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static void fetchRecordingPlayback(String recordingId, ResultListener<PlaybackResponse> callback) {
        o.d_2<PlaybackResponse> call = service.getPlayback("recording", recordingId);
        call.s(new ApiResponseCallback(callback));
    }

    /**
     * Sets currentUser before forwarding, so the recording helpers already see the user when
     * listener runs.
     */
    public static void fetchUser(final ResultListener<User> listener) {
        o.d_2<User> call = service.getUser();
        call.s(new ApiResponseCallback(new ResultListener<User>() {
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
     * Returns null on an unsuccessful response or an IOException. Other exceptions reach the
     * caller.
     */
    public static List<Mvpd> getProviders() {
        o.d_2<List<Mvpd>> call = service.getProviders();
        try {
            e0<List<Mvpd>> response = call.q();
            if (response.a()) {
                return response.b;
            }
        } catch (IOException e) {
            // Falls through to return null
        }

        return null;
    }

    /**
     * Endpoint declarations. Neither this interface nor any it extends may declare type
     * parameters, or class initialization fails.
     */
    public interface ApiService {

        @o.m0.f_2("/initPreferences")
        o.d_2<InitPreferences> getInitPreferences();

        @o.m0.f_2("/playback/{type}/{id}")
        o.d_2<PlaybackResponse> getPlayback(@o.m0.s("type") String type, @o.m0.s("id") String playbackId);

        @o.m0.f_2("/navigation")
        o.d_2<NavigationPage> getNavigation();

        @o.m0.f_2("/navigation/{pageId}")
        o.d_2<NavigationPage> getNavigationPage(@o.m0.s("pageId") String pageId);

        @o.m0.f_2("user")
        o.d_2<User> getUser();

        @o.m0.f_2("providers")
        o.d_2<List<Mvpd>> getProviders();

        @o.m0.f_2("searchSeries")
        o.d_2<List<Episode>> searchSeries(@o.m0.t("searchTerm") String searchTerm);

        @o.m0.f_2("seriesRecordings")
        o.d_2<List<SeriesRecording>> getSeriesRecordings();

        @o.m0.e_2
        @o.m0.o_2("seriesRecordings")
        o.d_2<Void> addSeriesRecording(@o.m0.d_2 Map<String, String> data);

        @o.m0.b("seriesRecordings/{seriesId}")
        o.d_2<Void> deleteSeriesRecordings(@o.m0.s("seriesId") String seriesId, @o.m0.t("deleteRecordings") boolean deleteRecordings);

        @o.m0.e_2
        @o.m0.p("seriesRecordings")
        o.d_2<List<Recording>> updateSeriesRecordings(@o.m0.d_2 Map<String, String> data);

        @o.m0.f_2("favoriteChannels")
        o.d_2<List<String>> getFavoriteChannels();

        @o.m0.p("favoriteChannels")
        o.d_2<Void> updateFavoriteChannel(@o.m0.t("channelId") String channelId);

        @o.m0.b("favoriteChannels")
        o.d_2<Void> removeFavoriteChannel(@o.m0.t("channelId") String channelId);

        @o.m0.f_2("record")
        o.d_2<List<Recording>> getRecordings(@o.m0.t("filter") String filter);

        @o.m0.p("record")
        @o.m0.e_2
        o.d_2<Recording> updateRecording(@o.m0.d_2 Map<String, String> body);

        @o.m0.b("record/{recordingId}")
        o.d_2<Void> deleteRecording(@o.m0.s("recordingId") String recordingId);

        @o.m0.f_2("session")
        o.d_2<Void> getSessionInfo();

        @o.m0.b("session")
        o.d_2<String> deleteSession(@o.m0.t("provider") String provider);

        @o.m0.e_2
        @o.m0.o_2("session")
        o.d_2<String> createSession(@o.m0.d_2 Map<String, String> data);

        @o.m0.e_2
        @o.m0.o_2("thirdPartySession")
        o.d_2<String> createThirdPartySession(@o.m0.d_2 Map<String, String> data);

        @o.m0.o_2("externalToken")
        o.d_2<String> createExternalToken();

        @o.m0.f_2("externalToken")
        o.d_2<AuthTokenResponse> getExternalToken(@o.m0.t("code") String code);

        @o.m0.p("externalToken")
        o.d_2<Void> updateExternalToken(@o.m0.t("code") String code);

        @o.m0.e_2
        @o.m0.p("pushToken")
        o.d_2<Void> updatePushToken(@o.m0.d_2 Map<String, String> data);

        @o.m0.o_2("analytics")
        o.d_2<Void> sendAnalytics(@o.m0.t("event") String eventName, @o.m0.a l.g0 analyticsData);

        @o.m0.f_2("channelsAuthorized")
        o.d_2<List<String>> getAuthorizedChannels();

        @o.m0.e_2
        @o.m0.p("schedulerecordings")
        o.d_2<Recording> scheduleRecordingPut(@o.m0.d_2 Map<String, String> data);

        @o.m0.b("keepRecording")
        o.d_2<Void> deleteKeepRecording(@o.m0.t("recordingId") String id);

        @o.m0.p("keepRecording")
        o.d_2<Void> updateKeepRecording(@o.m0.t("recordingId") String recId);

        @o.m0.o_2("timeWatched")
        o.d_2<Void> postTimeWatched(@o.m0.a TimeWatchedReport report);

        @o.m0.o_2("programGuide")
        o.d_2<List<DirecTvChannelVideo>> fetchChannelGuide(@o.m0.a List<String> ids);

        @o.m0.f_2("programGuide")
        o.d_2<List<DirecTvChannelVideo>> getProgramGuide(@o.m0.t("noGuideData") Boolean noGuideData);

        @o.m0.f_2("resolutionInfo")
        o.d_2<ResolutionInfo> getResolutionInfo(@o.m0.t("channelId") String rid);

        @o.m0.f_2("upcomingEpisodes")
        o.d_2<List<Episode>> getUpcomingEpisodes(@o.m0.t("channelId") String rid, @o.m0.t("dateKey") String date, @o.m0.t("timeZone") String timezone);
    }

    /**
     * Opens the auth URL, which carries ApiClient.authToken, in a Custom Tab from appContext, so
     * init must have run first.
     */
    public static void openAuthPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        f.d.a.a builder = new f.d.a.a();
        // Custom Tabs recognizes the intent by this SESSION extra. A null binder is enough.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

        Bundle toolbarExtras = new Bundle();
        // A toolbar color is added only when the builder holds one.
        if (builder.a != null) {
            toolbarExtras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", builder.a.intValue());
        }

        intent.putExtras(toolbarExtras);
        f.d.a.j_2 customTabsIntent = new f.d.a.j_2(intent, null);

        customTabsIntent.a_4.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);

        customTabsIntent.a(appContext, Uri.parse("https://api.streaming-service.example/firebaseAuth?auth=" + ApiClient.authToken));
    }

    public static void deleteSession(ResultListener<String> listener, String provider) {
        service.deleteSession(provider).s(new ApiResponseCallback(listener));
    }

    /**
     * The field names differ from the parameter names: userId goes as "cookies", userToken as
     * "deviceId", and tokenId as "cookieMap".
     */
    public static void authorizeChannel(String userId, String userToken, String channelId, String tokenId, ResultListener<String> listener) {
        Map<String, String> data = new HashMap<>();

        data.put("cookies", userId);
        data.put("deviceId", userToken);
        data.put("channelId", channelId);
        data.put("cookieMap", tokenId);

        service.createSession(data).s(new ApiResponseCallback(listener));
    }

    public static void createThirdPartySession(String mvpd, String userToken, ResultListener<String> listener) {
        Map<String, String> data = new HashMap<>();

        // userToken is sent under "cookieMap".
        data.put("mvpdId", mvpd);
        data.put("cookieMap", userToken);

        service.createThirdPartySession(data).s(new ApiResponseCallback(listener));
    }

    /**
     * Same DVR-plan gate as scheduleRecording. Without a plan, listener is never called.
     */
    public static void createRecording(String channelId, final ResultListener<Recording> listener) {
        if (currentUser == null || !currentUser.isHasDvrPlan()) {
            openAuthPage();
            return;
        }

        Map<String, String> data = new HashMap<>();

        data.put("channelId", channelId);
        service.updateRecording(data).s(new ApiResponseCallback(listener));
    }

    public static void deleteRecording(String recordingId, final ResultListener<Void> listener) {
        service.deleteRecording(recordingId).s(new ApiResponseCallback(listener));
    }

    public static void setFavoriteChannel(String channelId, boolean isFavorite, final ResultListener<Void> listener) {
        if (isFavorite) {
            service.updateKeepRecording(channelId).s(new ApiResponseCallback(listener));
        } else {
            service.deleteKeepRecording(channelId).s(new ApiResponseCallback(listener));
        }
    }

    public static void removeFavoriteChannel(String channelId, final ResultListener<Void> listener) {
        service.removeFavoriteChannel(channelId).s(new ApiResponseCallback(listener));
    }
}
