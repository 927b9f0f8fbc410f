package com.applovin.sdk;

/** Stand-in for the ad service's ad (no ad server is reached here). */
public interface AppLovinAd {
}
