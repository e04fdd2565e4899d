/*
 * Contract for attaching to a video view and detaching from it.
 */
package com.facebook.ads.f.q.h$b;

import com.facebook.ads.f.q.h$f;

public interface b {

    void a(h$f videoView);

    void b(h$f videoView);
}
