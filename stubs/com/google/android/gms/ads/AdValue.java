package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * what an ad earned; the stand-in earns nothing and never reports one.
 */
public class AdValue {
}
