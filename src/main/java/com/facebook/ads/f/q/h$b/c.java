/*
 * Base view for video plugins. a(videoView) stores the video view and then calls the c() hook.
 * b(videoView) calls the d() hook before clearing the field, so subclasses can still use the video
 * view in both hooks.
 */
package com.facebook.ads.f.q.h$b;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.f.q.h$f;

public abstract class c extends RelativeLayout implements b {

    public h$f a_4;

    /**
     * Only this constructor sets match-parent layout params; the single-argument one leaves them
     * unset.
     */
    public c(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public c(Context context) {
        super(context);
    }

    @Override
    public void a(h$f videoView) {
        this.a_4 = videoView;
        c();
    }

    public void c() {}

    @Override
    public void b(h$f videoView) {
        d();
        this.a_4 = null;
    }

    public void d() {
    }

    public h$f getVideoView() {
        return a_4;
    }
}
