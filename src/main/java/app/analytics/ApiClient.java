package app.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.milefen.android.androidtv.FirebaseRestAuth;
import com.google.firebase.auth.FirebaseAuth;

import h.j.b.c.j.u0;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import l.a0;
import l.d0;
import l.h0;
import l.w;
import l.x;

import o.b0;
import o.g0;

/**
 * Holds the request settings shared by the whole process and the API client, which is built once
 * when the class loads. configure fills in the header values later.
 */
public class ApiClient {

  /**
   * Read on every request. While it is null, no Authorization header is sent.
   */
  public static TokenProvider tokenProvider;
  public static String userAgent;
  public static String deviceId;
  public static String advertisingId;
  public static boolean limitAdTracking;

  /**
   * Holds the last token the interceptor obtained. It is overwritten on every request and is null
   * when no token was available.
   */
  public static String authToken;

  public static a0.b clientBuilder;

  static {
    clientBuilder = new a0.b();
    // All four builder settings use the same 60-second value.
    clientBuilder.u = l.m0.e_2.b("timeout", 60L, TimeUnit.SECONDS);
    clientBuilder.t = l.m0.e_2.b("timeout", 60L, TimeUnit.SECONDS);
    clientBuilder.v = l.m0.e_2.b("timeout", 60L, TimeUnit.SECONDS);
    clientBuilder.w = l.m0.e_2.b("timeout", 60L, TimeUnit.SECONDS);


    // Runs for each request. It starts from the request's existing headers, adds each of the
    // values below that is set, and sends a rebuilt request.
    x interceptor = new x() {
      @Override
      public h0 a(x.a chain) throws IOException {

        l.m0.h.f_2 realChain = (l.m0.h.f_2) chain;
        d0 request = realChain.e;

        // If there is an auth token available, add it to the header
        String curToken = tokenProvider == null ? null : tokenProvider.getToken();
        // Set before any header is built, so it always matches the token used for this request.
        authToken = curToken;
        l.v.a headerBuilder = request.c.e();
        if (curToken != null) {
          headerBuilder.a("Authorization", curToken);
        }
        if (userAgent != null) {
          headerBuilder.a("User-Agent", userAgent);
        }
        if (deviceId != null) {
          headerBuilder.a("X-MILEFEN-DEVICE-ID", deviceId);
        }
        if (advertisingId != null) {
          headerBuilder.a("X-MILEFEN-ADVERTISING-ID", advertisingId);
          // This header is sent only together with an advertising id, and its value is "true" or
          // "false".
          headerBuilder.a("X-MILEFEN-LIMIT-AD-TRACKING", Boolean.toString(limitAdTracking));
        }
        String[] headers = headerBuilder.a.toArray(new String[headerBuilder.a.size()]);


        d0.a requestBuilder = new d0.a(request);
        l.v.a newHeaders = new l.v.a();
        Collections.addAll(newHeaders.a, headers);
        requestBuilder.c = newHeaders;

        final d0 newRequest = requestBuilder.a();

        return realChain.b(newRequest, realChain.b, realChain.c);
      }
    };
    clientBuilder.d.add(interceptor);

    b0 platform = b0.b;
    List converterFactories = new ArrayList();
    List callAdapterFactories = new ArrayList();
    // The base URL must end in "/", so its last path segment is empty. Otherwise the check below
    // throws while the class loads, and ApiClient cannot be used.
    w baseUrl = w.j("https://api.service.example");
    List pathSegments = baseUrl.f;
    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
      throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
    }
    // The client is built after the interceptor is added, so every call through apiRetrofit goes
    // through it.
    a0 client = new a0(clientBuilder);


    converterFactories.add(new o.l0.b.k_2());
    h.m.a.x.a moshiBuilder = new h.m.a.x.a();
    h.m.a.x moshi = new h.m.a.x(moshiBuilder);
    converterFactories.add(new o.l0.a.a(moshi, false, false, false));


    Executor executorv = platform.a();
    List callAdapterFactoriesv = new ArrayList(callAdapterFactories);
    o.m_2 defaultCallAdapter = new o.m_2(executorv);
    callAdapterFactoriesv.addAll(platform.a ? Arrays.asList(o.i_2.a, defaultCallAdapter) : Collections.singletonList(defaultCallAdapter));

    // Capacity is one for the converter added first, plus the factories above, plus one when the
    // platform flag is set.
    List converterFactoriesv = new ArrayList(1 + converterFactories.size() + (platform.a ? 1 : 0));


    // The list keeps this order: this converter first, then the ones above, then the optional one.
    converterFactoriesv.add(new o.c());
    converterFactoriesv.addAll(converterFactories);
    converterFactoriesv.addAll(platform.a ? Collections.singletonList(o.x.a) : Collections.emptyList());
    // Both factory lists are wrapped as unmodifiable, so anything else must be added before this
    // line.
    apiRetrofit = new g0(client, baseUrl, Collections.unmodifiableList(converterFactoriesv), Collections.unmodifiableList(callAdapterFactoriesv), executorv, false);
  }

  /**
   * Until this runs, requests go out without token, User-Agent or device headers. With
   * spoofApiCalls the token comes from FirebaseRestAuth instead of FirebaseAuth.
   */
  public static void configure(final Context context, boolean spoofApiCalls) {
    if (spoofApiCalls) {
      tokenProvider = new TokenProvider() {
        @Override
        public String getToken() {
          return FirebaseRestAuth.getInstance(context).fetchIdToken(null);
        }
      };
    } else {
      tokenProvider = new TokenProvider() {
        @Override
        public String getToken() {
          String token = null;

          // With no signed-in user the token stays null, and the request is sent without
          // Authorization.
          h.j.c.o.p curUser = FirebaseAuth.getInstance().f;
          if (curUser != null) {
            try {
              h.j.b.c.n.i_2<h.j.c.o.q> task =
                  FirebaseAuth.getInstance(curUser.F()).h(curUser, false);

              h.j.c.o.q result = u0.a(task);
              token = task.m() ? result.a : null;
            } catch (ExecutionException e) {
              // Exceptions are only printed and leave the token null.
              e.printStackTrace();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          return token;
        }
      };
    }

    String appVersion;
    try {
      appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // Placeholder that keeps the User-Agent format when the package lookup fails.
      appVersion = "x.xx";
    }
    // Example: version 2.1 gives "MediaApp Android/2.1 <http.agent> gzip". If http.agent is unset,
    // the text "null" appears in its place.
    userAgent = "MediaApp Android/" + appVersion + " " + System.getProperty("http.agent") + " gzip";
    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    // The advertising id is read on a background thread. Requests sent before it finishes carry no
    // advertising headers.
    new Thread(new Runnable() {
      @Override
      public void run() {
        h.j.b.c.a.m.a.a_2 adInfo;
        try {
          adInfo = h.j.b.c.a.m.a.b(context);
          advertisingId = adInfo.a;
          limitAdTracking = adInfo.b;
        } catch (IOException e) {
          // the advertising id stays unset
        } catch (h.j.b.c.f.g_2 e) {
          // fall back to the values in the system settings
          try {
            ContentResolver resolver = context.getContentResolver();
            // A setting value of 0 means tracking is not limited; any other value means limited.
            limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
            advertisingId = Settings.Secure.getString(resolver, "advertising_id");
          } catch (Settings.SettingNotFoundException ex) {
            // the advertising id stays unset
          }
        }
      }
    }).start();
  }

  public static g0 apiRetrofit;

  public interface TokenProvider {
    String getToken();
  }
}
