/*
 * A native-ad media view that finds its first child of type r, registers l and a bottom-left
 * controls view in that child's list b, and drives the tracker m with callback n. Attach, detach,
 * visibility and window-focus callbacks all route through b(), which starts m only when the view
 * is visible, attached and focused and stops it otherwise. A touch release, once a() has installed
 * the listener, starts a fullscreen activity with the video source, playback position and the
 * logger's serialized quality state. setNativeAd clears the per-ad flags and restarts m.
 */
package com.facebook.ads.f.q;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.c;
import com.facebook.ads.f.c.d_2;

import java.util.ArrayList;

public final class h_2 extends c {
    public static final String s = h_2.class.getSimpleName();
    /**
     * Cleared by setNativeAd.
     */
    public boolean q;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; b() reads it as the attached
     * condition.
     */
    public boolean p;
    /**
     * Set by b() when tracking stops while the video is PAUSED; cleared by setNativeAd.
     */
    public boolean r;
    /**
     * First direct child of type r found during construction, or null, in which case touches do
     * nothing and the paused check is skipped.
     */
    public r o;
    public final h$g$r l;
    public final com.facebook.ads.f.o.a.a_2 n;
    public final com.facebook.ads.f.o.a m;

    public h_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.l = new h$g$r(context);
        this.n = new g_2(this);
        this.m = new com.facebook.ads.f.o.a(this, 50, 0, true, this.n);
        this.setVolume(0.0F);
        // Both paddings scale by i_2.b; with a factor of 2.0, smallPadding is 4 and largePadding
        // is 50.
        int smallPadding = (int)(2.0F * com.facebook.ads.f.n.a.i_2.b);
        int largePadding = (int)(25.0F * com.facebook.ads.f.n.a.i_2.b);
        h$g$s controls = new h$g$s(this.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controls.setPadding(smallPadding, largePadding, largePadding, smallPadding);
        controls.setLayoutParams(params);

        // Only children already present after the super constructor are scanned, and the scan
        // stops at the first match.
        for(int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof r) {
                this.o = (r)child;
                break;
            }
        }

        // Without an r child, l and controls are never registered anywhere.
        h$f videoView = this.o;
        if(videoView != null) {
            videoView.b.add(this.l);
            videoView.b.add(controls);
        }

        // These m fields are overwritten after its constructor has run.
        this.m.h_4 = 0;
        this.m.i = 250;
    }

    @Override
    public void a() {
        // The listener returns true for every event, so all touches are consumed, but only
        // ACTION_UP acts.
        this.setOnTouchListener(new OnTouchListener() {
            // On release, hands the video over to the fullscreen activity, falling back to com.facebook.ads.a.
            public boolean onTouch(View view, MotionEvent event) {
                if(h_2.this.o != null && event.getAction() == MotionEvent.ACTION_UP) {
                    r videoView = h_2.this.o;
                    Context context = videoView.getContext();
                    Intent intent = new Intent(context, AudienceNetworkActivity.class);
                    // These checks run outside the try below, so their IllegalStateException
                    // escapes onTouch.
                    if (videoView.z == null || videoView.y == null) {
                        throw new IllegalStateException("Must setVideoReportUri first.");
                    }
                    if (videoView.A == null && videoView.C == null) {
                        throw new IllegalStateException("Must setVideoURI or setVideoMPD first.");
                    }
                    intent.putExtra("useNativeCtaButton", videoView.D);
                    intent.putExtra("viewType", com.facebook.ads.f.p.b.FULL_SCREEN_VIDEO);
                    // videoURL is null when only an MPD is set.
                    intent.putExtra("videoURL", videoView.A == null ? null : videoView.A.toString());
                    String clientToken = videoView.B;
                    // A null token is sent as an empty string.
                    intent.putExtra("clientToken", clientToken == null ? "" : clientToken);
                    intent.putExtra("videoMPD", videoView.C);
                    intent.putExtra("predefinedOrientationKey", 13);
                    // Passing the current position lets the fullscreen player continue from the
                    // same spot.
                    intent.putExtra("videoSeekTime", videoView.getCurrentPosition());
                    intent.putExtra("uniqueId", videoView.s);
                    h$i videoLogger = videoView.y;
                    int lastProgress = videoLogger.g;
                    // The logger's b is called with the last progress time as both arguments
                    // before its state is read.
                    videoLogger.b(lastProgress, lastProgress);
                    Bundle loggerState = new Bundle();
                    loggerState.putInt("lastProgressTimeMS", videoLogger.g);
                    loggerState.putInt("lastBoundaryTimeMS", videoLogger.h_4);
                    com.facebook.ads.f.c.a qualityManager = videoLogger.f;
                    Bundle qualityState = new Bundle();
                    qualityState.putSerializable("STATISTICS", qualityManager.c);
                    // Each quality test becomes a Bundle of five entries, kept in list order.
                    ArrayList<Bundle> tests = new ArrayList<>(qualityManager.b.size());
                    for (d_2 test : qualityManager.b) {
                        Bundle testState = new Bundle();
                        testState.putSerializable("viewableStats", test.a);
                        testState.putSerializable("testStats", test.b);
                        testState.putBoolean("ended", test.d);
                        testState.putBoolean("passed", test.e);
                        testState.putBoolean("complete", test.f);
                        tests.add(testState);
                    }
                    qualityState.putParcelableArrayList("TESTS", tests);
                    loggerState.putBundle("adQualityManager", qualityState);
                    intent.putExtra("videoLogger", loggerState);
                    // NEW_TASK is required by Android when startActivity is called from a
                    // non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        try {
                            videoView.a_4.a(false);
                            videoView.setVisibility(View.GONE);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent.setClass(context, com.facebook.ads.a.class);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        com.facebook.ads.f.i.b.a(com.facebook.ads.f.i.a.b(e,
                                "Error occurred while loading fullscreen video activity."));
                    }
                }

                return true;
            }
        });
    }

    // Tracks visibility only while attached, visible and focused; otherwise remembers a paused video.
    public final void b() {
        if(this.getVisibility() == View.VISIBLE && this.p && this.hasWindowFocus()) {
            this.m.e();
        } else {
            if(this.o != null && this.o.getState() == h$i$h.PAUSED) {
                this.r = true;
            }

            this.m.h();
        }
    }

    public void onAttachedToWindow() {
        // super runs first, so b() sees the view already attached.
        super.onAttachedToWindow();
        this.p = true;
        this.b();
    }

    public void onDetachedFromWindow() {
        // p is cleared before b() so detaching always stops m; super runs last.
        this.p = false;
        this.b();
        super.onDetachedFromWindow();
    }

    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        this.b();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.b();
    }

    @Override
    public void setNativeAd(com.facebook.ads.d_2 nativeAd) {
        super.setNativeAd(nativeAd);
        // Resets the flags before tracking restarts for the new ad.
        this.q = false;
        this.r = false;
        if (nativeAd != null) {
            nativeAd.a();
        }
        // Clears any image left from the previous ad.
        this.l.setImage(null);
        this.m.e();
    }
}
