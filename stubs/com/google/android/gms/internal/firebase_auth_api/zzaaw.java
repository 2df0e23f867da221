/*
 * Stand-in for Firebase Auth's internal string list (com.google.firebase:firebase-auth, not in this
 * build): a version and a list of strings, such as the providers or attributes to delete of an
 * account update. See o/SetAccountInfoRequest.java and its creator o/AuthPairCreator.java.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/** A version and a mutable list of strings; a null list is read as an empty one. */
public final class zzaaw implements Parcelable {
    public static final Parcelable.Creator<zzaaw> CREATOR = new Parcelable.Creator<zzaaw>() {
        @Override
        public zzaaw createFromParcel(Parcel parcel) {
            return (zzaaw) new o.AuthPairCreator().createFromParcel(parcel);
        }

        @Override
        public zzaaw[] newArray(int size) {
            return new zzaaw[size];
        }
    };

    private final int version;
    private final List<String> strings;

    public zzaaw(List<String> strings) {
        this(1, strings);
    }

    public zzaaw(int version, List<String> strings) {
        this.version = version;
        this.strings = strings == null ? new ArrayList<>() : new ArrayList<>(strings);
    }

    /** The list itself, so that callers may add to it. */
    public List<String> read() {
        return strings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Field 1 the version, field 2 the strings, as o.AuthPairCreator reads them. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeStringList(parcel, 2, strings, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
