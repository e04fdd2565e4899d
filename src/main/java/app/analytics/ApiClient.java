/*
 * Builds the one shared Retrofit instance for the backend API and holds the static per-device
 * values that go out with each request. The static block builds an OkHttp client with an
 * interceptor that reads the token provider, user agent, device ID and advertising fields each
 * time a request is sent, so values set later by configure apply to every later request. configure
 * installs the token source and fills the user agent and device ID at once. It fills the
 * advertising fields from a background thread, so requests sent before that thread finishes go out
 * without advertising headers.
 */
package app.analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.milefen.android.androidtv.FirebaseRestAuth;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

  /**
   * Source of the Authorization value. While it is null, before configure runs, requests carry no
   * Authorization header.
   */
  public static TokenProvider tokenProvider;
  public static String userAgent;
  public static String deviceId;
  /**
   * Written by the background thread in configure. The advertising headers are sent only while
   * this is non-null, and limitAdTracking is only ever sent together with it.
   */
  public static String advertisingId;
  public static boolean limitAdTracking;

  /**
   * Overwritten on every request with the token just fetched, null included, so it always reflects
   * the most recent fetch rather than a cached value that gets reused.
   */
  public static String authToken;

  /**
   * apiRetrofit uses the client built from this builder once, in the static block.
   */
  public static OkHttpClient.Builder clientBuilder;

  static {
    clientBuilder = new OkHttpClient.Builder();
    clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
    clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
    clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
    // All four limits are 60 seconds; callTimeout caps the whole call rather than a single
    // connect, read or write.
    clientBuilder.callTimeout(60L, TimeUnit.SECONDS);


    Interceptor interceptor = new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        // If there is an auth token available, add it to the header
        String curToken = tokenProvider == null ? null : tokenProvider.getToken();
        authToken = curToken;
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (curToken != null) {
          // add appends, so a request that already carries an Authorization header ends up with
          // two values.
          headerBuilder.add("Authorization", curToken);
        }
        if (userAgent != null) {
          // Unlike the add calls around it, set replaces any User-Agent already on the request.
          headerBuilder.set("User-Agent", userAgent);
        }
        if (deviceId != null) {
          headerBuilder.add("X-MILEFEN-DEVICE-ID", deviceId);
        }
        if (advertisingId != null) {
          headerBuilder.add("X-MILEFEN-ADVERTISING-ID", advertisingId);
          // Boolean.toString sends "true" or "false".
          headerBuilder.add("X-MILEFEN-LIMIT-AD-TRACKING", Boolean.toString(limitAdTracking));
        }
        Request.Builder requestBuilder = request.newBuilder();
        requestBuilder.headers(headerBuilder.build());

        final Request newRequest = requestBuilder.build();

        // The rebuilt request keeps the original URL, method and body; only its headers differ.
        return chain.proceed(newRequest);
      }
    };
    clientBuilder.addInterceptor(interceptor);

    // The base URL must end in "/". The system property points the app at another backend.
    HttpUrl baseUrl = HttpUrl.get(System.getProperty("milefen.api.baseUrl", "https://api.service.example"));
    OkHttpClient client = clientBuilder.build();
    Moshi moshi = new Moshi.Builder().build();
    // Callbacks run on the main thread, as Retrofit's Android platform runs them.
    final Handler mainThread = new Handler(Looper.getMainLooper());
    Executor executor = new Executor() {
      @Override
      public void execute(Runnable command) {
        mainThread.post(command);
      }
    };
    // Scalars is registered before Moshi, and Retrofit uses the first factory that accepts a type.
    // String and primitive bodies, such as the link code read in LinkAccountTask, are therefore
    // taken as raw text rather than parsed as JSON.
    apiRetrofit = new Retrofit.Builder().client(client).baseUrl(baseUrl).callbackExecutor(executor)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build();
  }

  /**
   * Can be called more than once. Each call replaces the token provider and starts another
   * advertising lookup. When spoofApiCalls is true, tokens come from FirebaseRestAuth with a null
   * argument; otherwise they come from the signed-in FirebaseAuth user.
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

          FirebaseUser curUser = FirebaseAuth.getInstance().getCurrentUser();
          if (curUser != null) {
            try {
              // With forceRefresh false, the cached ID token is returned unless it has expired.
              Task<GetTokenResult> task = curUser.getIdToken(false);

              // Tasks.await blocks the thread that is sending the request, which for enqueued
              // calls is an OkHttp worker. A failed task surfaces as ExecutionException, so token
              // stays null and the request goes out without Authorization.
              GetTokenResult result = Tasks.await(task);
              token = task.isSuccessful() ? result.getToken() : null;
            } catch (ExecutionException e) {
              e.printStackTrace();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // Null when no user is signed in or the fetch failed.
          return token;
        }
      };
    }

    String appVersion;
    try {
      appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // Placeholder so the user agent can still be built.
      appVersion = "x.xx";
    }
    // For versionName "3.4" this is the app prefix with "Android/3.4", then the system http.agent
    // value, then "gzip", separated by spaces.
    userAgent = "MediaApp Android/" + appVersion + " " + System.getProperty("http.agent") + " gzip";
    // ANDROID_ID is read once here and sent on every later request.
    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    // The lookup gets its own thread because AdvertisingIdClient blocks and may not be called on
    // the main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        AdvertisingIdClient.Info adInfo;
        try {
          adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
          advertisingId = adInfo.getId();
          limitAdTracking = adInfo.isLimitAdTrackingEnabled();
        } catch (IOException | GooglePlayServicesRepairableException e) {
          // the advertising id stays unset
        } catch (GooglePlayServicesNotAvailableException e) {
          // fall back to the values in the system settings
          try {
            ContentResolver resolver = context.getContentResolver();
            // This is read before advertising_id, so if the setting is missing, neither field
            // changes. Any nonzero value means tracking is limited.
            limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
            // getString returns null for an absent key, which keeps the advertising headers off.
            advertisingId = Settings.Secure.getString(resolver, "advertising_id");
          } catch (Settings.SettingNotFoundException ex) {
            // the advertising id stays unset
          }
        }
      }
    }).start();
  }

  /**
   * Assigned in the static block above. Because this declaration has no initializer, nothing
   * resets the value afterwards; adding one here would run after the block and overwrite it.
   */
  public static Retrofit apiRetrofit;

  /**
   * getToken is called once per request, on the sending thread, and may block. Its result goes
   * into Authorization as is, with no scheme prefix added, and null means no header is sent.
   */
  public interface TokenProvider {
    String getToken();
  }
}
