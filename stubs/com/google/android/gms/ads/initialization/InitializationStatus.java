package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here):
 * the state of the SDK's adapters.
 */
public interface InitializationStatus {
}
