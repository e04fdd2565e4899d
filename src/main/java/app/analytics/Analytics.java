/*
 * Collects user properties in one shared JSON object and sends each app event to the backend
 * through ServerApi.service.sendAnalytics. The public log methods build a flat string-to-string
 * property object with properties(), and logEvent hands it to track. track merges the event's
 * properties with userId and a copy of userProperties, then enqueues the request without waiting
 * for the result. identifyUser sets the id and, on its first call with a context, the Facebook
 * events logger. The other setters only change what later events carry.
 */
package app.analytics;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's event analytics. Each event goes to the backend's analytics route with its
 * properties and the user's properties; the Facebook logger gets the content-view events.
 */
public class Analytics {

    /** The signed-in user's id, set by identifyUser. */
    public static String userId;
    /**
     * Stays null until identifyUser runs while ServerApi.appContext is set; after that it is never
     * replaced.
     */
    public static AppEventsLogger eventsLogger;
    /**
     * Shared by every event: setUserProperty writes to it, and track copies it into each request
     * body.
     */
    public static final JSONObject userProperties = new JSONObject();

    public static void identifyUser(String uid, String email) {
        userId = uid;
        setUserProperty("email", email);
        Context context = ServerApi.appContext;
        // Both conditions keep the SDK setup to one run. A call made before the context exists
        // sets only the id and email, and a later call still creates the logger.
        if (eventsLogger == null && context != null) {
            FacebookSdk.sdkInitialize(context);
            eventsLogger = AppEventsLogger.newLogger(context);
        }
    }

    /**
     * A JSONException is printed and the property is dropped; the caller is not told.
     */
    public static void setUserProperty(String name, String value) {
        try {
            userProperties.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends no event; the three values reach the backend inside "user" on later events, with the
     * booleans stored as the strings "true" or "false".
     */
    public static void logDvrPlan(boolean hasDvrPlan, boolean trialUsed, String planId) {
        setUserProperty("hasDvrPlan", String.valueOf(hasDvrPlan));
        setUserProperty("trialUsed", String.valueOf(trialUsed));
        setUserProperty("planId", planId);
    }

    public static void logEvent(String event, JSONObject properties) {
        // A null properties object becomes an empty one, so track's key loop always has an object
        // to read.
        track(event, properties == null ? new JSONObject() : properties);
    }

    /**
     * Sends the event with the user id and user properties added; the outcome is not observed.
     */
    public static void track(String event, JSONObject properties) {
        JSONObject body = new JSONObject();
        try {
            // The event's own keys are copied first, so a property named "userId" or "user" is
            // overwritten by the two puts that follow.
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, properties.get(key));
            }
            body.put("userId", userId);
            // Re-parsing the text gives this body its own copy, so later setUserProperty calls do
            // not change an event already built.
            body.put("user", new JSONObject(userProperties.toString()));
        } catch (JSONException e) {
            // If a put fails, the partly built body is still sent.
            e.printStackTrace();
        }
        // The event name travels apart from the JSON body. The call is enqueued asynchronously and
        // its outcome goes to NoOpRetrofitCallback.
        ServerApi.service.sendAnalytics(event, RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .enqueue(new NoOpRetrofitCallback());
    }

    public static void logGenericError(String type, String message) {
        logEvent("error", properties("type", type, "message", message));
    }

    public static void logKeepRecording(String id, String channelId, String title, String episodeTitle, boolean keep) {
        // keep chooses the event name; both events carry the same four properties.
        logEvent(keep ? "recording_kept" : "recording_unkept",
                properties("recordingId", id, "channelId", channelId, "title", title, "episodeTitle", episodeTitle));
    }

    public static void logRecordingDeleted(String id, String channelId, String title, String episodeTitle) {
        logEvent("recording_deleted",
                properties("recordingId", id, "channelId", channelId, "title", title, "episodeTitle", episodeTitle));
    }

    public static void logScheduledRecording(String channelId, String title, String episodeTitle, String airTime) {
        logEvent("recording_scheduled",
                properties("channelId", channelId, "title", title, "episodeTitle", episodeTitle, "airTime", airTime));
    }

    public static void logSeriesRecordingDeleted(String channelId, String title, boolean deleteRecordings) {
        logEvent("series_recording_deleted",
                properties("channelId", channelId, "title", title, "deleteRecordings", String.valueOf(deleteRecordings)));
    }

    public static void logRecordNow(String channelId, String title, String subtitle) {
        logEvent("record_now", properties("channelId", channelId, "title", title, "episodeTitle", subtitle));
    }

    public static void logWatchingChannel(String title, String subtitle, String platform, int count, boolean captions) {
        logWatching("watching_channel", title, subtitle, platform, count, captions);
    }

    public static void logWatchingRecording(String title, String subtitle, String platform, int count, boolean captions) {
        logWatching("watching_recording", title, subtitle, platform, count, captions);
    }

    /**
     * The title argument is sent as "id", subtitle as "title" and count as "minutes". For example,
     * count 30 with captions on gives "minutes":"30" and "captions":"true".
     */
    private static void logWatching(String event, String title, String subtitle, String platform, int count, boolean captions) {
        logEvent(event, properties("id", title, "title", subtitle, "platform", platform,
                "minutes", String.valueOf(count), "captions", String.valueOf(captions)));
    }

    public static void logPlaybackError(String id, String title, String subtitle, String message) {
        logEvent("playback_error", properties("id", id, "title", title, "episodeTitle", subtitle, "message", message));
    }

    public static void logMvpdSelected(String mvpdId) {
        logEvent("mvpd_selected", properties("mvpd", mvpdId));
    }

    /**
     * The property is set before the event, so mvpd_associated already carries the new mvpd inside
     * "user".
     */
    public static void onMvpdAssociated(String mvpdId) {
        setUserProperty("mvpd", mvpdId);
        logEvent("mvpd_associated", properties("mvpd", mvpdId));
    }

    public static void logMediaAuthorized(String channelId, String title, String episodeTitle, String requestorId, String resourceId) {
        logEvent("media_authorized", properties("channelId", channelId, "title", title, "episodeTitle", episodeTitle,
                "requestorId", requestorId, "resourceId", resourceId));
    }

    public static void logTokenRequestFailed(String type, String text, String resourceId) {
        logEvent("token_request_failed", properties("type", type, "message", text, "resourceId", resourceId));
    }

    /**
     * Reads the arguments as name, value pairs. For example, ("type","x","message","y") gives
     * {"type":"x","message":"y"}.
     */
    private static JSONObject properties(String... namesAndValues) {
        JSONObject properties = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                properties.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
