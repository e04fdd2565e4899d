package h.h.a.x.playback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import l.d0;
import l.h0;
import l.x;

public class RetryInterceptor implements x {

    public RetryInterceptor() {
        Map<String, String> dataLocks = new HashMap<>();
    }

    @Override
    public h0 a(final x.a chain) throws IOException {
        l.m0.h.f_2 realChain = (l.m0.h.f_2) chain;
        d0 request = realChain.e;

        long t1 = System.nanoTime();
        String.format("Sending request %s on %s%n",
                request.a_4, realChain.c != null ? realChain.c.b() : null);

        h0 response = realChain.b(request, realChain.b, realChain.c);
        int retryCount = 0;
        // Non-successful responses are retried up to 4 times after the first attempt, 5 requests
        // in all. Requests with "license" in a_4.i get a single attempt.
        while (!request.a_4.i.contains("license") && !response.c() && ((retryCount++) < 4)) {
            new StringBuilder("Error fetching file: ")
                    .append(request.a_4)
                    .append(" ")
                    .append(response.c)
                    .append(" ")
                    .append(response.d)
                    .append(" - retrying ")
                    .append(retryCount)
                    .toString();
            // The failed response is closed before the next attempt, so only the returned response
            // stays open.
            response.close();
            response = realChain.b(request, realChain.b, realChain.c);
            try {
                // The 2 s pause follows each retry, including the last one, so four failed retries
                // add 8 s. An interrupt is swallowed and the loop continues.
                Thread.sleep(2000);
            } catch (InterruptedException err) {
                // ignore
            }
        }

        long t2 = System.nanoTime();
        // Converts nanoseconds to milliseconds, e.g. 2,500,000 ns becomes 2.5 ms.
        Double duration = (t2 - t1) / 1e6d;
        String.format("Received response for %s in %.1fms%n",
                response.a_4.a_4, duration);
        return response;
    }

}
