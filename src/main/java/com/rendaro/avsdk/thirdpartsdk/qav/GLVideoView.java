/*
 * Holds what one video view should show: which member's stream, given by identifier plus source
 * type, and display flags for mirroring, loading, PC origin and whether video is drawn. Each
 * setter that changes what is drawn calls invalidate to request a redraw. clearRender sets the
 * member back to null and the source type to 0.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLView;

/**
 * 一路视频画面：记录它显示的成员（identifier + 视频源类型）和显示状态（镜像、加载中、PC 端），
 * 画面由 GraphicRendererMgr 按该成员送来
 */
class GLVideoView extends GLView {

    private String mIdentifier;
    private int mVideoSrcType;
    private boolean mIsPC = false;
    private boolean mIsLoading = false;
    private boolean mNeedRenderVideo = true;
    private boolean mMirror = false;

    GLVideoView(Context context, GraphicRendererMgr graphicRenderMgr) {
    }

    /**
     * 显示该成员的画面
     */
    void setRender(String identifier, int videoSrcType) {
        mIdentifier = identifier;
        mVideoSrcType = videoSrcType;
        invalidate();
    }

    /**
     * 不再显示任何成员的画面
     */
    void clearRender() {
        mIdentifier = null;
        mVideoSrcType = 0;
        invalidate();
    }

    /**
     * 丢弃已显示的画面
     */
    void flush() {
        invalidate();
    }

    String getIdentifier() {
        return mIdentifier;
    }

    int getVideoSrcType() {
        return mVideoSrcType;
    }

    /**
     * Stored without calling invalidate, unlike the display setters.
     */
    void setIsPC(boolean isPC) {
        mIsPC = isPC;
    }

    boolean isPC() {
        return mIsPC;
    }

    void enableLoading(boolean loading) {
        mIsLoading = loading;
        invalidate();
    }

    boolean isLoading() {
        return mIsLoading;
    }

    void setNeedRenderVideo(boolean needRenderVideo) {
        mNeedRenderVideo = needRenderVideo;
        invalidate();
    }

    void setMirror(boolean mirror) {
        mMirror = mirror;
        invalidate();
    }

    boolean isMirror() {
        return mMirror;
    }
}
