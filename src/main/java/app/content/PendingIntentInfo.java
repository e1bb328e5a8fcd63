/*
 * Wraps a PendingIntent, which may be null, so it can be passed as a Parcelable. The PendingIntent
 * is nested in a Bundle under "pendingIntent" on write and read back using the companion's class
 * loader. getCreatorPackageName reports the package that created it, or "" when there is none.
 * Companion.createBroadcast makes a fresh instance from a broadcast PendingIntent.
 */
package app.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PendingIntentInfo implements Parcelable {

    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<PendingIntentInfo> CREATOR;

    private final PendingIntent pendingIntent;

    /**
     * null is accepted; getCreatorPackageName and writeToParcel both work with a null value.
     */
    public PendingIntentInfo(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    private PendingIntentInfo(Bundle bundle) {
        this(bundle == null ? null : (PendingIntent) bundle.getParcelable("pendingIntent"));
    }

    private PendingIntentInfo(Parcel parcel) {
        // A class loader is supplied because the Bundle carries a Parcelable PendingIntent.
        this(parcel.readBundle(Companion.getClass().getClassLoader()));
    }

    public PendingIntentInfo(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    public final String getCreatorPackageName() {
        String creatorPackage;
        PendingIntent pendingIntent = this.pendingIntent;
        // Example: with no PendingIntent, or one whose getCreatorPackage returns null, the result
        // is "" rather than null.
        return (pendingIntent == null || (creatorPackage = pendingIntent.getCreatorPackage()) == null) ? "" : creatorPackage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "outParcel");
        Bundle outState = new Bundle();
        outState.putParcelable("pendingIntent", this.pendingIntent);
        parcel.writeBundle(outState);
    }

    /** Companion.createBroadcast for Kotlin callers, to whom the nested class hides the Companion field. */
    public static PendingIntentInfo create(Context context) {
        return Companion.createBroadcast(context);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final PendingIntentInfo createBroadcast(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The request code 0 and the empty Intent never change, so repeated calls from one app
            // match the same PendingIntent. FLAG_IMMUTABLE stops senders from filling in its
            // Intent.
            return new PendingIntentInfo(PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        }
    }

    static {
        CREATOR = new Parcelable.Creator<PendingIntentInfo>() {
            @Override
            public PendingIntentInfo createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "source");
                return new PendingIntentInfo(parcel, null);
            }

            @Override
            public PendingIntentInfo[] newArray(int size) {
                return new PendingIntentInfo[size];
            }
        };
    }
}
