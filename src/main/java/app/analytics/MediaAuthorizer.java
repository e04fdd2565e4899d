/*
 * Starts playback authorization for a channel looked up in TvDataStore and delivers the outcome to
 * a PlaybackCallback. Channels flagged to resolve locally fetch ResolutionInfo and hand it to a
 * ResolveTask on a new thread. Other channels fetch a channel playback response, log the
 * authorization and pass the response straight on. Either failure handler parses the error text as
 * an AuthorizationErrorResponse to pick the toast text and log the failure. It can ask a LoginHost
 * context to open provider login, then passes null to the callback. If the channel id is not in
 * TvDataStore, no request is made and the callback is not called.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtera.milefen.common.model.AuthorizationErrorResponse;
import com.obtera.milefen.common.model.DirecTvChannelVideo;
import com.obtera.milefen.common.model.Episode;
import com.obtera.milefen.common.model.PlaybackResponse;
import com.obtera.milefen.common.model.ResolutionInfo;
import com.milefen.android.R;

import java.io.IOException;

import ui.util.ToastHelper;
import app.guide.TvDataStore;
import json.mapper.ObjectMapperProvider;

public class MediaAuthorizer {

    /**
     * Shared mapper that both failure handlers use to parse error text.
     */
    public static ObjectMapper objectMapper = ObjectMapperProvider.getMapper();

    /**
     * The listeners are ThreadedResultListener instances built here, so their Handlers bind to
     * this thread's Looper; call authorize on a thread that has one, such as the main thread.
     */
    public static void authorize(final Context context, final String channelId, final PlaybackCallback callback) {
        final DirecTvChannelVideo video = TvDataStore.getChannel(channelId);
        if (video != null && video.isResolveLocally()) {
            // Resolution path: callback is reached through ResolveTask, or with null on failure.
            ThreadedResultListener<ResolutionInfo> resolutionInfoListener = new ThreadedResultListener<ResolutionInfo>() {
                @Override
                public void handleResult(ResolutionInfo result) {
                    if (result != null) {
                        // The handler is created on the listener's thread, the one authorize ran
                        // on, and goes to ResolveTask together with the callback.
                        new Thread(new ResolveTask(result, video, new Handler(), callback)).start();
                    }
                }

                @Override
                public void handleFailure(String errMsg) {
                    // Default text: the unable_to_tune string formatted with the channel title. It
                    // stays when errMsg is empty or unparseable, or the error has no message.
                    String text = context.getString(R.string.unable_to_tune, video.getTitle());
                    boolean deserialized = false;
                    if (errMsg != null && !errMsg.isEmpty()) {
                        try {
                            // errMsg here has already passed through ApiResponseCallback, so it is
                            // the value of an "error" key when the body had one, otherwise the
                            // whole error body.
                            AuthorizationErrorResponse error = objectMapper.readValue(errMsg, AuthorizationErrorResponse.class);
                            if (error.getErrorMessage() != null) {
                                text = error.getErrorMessage();
                            }
                            // A parse that succeeds but has no errorType logs nothing; "Unknown"
                            // is logged only when parsing failed or was skipped.
                            deserialized = true;
                            if (error.getErrorType() != null) {
                                Analytics.logTokenRequestFailed(error.getErrorType().toString(), text, video.getResourceId());
                            }
                            // Only contexts that implement LoginHost are asked to prompt
                            // sign-in, with the provider and login URL.
                            if (error.getErrorType() == AuthorizationErrorResponse.ErrorType.PROMPT_AUTHENTICATION && context instanceof LoginHost) {
                                ((LoginHost) context).openProviderLogin(error.getMvpd(), channelId, error.getLoginUrl());
                            }
                        } catch (IOException e) {
                            // Parsing failed, so the default text and the "Unknown" log below
                            // apply.
                            e.printStackTrace();
                        }
                    }

                    if (!deserialized) {
                        Analytics.logTokenRequestFailed("Unknown", text, video.getResourceId());
                    }

                    ToastHelper.show(context, text, Toast.LENGTH_LONG);
                    // Null signals to the caller that no playback is available; it comes after the
                    // toast.
                    callback.onPlaybackReady(null);
                }

            };
            ServerApi.service.getResolutionInfo(channelId).enqueue(new ApiResponseCallback(resolutionInfoListener));
        } else if (video != null) {
            ResultListener<PlaybackResponse> playbackResponseListener = new ThreadedResultListener<PlaybackResponse>() {
                @Override
                public void handleResult(PlaybackResponse res) {
                    // With no current episode, the episode title is logged as null.
                    Episode currentEpisode = video.getCurrentEpisode();
                    String episodeTitle = currentEpisode != null ? currentEpisode.getEpisodeTitle() : null;
                    Analytics.logMediaAuthorized(channelId, video.getTitle(), episodeTitle, video.getRequestorId(), video.getResourceId());
                    callback.onPlaybackReady(res);
                }

                @Override
                public void handleFailure(String errMsg) {
                    // Same failure handling as the resolve path, with the same text fallback and
                    // logging rules.
                    String text = context.getString(R.string.unable_to_tune, video.getTitle());
                    boolean deserialized = false;
                    if (errMsg != null && !errMsg.isEmpty()) {
                        try {
                            AuthorizationErrorResponse error = objectMapper.readValue(errMsg, AuthorizationErrorResponse.class);
                            if (error.getErrorMessage() != null) {
                                text = error.getErrorMessage();
                            }
                            deserialized = true;
                            if (error.getErrorType() != null) {
                                Analytics.logTokenRequestFailed(error.getErrorType().toString(), text, video.getResourceId());
                            }
                            if (error.getErrorType() == AuthorizationErrorResponse.ErrorType.PROMPT_AUTHENTICATION && context instanceof LoginHost) {
                                ((LoginHost) context).openProviderLogin(error.getMvpd(), channelId, error.getLoginUrl());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!deserialized) {
                        Analytics.logTokenRequestFailed("Unknown", text, video.getResourceId());
                    }
                    ToastHelper.show(context, text, Toast.LENGTH_LONG);

                    callback.onPlaybackReady(null);
                }

            };
            // PlaybackResponseCallback passes the whole error body, so handleFailure above parses
            // the raw body rather than an extracted "error" value.
            ServerApi.service.getPlayback("channel", channelId).enqueue(new PlaybackResponseCallback(playbackResponseListener));
        }
    }

}
