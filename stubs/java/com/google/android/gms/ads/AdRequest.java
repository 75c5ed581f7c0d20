package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request (the ad library is not served here): carries nothing.
 */
public class AdRequest {
    /** Stand-in for the ad request's builder. */
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
