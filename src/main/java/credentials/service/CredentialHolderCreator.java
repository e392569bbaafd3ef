/*
 * Rebuilds a zzz by walking the parcel's fields up to the bound returned by SafeParcelReader.L,
 * reading the field whose u value is 1 as a Credential and passing every other field to K.
 */
package credentials.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.auth_api.zzz;

// Parcel holder creator.
public final class CredentialHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int limit = SafeParcelReader.L(parcel);
        Credential credential = null;

        while (parcel.dataPosition() < limit) {
            final int position = SafeParcelReader.C(parcel);
            if (SafeParcelReader.u(position) != 1) {
                SafeParcelReader.K(parcel, position);
            } else {
                credential = SafeParcelReader.n(parcel, position, Credential.CREATOR);
            }
        }

        SafeParcelReader.t(parcel, limit);
        // With no such field the zzz holds null; if the field appears twice, the later Credential
        // is kept.
        return new zzz(credential);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzz[size];
    }
}
