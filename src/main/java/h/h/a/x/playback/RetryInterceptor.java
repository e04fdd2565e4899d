package h.h.a.x.playback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public RetryInterceptor() {
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        int retryCount = 0;
        // Non-successful responses are retried up to 4 times after the first attempt, 5 requests
        // in all. Requests with "license" in their URL get a single attempt.
        while (!request.url().toString().contains("license") && !response.isSuccessful() && ((retryCount++) < 4)) {
            // The failed response is closed before the next attempt, so only the returned response
            // stays open.
            response.close();
            response = chain.proceed(request);
            try {
                // The 2 s pause follows each retry, including the last one, so four failed retries
                // add 8 s. An interrupt (a cancelled call) is kept and ends the retries, and the
                // latest response is returned.
                Thread.sleep(2000);
            } catch (InterruptedException err) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        return response;
    }

}
