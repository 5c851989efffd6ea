/*
 * Holds the sign-up form values as public strings and carries them between screens as a
 * Parcelable, so one screen can fill part of the object and pass it on in an Intent extra.
 * writeToParcel and readFromParcel walk the ten fields in the same fixed order, and CREATOR
 * rebuilds an instance through the Parcel constructor.
 */
package co.kr.ixmenex.frnz.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountUserData implements Parcelable {

    public AccountUserData() {
    }

    /**
     * Called from CREATOR; it reads the fields back in exactly the order writeToParcel wrote them.
     */
    public AccountUserData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(nickname);
        dest.writeString(birth);
        dest.writeString(birthYear);
        dest.writeString(birthMonth);
        dest.writeString(birthDay);
        dest.writeString(gender);
        dest.writeString(phone);
    }

    private void readFromParcel(Parcel in) {
        loginType = in.readString();
        email = in.readString();
        password = in.readString();
        nickname = in.readString();
        birth = in.readString();
        birthYear = in.readString();
        birthMonth = in.readString();
        birthDay = in.readString();
        gender = in.readString();
        phone = in.readString();
    }

    /**
     * Android finds this static field by name to recreate the object, for example when
     * getParcelableExtra is called.
     */
    public static final Parcelable.Creator<AccountUserData> CREATOR = new Parcelable.Creator<AccountUserData>() {
        public AccountUserData createFromParcel(Parcel in) {
            return new AccountUserData(in);
        }

        public AccountUserData[] newArray(int size) {
            return new AccountUserData[size];
        }
    };

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Data
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public String loginType;
    public String email;
    public String password;
    public String nickname;
    public String birth;
    public String birthYear;
    public String birthMonth;
    public String birthDay;
    public String gender;
    public String phone;

}
