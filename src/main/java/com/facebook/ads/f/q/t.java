/*
 * Runs a full-screen rewarded video around the h$f view it is given. The constructor builds two
 * RelativeLayouts, a plugin controller, a content helper and an impression tracker, then
 * subscribes five event handlers to the video's event bus, and onDestroy unsubscribes the same
 * five. On completion it sets w, dims and animates layout o, hides the video, adds end content
 * chosen by d_2's type, and reports the completed event to the listener. The error handler reports
 * an error and stops playback. Impressions go from tracker i_4 to callback j, which uses k so it
 * reports ad_impression only once.
 */
package com.facebook.ads.f.q;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.f.i.c;
import com.facebook.ads.f.q.e.d_2;
import com.facebook.ads.f.q.e.d_2$a;
import com.facebook.ads.f.q.e.e_2;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import shared.common.util.Strings;

public class t implements a {
    /**
     * Each of these sizes is a fixed number multiplied by the factor in i_2.b and truncated. With
     * a factor of 3.0, z is 48, C is 168 and A is 216.
     */
    public static final int x;
    public static final int y;
    public static final int z;
    public static final int A;
    public static final int B;
    public static final int C;
    public static final int D;
    public static final int E;
    /**
     * This one params instance is static, so every t shares it. It sizes both the dimming
     * container and the full-size end content.
     */
    public static final RelativeLayout.LayoutParams F;

    static {
        float density = com.facebook.ads.f.n.a.i_2.b;
        x = (int) (12.0F * density);
        y = (int) (18.0F * density);
        z = (int) (16.0F * density);
        A = (int) (72.0F * density);
        B = (int) (density * 56.0F);
        C = (int) (56.0F * density);
        D = (int) (28.0F * density);
        E = (int) (density * 20.0F);
        F = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public h$g$u u;

    /**
     * Returns true until the completion handler sets w, and false from then on.
     */
    public final AudienceNetworkActivity.b a_4 =
            new AudienceNetworkActivity.b() {
                @Override
                public boolean a() {
                    return !t.this.w;
                }
            };

    /**
     * Completion handler: it does nothing once t_2 is null.
     */
    public final h$f$d b_3 =
            new h$f$d() {
                @Override
                public void b(c event) {
                    h$f$c completedEvent = (h$f$c) event;
                    t outer = t.this;
                    if (outer.t_2 != null) {
                        d_2 helper = outer.v;
                        Objects.requireNonNull(helper.c);
                        if (!TextUtils.isEmpty(null)) {
                            HashMap<String, String> params = new HashMap<>();
                            // Triggers the task class initialization
                            Object ignored = com.facebook.ads.f.n.c.d_2.f;
                            Context context = helper.a;
                            com.facebook.ads.f.n.c.d_2 task = new com.facebook.ads.f.n.c.d_2(context, params);
                            task.e = new com.facebook.ads.f.q.e.c(helper);
                            Executor executor = helper.e;
                            Objects.requireNonNull(helper.c);
                            task.executeOnExecutor(executor, new String[]{null});
                        }

                        t owner = t.this;
                        // Setting w here flips the answer of a_4 to false.
                        owner.w = true;
                        // The dimming container is inserted at index 0, beneath every existing
                        // child of o. It is skipped when the context has already been cleared.
                        if (owner.r_2 != null) {
                            Context context = owner.r_2;
                            FrameLayout container = new FrameLayout(context);
                            container.setLayoutParams(t.F);

                            com.facebook.ads.f.n.a.i_2.b(container, 0xa6000000);
                            owner.o.addView(container, 0);
                        }

                        // beginDelayedTransition must run before the visibility and child changes
                        // below, so that those changes are animated over 200 ms with an
                        // accelerate-decelerate curve.
                        TransitionSet transition = new AutoTransition();
                        transition.setDuration(200L);
                        transition.setInterpolator(new AccelerateDecelerateInterpolator());
                        TransitionManager.beginDelayedTransition(owner.o, transition);

                        h$f videoView = owner.s;
                        if (videoView != null) {
                            videoView.c();
                            // INVISIBLE, unlike GONE, keeps the video's layout space, so the
                            // siblings do not move.
                            owner.s.setVisibility(View.INVISIBLE);
                        }

                        com.facebook.ads.f.n.a.i_2.c(owner.s, null, owner.p, owner.l);

                        d_2 contentHelper = owner.v;
                        // The generated switch map turns the enum ordinal into its case number, so
                        // the cases 1 and 2 here are map values and not ordinals.
                        d_2.b contentType = contentHelper.a();
                        Pair pair;
                        switch (d_2$a.$SwitchMap$com$facebook$ads$f$q$e$d_2$b[contentType.ordinal()]) {
                            case 1: {
                                // The callback is kept in the field h_4 because the web view gets
                                // it only through a WeakReference. Without that field it could be
                                // collected. The page is the HTML in d, loaded against
                                // Strings.getBaseUrl().
                                contentHelper.h_4 = new com.facebook.ads.f.q.e.b(contentHelper);
                                Context context = contentHelper.a;
                                b$d.d_2 callback = contentHelper.h_4;
                                WeakReference reference = new WeakReference<>(callback);
                                (contentHelper.g = new b$d(context, reference, 1))
                                        .loadDataWithBaseURL(Strings.getBaseUrl(), contentHelper.d,
                                                "text/html", "utf-8", null);
                                b$d webView = contentHelper.g;
                                pair = new Pair<>(contentType, webView);
                                break;
                            }
                            case 2: {
                                // Triggers the RecyclerView class initialization
                                Object ignored = RecyclerView.E0;
                                Context context = contentHelper.a;
                                RecyclerView carousel = new RecyclerView(context, null);
                                // The 0 passed to LinearLayoutManager is RecyclerView's horizontal
                                // orientation, so items scroll sideways. The adapter receives the
                                // item size d_2.j.
                                carousel.setLayoutManager(new LinearLayoutManager(0, false));
                                Objects.requireNonNull(contentHelper.c);
                                List items = Collections.unmodifiableList(null);
                                int itemSize = d_2.j;
                                carousel.setAdapter(new e_2(items, itemSize));
                                pair = new Pair<>(contentType, carousel);
                                break;
                            }
                            default: {
                                Context context = contentHelper.a;
                                Objects.requireNonNull(contentHelper.c);
                                new com.facebook.ads.f.q.d.f_2(context, true, false, false);
                                throw null;
                            }
                        }

                        // Cases are ordinals of d_2.b
                        switch (((d_2.b) pair.first).ordinal()) {
                            // The raw ordinal is used here, so it can differ from the mapped case
                            // numbers above. This type fills o through the shared F.
                            case 1:
                                com.facebook.ads.f.n.a.i_2.c(new View[]{null});
                                owner.o.addView((View) pair.second, t.F);
                                break;
                            case 0:
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT)
                                        .setMargins(0, t.C, 0, 0);
                                throw null;
                            case 2: {
                                com.facebook.ads.f.n.a.i_2.c(new View[]{null});
                                // Carousel content is WRAP_CONTENT high, centred vertically, with
                                // margin z on all four sides.
                                RelativeLayout.LayoutParams carouselParams =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                                carouselParams.addRule(RelativeLayout.CENTER_VERTICAL);
                                int padding = t.z;
                                carouselParams.setMargins(padding, padding, padding, padding);
                                owner.o.addView((View) pair.second, carouselParams);
                                break;
                            }
                            default:
                                break;
                        }

                        ((AudienceNetworkActivity.c) t.this.t_2).b(
                                "com.facebook.ads.rewarded_video.completed", completedEvent);
                    }
                }
            };

    /**
     * Error handler: it sends the error name to the listener if there is one, then stops the video
     * through a_4.c() and f(), and calls h() on the tracker. This is the same stop sequence
     * onDestroy uses.
     */
    public final h$f$f c =
            new h$f$f() {
                @Override
                public void b(c event) {
                    h$f$e errorEvent = (h$f$e) event;
                    a.a_2 listener = t.this.t_2;
                    if (listener != null) {
                        listener.a("com.facebook.ads.rewarded_video.error");
                    }

                    t outer = t.this;
                    h$f videoView = outer.s;
                    if (videoView != null) {
                        videoView.a_4.c();
                        outer.s.f();
                    }

                    com.facebook.ads.f.o.a tracker = outer.i_4;
                    if (tracker != null) {
                        tracker.h();
                    }
                }
            };

    public final h$f$n d =
            new h$f$n() {
                @Override
                public void b(c event) {
                    // Start handler: it marks the start as USER_STARTED, calls e() on the tracker,
                    // copies a_4.d() into q, and shows p when that value is true or hides it with
                    // GONE.
                    h$f$m startedEvent = (h$f$m) event;
                    h$f videoView = t.this.s;
                    if (videoView != null) {
                        videoView.b(com.facebook.ads.f.q.h$b.a.USER_STARTED);
                        t.this.i_4.e();
                        t outer = t.this;
                        outer.q.set(outer.s.a_4.d());
                        t owner = t.this;
                        owner.p.setVisibility(owner.q.get() ? View.VISIBLE : View.GONE);
                    }
                }
            };

    public final h$f$v e =
            new h$f$v() {
                @Override
                public void b(c event) {
                    // The event's b and a values are passed to k together with the video view.
                    h$f$u viewEvent = (h$f$u) event;
                    t outer = t.this;
                    outer.k.b(viewEvent.b, outer.s, viewEvent.a);
                }
            };

    public final h$f$p f =
            new h$f$p() {
                @Override
                public void b(c event) {
                    h$f$o pauseEvent = (h$f$o) event;
                    h$f videoView = t.this.s;
                }
            };

    /**
     * k gates callback j: j reports only while k.c() is false, and it calls k.a() before
     * reporting.
     */
    public final com.facebook.ads.f.n.a.h_2 k = new com.facebook.ads.f.n.a.h_2();
    /**
     * Holds the value read from a_4.d() when playback starts, and decides whether p is visible.
     */
    public final AtomicBoolean q = new AtomicBoolean(false);
    /**
     * This is false until completion, and nothing in this class resets it.
     */
    public boolean w = false;
    public Context r_2;
    public a.a_2 t_2;
    public h$f s;
    public final com.facebook.ads.f.k.c h_4;
    public final com.facebook.ads.f.b.b g_4;
    public final RelativeLayout n_3;
    public final RelativeLayout o;
    public final h$g$w l;
    public final h$g$q p;
    public d_2 v;
    public final com.facebook.ads.f.o.a.a_2 j;
    public final com.facebook.ads.f.o.a i_4;
    public final h$g m;

    /**
     * The video view must be non-null, because the constructor dereferences it when building the
     * tracker, the controller and the bus subscriptions. A null adConfig throws immediately.
     */
    public t(Context context, com.facebook.ads.f.k.c adData, h$f videoView,
             a.a_2 listener, com.facebook.ads.f.b.b adConfig) {
        this.r_2 = context;
        this.t_2 = listener;
        this.s = videoView;
        this.h_4 = adData;
        this.g_4 = adConfig;
        Objects.requireNonNull(adConfig);
        n_3 = new RelativeLayout(context);
        o = new RelativeLayout(context);
        l = new h$g$w(this.r_2);
        p = new h$g$q(this.r_2);
        // The content helper captures the listener as it is at construction time.
        v = new d_2(this.r_2, adData, adConfig, this.t_2);

        // The blur task is built over o with size E. Its c flag comes from the config key
        // adnw_android_disable_blur, read with a default of false, after a() has run and before
        // b(null).
        b$g blurTask = new b$g(o, E);
        blurTask.a();

        blurTask.c = com.facebook.ads.f.j.a.f(this.r_2)
                .c("adnw_android_disable_blur", false);
        blurTask.b(null);

        j = new com.facebook.ads.f.o.a.a_2() {
            @Override
            public void a() {
                // With k consulted first, a second call does nothing, so ad_impression reaches the
                // listener at most once per k state.
                if (!t.this.k.c()) {
                    t.this.k.a();
                    HashMap<String, String> extraData = new HashMap<>();
                    Objects.requireNonNull(t.this.g_4);
                    if (!TextUtils.isEmpty(null)) {
                        t.this.i_4.f(extraData);
                        extraData.put("touch", Strings.encode(t.this.k.d()));
                        t outer = t.this;
                        com.facebook.ads.f.k.c adInfo = outer.h_4;
                        Objects.requireNonNull(outer.g_4);
                        ((com.facebook.ads.f.k.d_2) adInfo).c(null, extraData);
                    }

                    a.a_2 listener = t.this.t_2;
                    if (listener != null) {
                        listener.a("com.facebook.ads.rewarded_video.ad_impression");
                    }
                }
            }
        };
        // The tracker watches the video view with argument 1 and calls back into j. Its h_4 field
        // is set to 250 after construction.
        i_4 = new com.facebook.ads.f.o.a(this.s, 1, j);
        i_4.h_4 = 250;

        m = new h$g(this.r_2, adData, this.s, null);

        // The video is configured full screen with a black background before any handler can fire.
        this.s.a_4.b(true);
        this.s.setIsFullScreen(true);
        this.s.setBackgroundColor(Color.BLACK);

        // The same five handlers are passed to f() in onDestroy to unsubscribe them.
        this.s.getEventBus().c(b_3, c, d, e, f);
    }

    @Override
    public void setListener(a.a_2 listener) {

    }

    @Override
    public void b(Intent intent, Bundle savedInstanceState, AudienceNetworkActivity activity) {
        // Without both a video view and a listener, no plugins are attached.
        if (s == null || t_2 == null) {
            return;
        }

        s.c();
        // Plugins are added to the video's list in a fixed order: h$g$t, p, l, u and then the
        // fader. The fader wraps u with FADE_OUT_ON_PLAY.
        s.b.add(new h$g$t(r_2));
        s.b.add(p);
        s.b.add(l);

        u = new h$g$u(r_2, true);
        h$g$n fader = new h$g$n(u, h$g$n.e_2.FADE_OUT_ON_PLAY, true);
        s.b.add(u);
        s.b.add(fader);

        new com.facebook.ads.f.q.e.a(r_2, A, h_4, t_2,
                v.a() == d_2.b.INFO,
                v.a() == d_2.b.INFO);
        throw null;
    }

    @Override
    public void a(Bundle outState) {

    }

    @Override
    public void i() {
        if (s != null) {
            s.a_4.a(true);
        }
    }

    @Override
    public void j() {
        // Resumes only when the video exists, its state is PAUSED and a listener is set. In the
        // PLAYING state, for example, nothing happens. The current position is handed to a_4
        // before the USER_STARTED start.
        if (s == null || s.getState() == h$i$h.PAUSED) {
            if (s == null || t_2 == null) {
                return;
            }

            int position = s.getCurrentPosition();
            s.a_4.a(position);
            s.b(com.facebook.ads.f.q.h$b.a.USER_STARTED);
        }
    }

    @Override
    public void onDestroy() {

        // Playback and tracking stop first, the same way the error handler stops them.
        if (s != null) {
            s.a_4.c();
            s.f();
        }

        if (i_4 != null) {
            i_4.h();
        }

        if (s != null) {
            // The handlers have to be unsubscribed here, because s is set to null further down and
            // the bus is reached only through s.
            s.getEventBus().f(b_3, c, d, e, f);
        }

        Objects.requireNonNull(g_4);
        if (!TextUtils.isEmpty(null)) {
            HashMap<String, String> extraData = new HashMap<>();
            i_4.f(extraData);
            extraData.put("touch", Strings.encode(k.d()));
            Objects.requireNonNull(g_4);
            ((com.facebook.ads.f.k.d_2) h_4).e(null, extraData);
        }

        h$g controller = m;
        // The controller's cleanup is posted to the state handler of its u rather than run inline.
        controller.u.getStateHandler().post(new h$h(controller));
        s = null;

        d_2 helper = v;
        b$d webView = helper.g;
        // The web view exists only if web content was built. Both the view and its callback field
        // are cleared, so neither outlives the screen.
        if (webView != null) {
            webView.destroy();
            helper.g = null;
            helper.h_4 = null;
        }

        // Nulling the listener and the context turns later completion and impression callbacks
        // into no-ops through their null checks.
        t_2 = null;
        r_2 = null;

        h$g$w plugin = l;
        plugin.d();
        plugin.c = null;
        plugin.d = null;
    }
}
