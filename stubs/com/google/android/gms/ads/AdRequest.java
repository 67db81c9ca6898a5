// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder; it only carries the request
// to the other stand-ins.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            // Extras are dropped, unlike the real Builder.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
