/*
 * Parcelable jump target carrying a type, a value and a login requirement between components. The
 * public constructor leaves needLogin true and setNeedLogin can clear it. The Parcel constructor
 * must read the three fields in exactly the order writeToParcel writes them.
 */
package com.rendaro.nethospital.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待跳转的页面（跳转类型 type、跳转值 value），随 Intent 传给主界面或 MainReceiver；默认需要登录。
 */
public class NextIntent implements Parcelable {
    private String type;
    private String value;
    private boolean needLogin = true;

    public NextIntent(String type, String value) {
        this.type = type;
        this.value = value;
    }

    protected NextIntent(Parcel in) {
        type = in.readString();
        value = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false, and any non-zero byte reads
        // back as true.
        needLogin = in.readByte() != 0;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
        dest.writeByte((byte) (needLogin ? 1 : 0));
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays.
     */
    public static final Creator<NextIntent> CREATOR = new Creator<NextIntent>() {
        @Override
        public NextIntent createFromParcel(Parcel in) {
            return new NextIntent(in);
        }

        @Override
        public NextIntent[] newArray(int size) {
            return new NextIntent[size];
        }
    };
}
