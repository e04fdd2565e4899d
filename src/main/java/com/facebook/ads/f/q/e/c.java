/*
 * Listener bound to a controller; it declares no methods of its own.
 */
package com.facebook.ads.f.q.e;

public class c implements com.facebook.ads.f.n.c.d_2.a {

    public final d_2 a;

    public c(d_2 controller) {
        this.a = controller;
    }

}
