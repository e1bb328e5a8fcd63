// Stand-in for Play services' TaskApiCall (minified h_2) and its Builder: holds the remote call
// that the GoogleApi stand-in (y4.f_2) runs against its client. The real TaskApiCall goes with the
// real GoogleApi, which needs Play services on the device.
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.TaskCompletionSource;

public class h_2 {
    private final RemoteCall<Object, TaskCompletionSource<?>> remoteCall;

    h_2(RemoteCall<Object, TaskCompletionSource<?>> remoteCall) {
        this.remoteCall = remoteCall;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void run(Object client, TaskCompletionSource<?> completionSource) {
        try {
            remoteCall.accept(client, completionSource);
        } catch (RemoteException e) {
            completionSource.setException(e);
        }
    }

    public static class Builder {
        private RemoteCall<Object, TaskCompletionSource<?>> remoteCall;

        // setFeatures and setAutoResolveMissingFeatures serve Play services' feature check,
        // which this stand-in has no part of.
        public Builder setFeatures(Feature... features) {
            return this;
        }

        public Builder setAutoResolveMissingFeatures(boolean autoResolveMissingFeatures) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder run(RemoteCall<?, ? extends TaskCompletionSource<?>> remoteCall) {
            this.remoteCall = (RemoteCall<Object, TaskCompletionSource<?>>) remoteCall;
            return this;
        }

        public h_2 build() {
            return new h_2(remoteCall);
        }
    }
}
