/*
 * States telling whether a video is not started, started by the user, or started automatically.
 */
package com.facebook.ads.f.q.h$b;

public enum a {NOT_STARTED, USER_STARTED, AUTO_STARTED}
