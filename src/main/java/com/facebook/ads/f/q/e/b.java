/*
 * Handles web-view callbacks for the controller it is given. Navigated URLs with the fbad scheme
 * become dispatcher events. Apart from the close URL, each URL is then passed to the click-action
 * factory, using the controller's fields a and b_3.
 */
package com.facebook.ads.f.q.e;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.ads.f.q.b$d;

import java.util.Map;

public class b implements b$d.d_2 {

    public final d_2 a;

    public b(d_2 controller) {
        this.a = controller;
    }

    @Override
    public void a() {
        if (a.g != null
                && !TextUtils.isEmpty(null)) {
            // The runnable checks the controller's view again because the field may be cleared
            // between posting and running.
            a.g.post(new Runnable() {
                @Override
                public void run() {
                    if (a.g != null && !a.g.a_4) {
                        a.g.loadUrl("javascript:null");
                    } else {
                        String tag = d_2.i;
                    }
                }
            });
        }
    }

    @Override
    public void b() {

    }

    @Override
    public void a(int progress) {

    }

    @Override
    public void a(String url, Map<String, String> headers) {
        Uri uri = Uri.parse(url);
        if ("fbad".equals(uri.getScheme()) && uri.getAuthority().equals("close")) {
            com.facebook.ads.f.q.a.a_2 dispatcher = a.f;
            if (dispatcher != null) {
                dispatcher.a("com.facebook.ads.rewarded_video.end_activity");
            }
            return;
        }
        // Recognized fbad authorities report a click but fall through, so the same URI still
        // reaches the action factory below.
        if ("fbad".equals(uri.getScheme()) && com.facebook.ads.f.a.b.b(uri.getAuthority())) {
            com.facebook.ads.f.q.a.a_2 dispatcher = a.f;
            if (dispatcher != null) {
                dispatcher.a("com.facebook.ads.rewarded_video.ad_click");
            }
        }
        com.facebook.ads.f.a.a adsClickable = com.facebook.ads.f.a.b.a(
                a.a,
                a.b_3,
                null,
                uri,
                headers
        );
        // A null result means no action for this URI; any exception from the action is caught so
        // it does not escape the web-view callback.
        if (adsClickable != null) {
            try {
                adsClickable.c();
            } catch (Exception e) {
                String tag = d_2.i;
            }
        }
    }
}
