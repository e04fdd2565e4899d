/*
 * Performs a blocking OkHttp call inside run, so it is meant for a background thread, and delivers
 * the result through the handler. It builds a GET or POST request from the ResolutionInfo, reads
 * the answer's text, and extracts a stream URL from it. The outcome is posted to
 * callback.onPlaybackReady on the handler's thread: a PlaybackResponse when a non-empty URL was
 * found, or null after any failure or an empty result.
 */
package app.analytics;

import android.os.Handler;

import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.ResolutionInfo;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Resolves a channel's stream on the device, for channels whose isResolveLocally is set: asks the
 * resolveUrl of the ResolutionInfo (with its method, params and headers), takes the stream URL
 * from the answer (the jsonKey field of a JSON answer, else the whole text; a relative URL is
 * resolved against baseUrl) and hands a PlaybackResponse to the callback on the handler's thread.
 * Any failure hands null, as MediaAuthorizer's playback path does.
 */
public class ResolveTask implements Runnable {

    public final ResolutionInfo info;
    public final DirecTvChannelVideo video;
    public final Handler handler;
    public final PlaybackCallback callback;

    public ResolveTask(ResolutionInfo info, DirecTvChannelVideo video, Handler handler, PlaybackCallback callback) {
        this.info = info;
        this.video = video;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        PlaybackResponse response = null;
        try {
            String url = info.getResolveUrl();
            String params = info.getParams();
            // The comparison ignores case; any other method, including null, sends a GET.
            boolean post = "POST".equalsIgnoreCase(info.getMethod());
            if (!post && params != null && !params.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            Request.Builder request = new Request.Builder().url(url);
            if (info.getHeaders() != null) {
                for (Map.Entry<String, String> header : info.getHeaders().entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            if (post) {
                // A POST sends params as a form body, or an empty body when params is null.
                request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params == null ? "" : params));
            }
            // try-with-resources closes the response even when parsing throws.
            try (Response answer = new OkHttpClient().newCall(request.build()).execute()) {
                if (answer.isSuccessful() && answer.body() != null) {
                    String text = answer.body().string().trim();
                    // With a jsonKey, a missing field gives null from optString, and no response
                    // is made. Without one, the whole trimmed text is the URL.
                    String streamUrl = info.getJsonKey() != null ? new JSONObject(text).optString(info.getJsonKey(), null) : text;
                    if (streamUrl != null && !streamUrl.isEmpty()) {
                        if (!streamUrl.contains("://") && info.getBaseUrl() != null) {
                            streamUrl = info.getBaseUrl() + streamUrl;
                        }
                        response = new PlaybackResponse(streamUrl, info.isWithCredentials());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local for the anonymous Runnable. The post happens on every path, so
        // the callback always runs once.
        final PlaybackResponse result = response;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPlaybackReady(result);
            }
        });
    }
}
