/*
 * Rebuilds a zzv from a parcel written in the SafeParcelable field format. createFromParcel reads
 * the object header to learn where the object ends, then reads field headers until that position,
 * storing fields 1 to 5 by id and skipping any other id. Fields absent from the parcel stay null
 * when passed to the zzv constructor.
 */
package user.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzw;
import com.google.firebase.auth.zze;

import java.util.ArrayList;

public final class AuthUserCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    ArrayList<PhoneMultiFactorInfo> arrayList = null;
    zzw session = null;
    String str = null;
    zze credential = null;
    zzp user = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header)) {
        default:
          // Skipping unknown ids keeps parcels that carry extra fields readable.
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
        case 1:
          arrayList = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR);
          break;
        case 2:
          session = SafeParcelReader.createParcelable(parcel, header, zzw.CREATOR);
          break;
        case 3:
          str = SafeParcelReader.createString(parcel, header);
          break;
        case 4:
          credential = SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
          break;
        case 5:
          user = SafeParcelReader.createParcelable(parcel, header, zzp.CREATOR);
          break;
      } 
    } 
    // Throws if reading did not stop exactly at the end position taken from the header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zzv(arrayList, session, str, credential, user);
  }
  
  @Override
  public final Object[] newArray(int size) {
    // Required by Parcelable.Creator; returns an array of nulls of the given size.
    return new zzv[size];
  }
}
