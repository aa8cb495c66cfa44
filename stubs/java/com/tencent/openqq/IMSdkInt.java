package com.tencent.openqq;

import com.tencent.TIMManager;

/** Stand-in for the Tencent IM SDK's IMSdkInt (not served): the internal id of the logged-in user. */
public class IMSdkInt {

    private static final IMSdkInt INSTANCE = new IMSdkInt();

    public static IMSdkInt get() {
        return INSTANCE;
    }

    /** A number derived from the logged-in identifier, 0 when nobody is logged in. */
    public long getTinyId() {
        String user = TIMManager.getInstance().getLoginUser();
        return user.isEmpty() ? 0 : user.hashCode() & 0xffffffffL;
    }
}
