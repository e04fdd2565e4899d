/*
 * An interface with no members in this package.
 */
package com.facebook.ads.f.q;

public interface s {
}
