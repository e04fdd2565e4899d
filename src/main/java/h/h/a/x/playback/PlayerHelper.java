package h.h.a.x.playback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.media.metadata.MediaMetadata;

import com.facebook.login.x;
import com.obtera.milefen.common.model.DRMInfo;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import h.j.b.b.d1.a0;
import h.j.b.b.d1.t;
import h.j.b.b.f0;
import h.j.b.b.i1.c0;
import h.j.b.b.i1.j0;
import h.j.b.b.i1.y;
import h.j.b.b.m1.b0;
import h.j.b.b.m1.w;
import h.j.b.b.u;
import h.j.b.b.w0;
import h.j.b.b.z;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Builds ExoPlayer media sources with optional DRM, and keeps offline license key set ids in a
 * per-process cache.
 */
public class PlayerHelper {
    public static final CookieManager cookieManager = new CookieManager();

    public static Map<String, byte[]> licenseCache;

    static {
        // Loading this class installs a process-wide default CookieHandler shared by every user of
        // CookieHandler.getDefault().
        CookieHandler.setDefault(cookieManager);

        // Maps contentId to key set id. It lives in memory only and is a plain HashMap, so
        // concurrent writers must not overlap.
        licenseCache = new HashMap<String, byte[]>();
    }

    public static class PlayerComponents {
        public h.j.b.b.k1.c cache;
        public h.j.b.b.k1.g_2.b cacheStore;
        public w0 cacheFactory;

        public PlayerComponents(h.j.b.b.k1.c cache, h.j.b.b.k1.g_2.b cacheStore, w0 cacheFactory) {
            this.cache = cache;
            this.cacheStore = cacheStore;
            this.cacheFactory = cacheFactory;
        }
    }

    /**
     * Picks DASH, HLS or progressive from the URL path. When DRM info is present, it first tries
     * to pre-acquire an offline license.
     */
    public static final y createMediaSource(Context context,
                                            MediaMetadata media,
                                            h.j.b.b.m1.p dataSourceFactory,
                                            boolean forceRefresh) {
        h.j.b.b.d1.e_2 drmSessionManager = h.j.b.b.d1.e_2.a;
        h.j.b.b.e1.b.b httpDataSourceFactory;
        String ua = System.getProperty("http.agent");

        l.a0.b builder = new l.a0.b();
        // Two client timeouts are set to 5 s each.
        builder.u = l.m0.e_2.b("timeout", 5L, TimeUnit.SECONDS);
        builder.s_2 = true;
        // Every request on this client goes through the retry interceptor, so a failing segment
        // can cost up to 5 attempts plus 8 s of pauses.
        RetryInterceptor retryInterceptor = new RetryInterceptor();
        builder.d.add(retryInterceptor);
        builder.v = l.m0.e_2.b("timeout", 5L, TimeUnit.SECONDS);
        l.a0 httpClient = new l.a0(builder);
        httpDataSourceFactory = new h.j.b.b.e1.b.b(httpClient, ua, dataSourceFactory);

        h.j.b.b.d1.m_2 drmSession = null;
        DRMInfo drmInfo = media.drmInfo;
        if (drmInfo != null) {
            h.j.b.b.d1.z licenseCallback;
            // Only "widevine" uses the DRMtoday-aware callback. Other schemes send the key request
            // properties as headers through a plain HTTP callback.
            if ("widevine".equals(drmInfo.getDrmScheme())) {
                licenseCallback = new DrmLicenseCallback(drmInfo, httpDataSourceFactory);
            } else {
                h.j.b.b.d1.x httpCallback = new h.j.b.b.d1.x(drmInfo.getDrmLicenseUrl(), httpDataSourceFactory);
                licenseCallback = httpCallback;
                if (drmInfo.getDrmKeyRequestProperties() != null) {
                    for (String key : drmInfo.getDrmKeyRequestProperties().keySet()) {
                        String value = drmInfo.getDrmKeyRequestProperties().get(key);
                        // A null header key or value throws here, before any session exists.
                        Objects.requireNonNull(key);
                        Objects.requireNonNull(value);
                        synchronized (httpCallback.c) {
                            httpCallback.c.put(key, value);
                        }
                    }
                }
            }
            UUID defaultUuid = u.d;
            UUID uuid = h.j.b.b.n1.a0.n(drmInfo.getDrmScheme());
            // The scheme must map to a known UUID, or this throws and no media source is built.
            Objects.requireNonNull(uuid);
            h.j.b.b.d1.m_2 sessionManager = new h.j.b.b.d1.m_2<>(uuid,
                    drmSessionManager, licenseCallback,
                    new HashMap<>(),
                    drmInfo.isDrmMultiSession(),
                    new int[] {},
                    false,
                    new h.j.b.b.m1.u(),
                    null);
            drmSession = sessionManager;
            // Pre-acquisition failures are only printed, so playback still proceeds and the
            // session manager fetches licenses itself.
            try {
                PlayerHelper.acquireLicense(new a0<>(h.j.b.b.n1.a0.n(drmInfo.getDrmScheme()), drmSessionManager,
                        licenseCallback, drmInfo.getDrmKeyRequestProperties()), media.contentId,
                        httpDataSourceFactory, media.movieUrls, sessionManager, forceRefresh);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }


        Uri contentUri = Uri.parse(media.movieUrls);
        h.j.b.b.d1.q<t> drmSessionManagerCr = h.j.b.b.d1.q.a_4;
        int ignored = h.j.b.b.n1.a0.a_4;

        int type;
        // TextUtils.isEmpty(null) is always true, so the type always comes from the URL path. A
        // URI without a path is treated as type 3.
        if (TextUtils.isEmpty(null)) {
            String path = contentUri.getPath();
            if (path == null) {
                type = 3;
            } else {
                type = h.j.b.b.n1.a0.v(path);
            }
        } else {
            type = h.j.b.b.n1.a0.v(".null");
        }

        y mediaSource = null;
        // Type 0 builds DASH, 2 builds HLS and 3 builds a progressive source. Type 1 and any other
        // value throw.
        switch (type) {
            case 2:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(httpDataSourceFactory);

                h.j.b.b.l1.h_2.g(!hlsFactory.i);
                // The DRM session manager built above is used when present, otherwise the default
                // one.
                hlsFactory.f = drmSession != null? drmSession: drmSessionManagerCr;

                mediaSource = hlsFactory.a(contentUri);
                break;
            case 3:
                h.j.b.b.f1.f_2 extractorsFactory = new h.j.b.b.f1.f_2();

                h.j.b.b.m1.u eventListener = new h.j.b.b.m1.u();

                h.j.b.b.l1.h_2.g(true);
                h.j.b.b.d1.q drmSessionManager2 = drmSession != null?drmSession:drmSessionManagerCr;

                mediaSource = new c0(
                        contentUri, httpDataSourceFactory, extractorsFactory, drmSessionManager2, eventListener,
                        null, 1048576, null);
                break;
            case 0:
                DashMediaSource.Factory factory = new DashMediaSource.Factory(httpDataSourceFactory);

                h.j.b.b.l1.h_2.g(!factory.i);
                factory.c = drmSession != null ? drmSession : drmSessionManagerCr;

                h.j.b.b.l1.h_2.g(!factory.i);
                factory.g = 10000L;

                factory.h_4 = true;

                mediaSource = factory.a(contentUri);

                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }

        return mediaSource;
    }

    /**
     * Looks up the cached offline license of the content, acquires a new one from the DRM init
     * data of the manifest when needed and hands it to the session manager.
     *
     * @param contentId The contentId that the license belongs to
     * @param licenseUrl The url of the DASH manifest that carries the DRM init data
     */
    public static h.j.b.b.d1.m_2<?> acquireLicense(a0<?> licenseHelper,
                                                   String contentId, w.a dataSourceFactory, String licenseUrl, h.j.b.b.d1.m_2<?> drmSession, boolean forceRefresh) {
        try {
            byte[] keySetId = null;
            // The (0, 0) default makes a cache miss fall into the refresh branch.
            Pair<Long, Long> licenseDurationRemainingSec = new Pair<>(0L, 0L);

            keySetId = licenseCache.get(contentId);

            String message = "Found license in cache: " + keySetId;

            if (keySetId != null) {
                licenseDurationRemainingSec = licenseHelper.a(keySetId);
                StringBuilder builder = new StringBuilder("License remaining Play time: ");
                builder.append(licenseDurationRemainingSec.first)
                        .append(", Purchase time: ")
                        .append(licenseDurationRemainingSec.second)
                        .toString();
            }

            Long remainingPlaybackSec = licenseDurationRemainingSec.first;
            Long remainingPurchaseSec = licenseDurationRemainingSec.second;
            // Refresh when forced, when nothing is cached, or when either remaining time is 0. For
            // example, a cached license reporting (3600, 0) is refreshed.
            if(forceRefresh ||
                    keySetId == null || remainingPlaybackSec == 0 || remainingPurchaseSec == 0) {
                w dataSource = dataSourceFactory.a();
                Uri uri = Uri.parse(licenseUrl);
                h.j.b.b.i1.n0.k.c parser = new h.j.b.b.i1.n0.k.c();
                h.j.b.b.m1.n_2 dataSpec = new h.j.b.b.m1.n_2(uri, null, 0L, 0L, -1L, null, 1);
                b0 statsDataSource = new b0(dataSource);
                statsDataSource.b = 0L;

                Object parsed = null;
                h.j.b.b.m1.m_2 inputStream = new h.j.b.b.m1.m_2(statsDataSource, dataSpec);
                try {
                    // The source is opened first so d0() can supply the URI the parser needs. If
                    // it is still null, requireNonNull throws.
                    if (!inputStream.d) {
                        inputStream.a.f0(inputStream.b);
                        inputStream.d = true;
                    }

                    Uri uri1 = statsDataSource.d0();
                    Objects.requireNonNull(uri1);
                    parsed = parser.a(uri1, inputStream);
                } finally {
                    // Close errors are ignored, but parse errors still propagate.
                    int i = h.j.b.b.n1.a0.a_4;
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }

                h.j.b.b.i1.n0.k.b manifest = (h.j.b.b.i1.n0.k.b) parsed;

                w psshDataSource = dataSourceFactory.a();

                h.j.b.b.d1.n_2 drmInitData;

                // Init data is taken only from manifest.a(0), trying track type 2 first and then
                // 1. If neither has a representation, no new license is fetched.
                h.j.b.b.i1.n0.k.f_2 adaptationSet = manifest.a(0);

                int trackGroup = 2;
                h.j.b.b.i1.n0.k.i_2 representation = x.x(adaptationSet, trackGroup);
                if (representation == null) {
                    trackGroup = 1;
                    representation = x.x(adaptationSet, trackGroup);
                    if (representation == null) {
                        drmInitData = null;
                    } else {
                        f0 format = representation.a;
                        h.j.b.b.i1.n0.k.h_2 psshElement = representation.e;

                        h.j.b.b.i1.m0.e_2 trackBundle = null;
                        if (psshElement != null) {
                            h.j.b.b.f1.h_2 extractor = null;
                            String containerMimeType = format.h_4;
                            // WebM containers get a different extractor than every other container
                            // type.
                            if (containerMimeType != null && (containerMimeType.startsWith("video/webm") || containerMimeType.startsWith("audio/webm"))) {
                                extractor = new h.j.b.b.f1.a0.d_2(0);
                            } else {
                                extractor = new h.j.b.b.f1.c0.d_2(0, null, null, Collections.emptyList(), null);
                            }

                            trackBundle = new h.j.b.b.i1.m0.e_2(extractor, trackGroup, format);
                            x.B(psshDataSource, representation, trackBundle, psshElement);
                        }

                        f0 sampleFormat = null;
                        if (trackBundle != null) {
                            // When loading yields a sample format, its DRM data wins over the
                            // manifest format's.
                            sampleFormat = trackBundle.i[0];
                        }

                        if (sampleFormat == null) {
                            drmInitData = format.l;
                        } else {
                            drmInitData = sampleFormat.f(format).l;
                        }
                    }
                } else {
                    f0 format = representation.a;
                    h.j.b.b.i1.n0.k.h_2 psshElement = representation.e;

                    h.j.b.b.i1.m0.e_2 trackBundle = null;
                    if (psshElement != null) {
                        h.j.b.b.f1.h_2 extractor = null;
                        String containerMimeType = format.h_4;
                        if (containerMimeType != null && (containerMimeType.startsWith("video/webm") || containerMimeType.startsWith("audio/webm"))) {
                            extractor = new h.j.b.b.f1.a0.d_2(0);
                        } else {
                            extractor = new h.j.b.b.f1.c0.d_2(0, null, null, Collections.emptyList(), null);
                        }

                        trackBundle = new h.j.b.b.i1.m0.e_2(extractor, trackGroup, format);
                        x.B(psshDataSource, representation, trackBundle, psshElement);
                    }

                    f0 sampleFormat = null;
                    if (trackBundle != null) {
                        sampleFormat = trackBundle.i[0];
                    }

                    if (sampleFormat == null) {
                        drmInitData = format.l;
                    } else {
                        drmInitData = sampleFormat.f(format).l;
                    }
                }

                if (drmInitData != null) {
                    // The lock keeps concurrent acquisitions from sharing the helper's session
                    // manager between prepare and release.
                    synchronized (licenseHelper) {
                        h.j.b.b.l1.h_2.c(true);
                        licenseHelper.b.prepare();
                        h.j.b.b.d1.o_2<?> drmSession2 = licenseHelper.b(2, null, drmInitData);
                        h.j.b.b.d1.o_2.a error = drmSession2.getError();
                        keySetId = drmSession2.e();
                        drmSession2.release();
                        licenseHelper.b.release();
                        // The error is thrown only after both releases, once the key set id has
                        // been read.
                        if (error != null) {
                            throw error;
                        }
                        Objects.requireNonNull(keySetId);
                    }
                }

                licenseHelper.a(keySetId).toString();

                // If no init data was found, keySetId is whatever the cache held, possibly null,
                // and that value is stored again.
                licenseCache.put(contentId, keySetId);
            }

            // The key set id is handed to the caller's session manager on both the cached and the
            // fresh path.
            drmSession.g(1, keySetId);

        } catch (Throwable th) {
            // Rethrows without wrapping, so checked exceptions escape a method that does not
            // declare them.
            throw rethrow(th);
        }
        return drmSession;
    }

    /**
     * The cast to T is erased, so a checked exception is thrown as itself. The return type only
     * allows callers to write "throw rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static PlayerComponents createCacheComponents(Context context, h.j.b.b.m1.f_2 upstreamFactory) {
        h.j.b.b.k1.a.d_2 cacheStore = new h.j.b.b.k1.a.d_2(upstreamFactory);

        h.j.b.b.k1.c cache = new h.j.b.b.k1.c(
                cacheStore);

        cache.n(2, true);
        cache.e();

        z renderersFactory = new z(context);
        h.j.b.b.x loadControl = new h.j.b.b.x();

        w0 cacheFactory = x.E(context, renderersFactory, cache, loadControl);

        PlayerComponents components = (new PlayerComponents(cache, cacheStore, cacheFactory));

        return components;
    }

    /**
     * In debug mode renderer 2 is forced to a fixed track: group 1 when there are several groups,
     * else group 0, track 0. Otherwise renderer 2 is re-enabled and overrides are cleared.
     */
    public static void applyVideoTrackOverride(boolean debugTrackOverride, h.j.b.b.k1.c trackSelector) {
        if (debugTrackOverride) {
            h.j.b.b.k1.e_2.a trackSelectionInfo = trackSelector.c_3;
            // Before any tracks are mapped there is nothing to override.
            if (trackSelectionInfo == null) {
                return;
            }

            j0 trackGroupArray = trackSelectionInfo.c[2];
            int index;
            if (trackGroupArray.a > 1) {
                index = 1;
            } else {
                index = 0;
            }

            trackSelector.n(2, false);

            // Store a fixed selection override for renderer 2 and apply it
            h.j.b.b.k1.c.f_2 selectionOverride = new h.j.b.b.k1.c.f_2(index, 0);
            h.j.b.b.k1.c.e_2 parameters = trackSelector.d();
            Map<j0, h.j.b.b.k1.c.f_2> override =
                    parameters.z.get(2);
            if (override == null) {
                override = new HashMap<>();
                parameters.z.put(2, override);
            }
            // The stored override is replaced only when it is absent or different.
            if (!override.containsKey(trackGroupArray)
                    || !h.j.b.b.n1.a0.a(override.get(trackGroupArray),
                    selectionOverride)) {
                override.put(trackGroupArray, selectionOverride);

            }
            trackSelector.m(parameters);
        } else {
            trackSelector.n(2, true);
            trackSelector.e();
        }
    }
}
