// Stand-in for a Firebase Auth internal class (zzr): the metadata of a user (last sign-in and creation time).
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzr implements Parcelable {
    private long lastSignInTimestamp;
    private long creationTimestamp;

    public zzr(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, lastSignInTimestamp);
        SafeParcelWriter.writeLong(dest, 2, creationTimestamp);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    public static final Creator<zzr> CREATOR = new Creator<zzr>() {
        @Override
        public zzr createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            long lastSignInTimestamp = 0L;
            long creationTimestamp = 0L;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        lastSignInTimestamp = SafeParcelReader.readLong(in, header);
                        break;
                    case 2:
                        creationTimestamp = SafeParcelReader.readLong(in, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            return new zzr(lastSignInTimestamp, creationTimestamp);
        }

        @Override
        public zzr[] newArray(int size) {
            return new zzr[size];
        }
    };
}
