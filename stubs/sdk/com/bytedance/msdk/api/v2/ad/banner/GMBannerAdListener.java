package com.bytedance.msdk.api.v2.ad.banner;

/** Stand-in for the ad SDK's banner listener type, which the app only declares. */
public interface GMBannerAdListener {
}
