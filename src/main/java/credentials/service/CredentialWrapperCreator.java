/*
 * Rebuilds a zzt by looping over the parcel's fields until the bound from SafeParcelReader.L,
 * taking the field whose u value is 1 as a Credential and handing each other field to K.
 */
package credentials.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.auth_api.zzt;

// Parcel wrapper creator.
public final class CredentialWrapperCreator implements Parcelable.Creator {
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
        // A parcel without that field yields a zzt holding null; a repeated field leaves the last
        // Credential read.
        return new zzt(credential);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzt[size];
    }
}
