/*
 * Keeps two encryption flags that can be passed between Android components as a Parcelable or
 * stored with Java serialization, and offers one lazily created shared instance through
 * getInstance.
 */
package com.drateto.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * enableEncrypt and then delayEncrypt travel through a Parcel.
 */
public class StorageInfo implements Serializable, Parcelable {
        public boolean enableEncrypt = false;
        public boolean delayEncrypt;

        /**
         * Created by the first getInstance call and returned by every later call. The public
         * constructors still allow separate copies, and as a static field it is not part of any
         * serialized StorageInfo.
         */
        private static StorageInfo instance;

        public StorageInfo() {
        }

        public static StorageInfo getInstance() {
                if (instance == null) {
                        instance = new StorageInfo();
                }
                return instance;
        }

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(this.enableEncrypt);
                dest.writeValue(this.delayEncrypt);
        }

        public static Parcelable.Creator<StorageInfo> CREATOR = new Parcelable.Creator<StorageInfo>() {
                public StorageInfo createFromParcel(Parcel parcel) {
                        return new StorageInfo(parcel);
                }

                public StorageInfo[] newArray(int size) {
                        return new StorageInfo[size];
                }
        };


        public StorageInfo(Parcel in) {
                this();
                // Reads must follow the write order of writeToParcel. Each value comes back as a
                // boxed Boolean, and the cast unboxes it.
                this.enableEncrypt = (boolean) in.readValue(boolean.class.getClassLoader());
                this.delayEncrypt = (boolean) in.readValue(boolean.class.getClassLoader());
        }
}
