/*
 * Rebuilds a PhoneMultiFactorInfo from a Parcel. It reads SafeParcelReader field headers up to the
 * end position returned by L and maps field ids 1 to 4 onto constructor arguments.
 */
package app.phoneauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;

public final class PhoneMultiFactorInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String uid = null;
        long enrollmentTimestamp = 0;
        int end = SafeParcelReader.L(parcel);
        String displayName = null;
        String phoneNumber = null;
        // Fields may arrive in any order. Ids 1, 2 and 4 are read as strings and id 3 as a long.
        // Any other id goes through SafeParcelReader.K, so fields that are never seen stay null or
        // 0.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int fieldId = SafeParcelReader.u(header);
            if (fieldId == 1) {
                uid = SafeParcelReader.o(parcel, header);
            } else if (fieldId == 2) {
                displayName = SafeParcelReader.o(parcel, header);
            } else if (fieldId == 3) {
                enrollmentTimestamp = SafeParcelReader.H(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.K(parcel, header);
            } else {
                phoneNumber = SafeParcelReader.o(parcel, header);
            }
        }
        SafeParcelReader.t(parcel, end);
        // The phone number, read from field 4, is passed last, after the timestamp from field 3.
        return new PhoneMultiFactorInfo(uid, displayName, enrollmentTimestamp, phoneNumber);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PhoneMultiFactorInfo[i];
    }
}
