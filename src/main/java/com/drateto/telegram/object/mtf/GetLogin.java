/*
 * Carries the reply to a login request: a status code and message, identifiers and tokens, member
 * profile fields, an authority array, two nested portfolio objects and key-exchange values. Gson
 * fills it by the annotated JSON keys, and the Parcelable methods copy all thirty-two fields to
 * and from a Parcel so the object can be handed between Android components. writeToParcel and the
 * protected constructor must list the fields in the same order and with matching types, because a
 * Parcel stores values by position with no names.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetLogin implements Parcelable {

    /**
     * OK is a constant that a code value can be compared with; nothing in this class compares
     * against it.
     */
    public static final String OK = "00000";

    /**
     * 授權狀態代碼
     */
    @SerializedName(value = "code")
    public String code;

    /**
     * 授權狀態訊息
     */
    @SerializedName(value = "")
    public String message;

    /**
     * 樹狀票證代碼
     */
    @SerializedName(value = "tree_id")
    public String tree_id;

    /**
     * 唯一碼
     */
    @SerializedName(value = "uid")
    public String uid;

    /**
     * API 代碼
     */
    @SerializedName(value = "token")
    public String token;

    /**
     * 發行憑證（發行錢包代碼）
     */
    @SerializedName(value = "drateto_token")
    public String drateto_token;

    /**
     * 會員個人資訊
     */
    @SerializedName(value = "mem")
    public String mem;

    /**
     * 系統存取或使用許可
     * <p>
     * {@link Authority}
     */
    @SerializedName(value = "authority")
    public Authority[] authority;

    /**
     * The profile fields from name down to time are all declared as String, so Gson hands them
     * over as text with no conversion to numbers or dates.
     */
    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "nickName")
    public String nickName;

    @SerializedName(value = "photo")
    public String photo;

    @SerializedName(value = "mobile")
    public String mobile;

    @SerializedName(value = "email")
    public String email;

    @SerializedName(value = "emailInfo")
    public String emailInfo;

    @SerializedName(value = "description")
    public String description;

    @SerializedName(value = "status")
    public String status;

    @SerializedName(value = "login_status")
    public String login_status;

    @SerializedName(value = "permissions")
    public String permissions;

    @SerializedName(value = "birthday")
    public String birthday;

    @SerializedName(value = "address")
    public String address;

    @SerializedName(value = "sex")
    public String sex;

    @SerializedName(value = "marriage")
    public String marriage;

    @SerializedName(value = "education")
    public String education;

    @SerializedName(value = "job")
    public String job;

    @SerializedName(value = "income")
    public String income;

    @SerializedName(value = "invest")
    public String invest;

    @SerializedName(value = "time")
    public String time;

    //gsn portfolio
    @SerializedName(value = "portfolio")
    public GetPortfolio portfolio;

    //rsn portfolio
    @SerializedName(value = "robotPortfolio")
    public GetRobotPortfolio robotPortfolio;

    /**
     * 金鑰交換有效時間（分鐘）
     */
    @SerializedName(value = "ktime")
    public String ktime;

    /**
     * 金鑰交換識別碼
     */
    @SerializedName(value = "kid")
    public String kid;

    /**
     * 金鑰
     */
    @SerializedName(value = "aeskey")
    public String aeskey;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.message);
        dest.writeString(this.tree_id);
        dest.writeString(this.uid);
        dest.writeString(this.token);
        dest.writeString(this.drateto_token);
        dest.writeString(this.mem);
        // writeTypedArray records the array length, or a null marker, before the elements, and the
        // matching createTypedArray in the constructor needs Authority.CREATOR to rebuild each
        // element.
        dest.writeTypedArray(this.authority, flags);
        dest.writeString(this.name);
        dest.writeString(this.nickName);
        dest.writeString(this.photo);
        dest.writeString(this.mobile);
        dest.writeString(this.email);
        dest.writeString(this.emailInfo);
        dest.writeString(this.description);
        dest.writeString(this.status);
        dest.writeString(this.login_status);
        dest.writeString(this.permissions);
        dest.writeString(this.birthday);
        dest.writeString(this.address);
        dest.writeString(this.sex);
        dest.writeString(this.marriage);
        dest.writeString(this.education);
        dest.writeString(this.job);
        dest.writeString(this.income);
        dest.writeString(this.invest);
        dest.writeString(this.time);
        // writeParcelable stores the class name before the contents, so either nested portfolio
        // may be null and is restored as null; the constructor reads each one with that class's
        // own class loader so the stored name can be resolved.
        dest.writeParcelable(this.portfolio, flags);
        dest.writeParcelable(this.robotPortfolio, flags);
        dest.writeString(this.ktime);
        dest.writeString(this.kid);
        dest.writeString(this.aeskey);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; inserting, removing or
     * reordering a line on only one side shifts every later value into the wrong field.
     */
    protected GetLogin(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
        this.tree_id = in.readString();
        this.uid = in.readString();
        this.token = in.readString();
        this.drateto_token = in.readString();
        this.mem = in.readString();
        this.authority = in.createTypedArray(Authority.CREATOR);
        this.name = in.readString();
        this.nickName = in.readString();
        this.photo = in.readString();
        this.mobile = in.readString();
        this.email = in.readString();
        this.emailInfo = in.readString();
        this.description = in.readString();
        this.status = in.readString();
        this.login_status = in.readString();
        this.permissions = in.readString();
        this.birthday = in.readString();
        this.address = in.readString();
        this.sex = in.readString();
        this.marriage = in.readString();
        this.education = in.readString();
        this.job = in.readString();
        this.income = in.readString();
        this.invest = in.readString();
        this.time = in.readString();
        this.portfolio = in.readParcelable(GetPortfolio.class.getClassLoader());
        this.robotPortfolio = in.readParcelable(GetRobotPortfolio.class.getClassLoader());
        this.ktime = in.readString();
        this.kid = in.readString();
        this.aeskey = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when unparceling GetLogin,
     * including when it is nested inside another Parcelable or array.
     */
    public static final Parcelable.Creator<GetLogin> CREATOR = new Parcelable.Creator<GetLogin>() {
        @Override
        public GetLogin createFromParcel(Parcel source) {
            return new GetLogin(source);
        }

        @Override
        public GetLogin[] newArray(int size) {
            return new GetLogin[size];
        }
    };
}
