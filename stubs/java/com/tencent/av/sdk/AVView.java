package com.tencent.av.sdk;

/** Stand-in for the Tencent AV SDK's AVView (not served): which video of a member is requested. */
public class AVView {

    public int videoSrcType;
    public int viewSizeType;
}
