/*
 * Builds the ExoPlayer pieces for local playback: a player with an adaptive track selector, and a
 * media source for a MediaMetadata item, chosen by the URL's content type. When the item has
 * DRMInfo, a DRM session manager is built with a license callback that depends on the scheme.
 * Before the source is built, an offline license is fetched or reused through a static cache and
 * handed to that manager. Loading the class installs one cookie manager as the process-wide
 * CookieHandler. Renderer 2 is treated as captions: it starts off and is toggled by
 * applyCaptionsSelection.
 */
package h.h.a.x.playback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.media.metadata.MediaMetadata;

import com.obtera.milefen.common.model.DRMInfo;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import okhttp3.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PlayerHelper {
    /**
     * Set as the default CookieHandler when the class loads, and shared by every caller in the
     * process.
     */
    public static final CookieManager cookieManager = new CookieManager();

    /**
     * Maps a content id to the key set id of its last downloaded license. It is held in memory
     * only, so it starts empty each time the process starts.
     */
    public static Map<String, byte[]> licenseCache;

    static {
        CookieHandler.setDefault(cookieManager);

        licenseCache = new HashMap<String, byte[]>();
    }

    /**
     * Returns the player together with the selector objects that later calls such as
     * applyCaptionsSelection need.
     */
    public static class PlayerComponents {
        public DefaultTrackSelector trackSelector;
        public TrackSelection.Factory trackSelectionFactory;
        public SimpleExoPlayer player;

        public PlayerComponents(DefaultTrackSelector trackSelector, TrackSelection.Factory trackSelectionFactory, SimpleExoPlayer player) {
            this.trackSelector = trackSelector;
            this.trackSelectionFactory = trackSelectionFactory;
            this.player = player;
        }
    }

    public static final MediaSource createMediaSource(Context context,
                                            MediaMetadata media,
                                            DefaultBandwidthMeter bandwidthMeter,
                                            boolean forceRefresh) {
        ExoMediaDrm.Provider<FrameworkMediaCrypto> mediaDrmProvider = FrameworkMediaDrm.DEFAULT_PROVIDER;
        OkHttpDataSourceFactory httpDataSourceFactory;
        // The platform's http.agent system property becomes the user agent, and System.getProperty
        // returns null when it is unset.
        String userAgent = System.getProperty("http.agent");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect and read each time out after 5 s. RetryInterceptor adds its own retries of
        // unsuccessful responses on top of OkHttp's retry on connection failure.
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        RetryInterceptor retryInterceptor = new RetryInterceptor();
        builder.addInterceptor(retryInterceptor);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        // This one factory serves the manifest, the media and the DRM requests, so all of them
        // share the same timeouts, retries and bandwidth meter.
        httpDataSourceFactory = new OkHttpDataSourceFactory(httpClient, userAgent, bandwidthMeter);

        DefaultDrmSessionManager drmSessionManager = null;
        DRMInfo drmInfo = media.drmInfo;
        if (drmInfo != null) {
            MediaDrmCallback licenseCallback;
            // Only the "widevine" scheme uses DrmLicenseCallback, which can unwrap JSON licenses.
            // Other schemes use ExoPlayer's HttpMediaDrmCallback, with the key request properties
            // copied in one by one.
            if ("widevine".equals(drmInfo.getDrmScheme())) {
                licenseCallback = new DrmLicenseCallback(drmInfo, httpDataSourceFactory);
            } else {
                HttpMediaDrmCallback httpCallback = new HttpMediaDrmCallback(drmInfo.getDrmLicenseUrl(), httpDataSourceFactory);
                licenseCallback = httpCallback;
                if (drmInfo.getDrmKeyRequestProperties() != null) {
                    for (String key : drmInfo.getDrmKeyRequestProperties().keySet()) {
                        String value = drmInfo.getDrmKeyRequestProperties().get(key);
                        httpCallback.setKeyRequestProperty(key, value);
                    }
                }
            }
            UUID uuid = Util.getDrmUuid(drmInfo.getDrmScheme());
            // A scheme name that Util.getDrmUuid does not recognise gives a null UUID, which
            // throws a NullPointerException here before any session manager is built.
            Objects.requireNonNull(uuid);
            DefaultDrmSessionManager sessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, mediaDrmProvider)
                    .setMultiSession(drmInfo.isDrmMultiSession())
                    .build(licenseCallback);
            drmSessionManager = sessionManager;
            try {
                // Any exception from fetching or reusing the license is only printed, and the
                // media source below is still built with this session manager.
                PlayerHelper.acquireLicense(new OfflineLicenseHelper<>(Util.getDrmUuid(drmInfo.getDrmScheme()), mediaDrmProvider,
                        licenseCallback, drmInfo.getDrmKeyRequestProperties()), media.contentId,
                        httpDataSourceFactory, media.movieUrls, sessionManager, forceRefresh);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }


        Uri contentUri = Uri.parse(media.movieUrls);
        // Sources without DRM get ExoPlayer's dummy session manager instead of null.
        DrmSessionManager<ExoMediaCrypto> dummyDrmSessionManager = DrmSessionManager.getDummyDrmSessionManager();

        int type;
        if (TextUtils.isEmpty(null)) {
            // The content type is inferred from the URI path: for example, a path ending in .m3u8
            // gives TYPE_HLS and one ending in .mpd gives TYPE_DASH. A URI with no path counts as
            // TYPE_OTHER.
            String path = contentUri.getPath();
            if (path == null) {
                type = C.TYPE_OTHER;
            } else {
                type = Util.inferContentType(path);
            }
        } else {
            type = Util.inferContentType(".null");
        }

        MediaSource mediaSource = null;
        switch (type) {
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(httpDataSourceFactory);

                hlsFactory.setDrmSessionManager(drmSessionManager != null? drmSessionManager: dummyDrmSessionManager);

                mediaSource = hlsFactory.createMediaSource(contentUri);
                break;
            // TYPE_OTHER covers plain media files, which are read progressively with the default
            // extractors.
            case C.TYPE_OTHER:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

                DrmSessionManager progressiveDrmSessionManager = drmSessionManager != null?drmSessionManager:dummyDrmSessionManager;

                mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory)
                        .setDrmSessionManager(progressiveDrmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .createMediaSource(contentUri);
                break;
            case C.TYPE_DASH:
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(httpDataSourceFactory);

                dashFactory.setDrmSessionManager(drmSessionManager != null ? drmSessionManager : dummyDrmSessionManager);

                // Live DASH streams play 10 s behind the live edge, and the true flag makes this
                // value override any delay suggested by the manifest.
                dashFactory.setLivePresentationDelayMs(10000L, true);

                mediaSource = dashFactory.createMediaSource(contentUri);

                break;
            default:
                // Any other inferred type, such as TYPE_SS, has no case and ends here.
                throw new IllegalStateException("Unsupported type: " + type);
        }

        return mediaSource;
    }

    /**
     * Looks up the cached offline license of the content, acquires a new one from the DRM init
     * data of the manifest when needed and hands it to the session manager.
     *
     * @param contentId The contentId that the license belongs to
     * @param manifestUrl The url of the DASH manifest that carries the DRM init data
     */
    public static DefaultDrmSessionManager<?> acquireLicense(OfflineLicenseHelper<?> licenseHelper,
                                                   String contentId, HttpDataSource.Factory dataSourceFactory, String manifestUrl, DefaultDrmSessionManager<?> drmSessionManager, boolean forceRefresh) {
        try {
            byte[] keySetId = null;
            // Zero durations stand for "no usable license", so a cache miss also leads into the
            // download branch below.
            Pair<Long, Long> licenseDurationRemainingSec = new Pair<>(0L, 0L);

            keySetId = licenseCache.get(contentId);

            if (keySetId != null) {
                licenseDurationRemainingSec = licenseHelper.getLicenseDurationRemainingSec(keySetId);
            }

            Long remainingPlaybackSec = licenseDurationRemainingSec.first;
            Long remainingPurchaseSec = licenseDurationRemainingSec.second;
            // A new license is fetched when a refresh is forced, when none is cached, or when
            // either the playback or the purchase time left is zero. For example, a cached license
            // with 0 s of playback left is replaced even if purchase time remains.
            if(forceRefresh ||
                    keySetId == null || remainingPlaybackSec == 0 || remainingPurchaseSec == 0) {
                DataSource dataSource = dataSourceFactory.createDataSource();
                Uri uri = Uri.parse(manifestUrl);
                DashManifest manifest = DashUtil.loadManifest(dataSource, uri);

                DataSource psshDataSource = dataSourceFactory.createDataSource();

                // Init data is taken only from the first period of the manifest. If it has none, no
                // new license is fetched.
                DrmInitData drmInitData = DashUtil.loadDrmInitData(psshDataSource, manifest.getPeriod(0));

                if (drmInitData != null) {
                    keySetId = licenseHelper.downloadLicense(drmInitData);
                }

                licenseHelper.getLicenseDurationRemainingSec(keySetId).toString();

                // The cache entry is written even when the manifest gave no init data, storing
                // whatever keySetId holds at that point.
                licenseCache.put(contentId, keySetId);
            }

            drmSessionManager.setMode(DefaultDrmSessionManager.MODE_QUERY, keySetId);

        } catch (Throwable th) {
            // Passes any Throwable on unchanged, checked ones included, without wrapping it or
            // declaring it.
            throw rethrow(th);
        }
        return drmSessionManager;
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave a method whose callers infer T as
     * RuntimeException. The return type lets a caller write throw rethrow(th), so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static PlayerComponents createPlayerComponents(Context context, BandwidthMeter bandwidthMeter) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                trackSelectionFactory);

        // Renderer 2 starts disabled, so no captions show until applyCaptionsSelection enables it.
        trackSelector.setRendererDisabled(2, true);
        trackSelector.clearSelectionOverrides();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);

        return new PlayerComponents(trackSelector, trackSelectionFactory, player);
    }

    /**
     * With captions on, renderer 2 is forced to a fixed track: group 1 when there are several groups,
     * else group 0, track 0. Otherwise renderer 2 is disabled and overrides are cleared.
     */
    public static void applyCaptionsSelection(boolean captionsEnabled, DefaultTrackSelector trackSelector) {
        if (captionsEnabled) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo == null) {
                return;
            }

            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(2);
            int index;
            if (trackGroupArray.length > 1) {
                index = 1;
            } else {
                index = 0;
            }

            trackSelector.setRendererDisabled(2, false);

            // Store a fixed selection override for renderer 2 and apply it
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(index, 0);
            DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
            // The override is keyed to this exact TrackGroupArray, so it applies only while
            // renderer 2 sees these same groups. New media needs this call to run again.
            parameters.setSelectionOverride(2, trackGroupArray, selectionOverride);
            trackSelector.setParameters(parameters);
        } else {
            trackSelector.setRendererDisabled(2, true);
            trackSelector.clearSelectionOverrides();
        }
    }
}
