package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.rendaro.nethospital.model.ShareTopViewGroupBuy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's OnekeyShare share menu (not served): show lists the platforms that are
 * not hidden, then the custom logos, in a dialog. Picking a platform tells the logo click listener,
 * lets the customize callback adjust the content and shares it, the result going to the callback;
 * picking a custom logo runs its click listener. A group-buy top view shows in the title.
 */
public class OnekeyShare {

    private static final List<String> PLATFORMS = Arrays.asList(
            "Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone", "SinaWeibo", "ShortMessage");

    private final Set<String> hiddenPlatforms = new HashSet<String>();
    private final List<String> logoLabels = new ArrayList<String>();
    private final List<View.OnClickListener> logoListeners = new ArrayList<View.OnClickListener>();
    private String title;
    private String text;
    private String imageUrl;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformLogoClickListener logoClickListener;
    private ShareTopViewGroupBuy shareTopViewGroupBuy;

    public void disableSSOWhenAuthorize() {
        // no client app to hand over to
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        // the callers put the link into the text where a platform needs it
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        // the callers put the link into the text where a platform needs it
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSilent(boolean silent) {
        // shares are always sent without an edit page
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logoLabels.add(label);
        logoListeners.add(listener);
    }

    public void setCustomerLogo(Bitmap enabledLogo, Bitmap disabledLogo, String label, View.OnClickListener listener) {
        setCustomerLogo(enabledLogo, label, listener);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setPlatformLogoClickListener(PlatformLogoClickListener logoClickListener) {
        this.logoClickListener = logoClickListener;
    }

    public void setShareTopViewGroupBuy(ShareTopViewGroupBuy shareTopViewGroupBuy) {
        this.shareTopViewGroupBuy = shareTopViewGroupBuy;
    }

    public void addHiddenPlatform(String name) {
        hiddenPlatforms.add(name);
    }

    public void show(Context context) {
        final List<String> platforms = new ArrayList<String>();
        for (String name : PLATFORMS) {
            if (!hiddenPlatforms.contains(name)) {
                platforms.add(name);
            }
        }
        List<String> items = new ArrayList<String>(platforms);
        items.addAll(logoLabels);
        String dialogTitle = title;
        if (shareTopViewGroupBuy != null) {
            dialogTitle = title + " " + shareTopViewGroupBuy.getLeftTime() + " " + shareTopViewGroupBuy.getLeftCountOfPeople();
        }
        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which < platforms.size()) {
                            share(ShareSDK.getPlatform(platforms.get(which)));
                        } else {
                            logoListeners.get(which - platforms.size()).onClick(((AlertDialog) dialog).getListView());
                        }
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        if (logoClickListener != null) {
            logoClickListener.onPlatformLogoClick(platform);
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
