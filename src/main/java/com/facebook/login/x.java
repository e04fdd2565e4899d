package com.facebook.login;

/**
 * The app's own media and DVR dialog helpers, kept under the name a shrinker gave them.
 */
public class x {
}
