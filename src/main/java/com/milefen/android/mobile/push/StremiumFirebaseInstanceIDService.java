package com.milefen.android.mobile.push;

import com.google.firebase.iid.FirebaseInstanceId;

import h.j.c.d_2;
import h.j.c.v.j_2;
import h.j.c.v.v;

public class StremiumFirebaseInstanceIDService extends j_2 {
    @Override
    public void onCreate() {
        super.onCreate();
        v instanceIdStore = FirebaseInstanceId.j;
        // Runs after super.onCreate(), so every service creation also calls g() on the instance.
        FirebaseInstanceId.getInstance(d_2.c()).g();
    }
}
