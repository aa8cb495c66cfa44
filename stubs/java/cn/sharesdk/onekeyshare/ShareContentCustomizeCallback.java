package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Stand-in for OnekeyShare's ShareContentCustomizeCallback (not served): adjusts the content per platform. */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams params);
}
