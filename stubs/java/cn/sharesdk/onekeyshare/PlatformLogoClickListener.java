package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Stand-in for the share menu's platform click listener (OnekeyShare is not served): a platform was picked. */
public interface PlatformLogoClickListener {

    void onPlatformLogoClick(Platform platform);
}
