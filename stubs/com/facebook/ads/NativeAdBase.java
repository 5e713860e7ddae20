// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAdBase): the type only.
package com.facebook.ads;

public abstract class NativeAdBase {
}
