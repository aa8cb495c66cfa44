/*
 * Holds the login credentials of an app ID, an account type, a user identifier and a user
 * signature, which Gson can read or write as JSON and Android can pass between components as a
 * Parcelable. The write and read paths must stay in step, because a Parcel carries no field names,
 * only values in order.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.rendaro.avsdk.data.AuthInfo;

public class QavAuthInfo extends AuthInfo {

    private int appId;
    private String accountType;
    /**
     * Gson uses the JSON key "uid" for this field, not its Java name.
     */
    @SerializedName("uid")
    private String identifier;
    @SerializedName("user_sig")
    private String usersig;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUsersig() {
        return usersig;
    }

    public void setUsersig(String usersig) {
        this.usersig = usersig;
    }

    public String toString() {
        return "{appId:" + appId + ",accountType:" + accountType
                + ",identifier:" + identifier + ",usersig:" + usersig + "}";
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one int and then three strings; createFromParcel must read them back in this
        // exact order, or every later value shifts.
        dest.writeInt(appId);
        dest.writeString(accountType);
        dest.writeString(identifier);
        dest.writeString(usersig);
    }

    public static final Parcelable.Creator<QavAuthInfo> CREATOR = new Parcelable.Creator<QavAuthInfo>() {
        @Override
        public QavAuthInfo createFromParcel(Parcel source) {
            QavAuthInfo authData = new QavAuthInfo();
            // Reads in the order writeToParcel wrote, and a null string written there comes back
            // as null.
            authData.appId = source.readInt();
            authData.accountType = source.readString();
            authData.identifier = source.readString();
            authData.usersig = source.readString();
            return authData;
        }

        @Override
        public QavAuthInfo[] newArray(int size) {
            return new QavAuthInfo[size];
        }
    };
}
