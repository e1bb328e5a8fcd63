// Stand-in for Play services' TaskApiCall (minified h_2) and its Builder (a_2): holds the remote
// call that the GoogleApi stand-in (y4.f_2) runs against its client.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

import z4.i_2;

public class h_2 {
    private final i_2 remoteCall;

    h_2(i_2 remoteCall) {
        this.remoteCall = remoteCall;
    }

    public static a_2 a() {
        return new a_2();
    }

    public void run(Object client, Object completionSource) {
        remoteCall.accept(client, completionSource);
    }

    public static class a_2 {
        private i_2 remoteCall;

        // setFeatures and setAutoResolveMissingFeatures serve Play services' feature check,
        // which this stand-in has no part of.
        public a_2 d(Feature... features) {
            return this;
        }

        public a_2 c(boolean autoResolveMissingFeatures) {
            return this;
        }

        public a_2 b(i_2 remoteCall) {
            this.remoteCall = remoteCall;
            return this;
        }

        public h_2 a() {
            return new h_2(remoteCall);
        }
    }
}
