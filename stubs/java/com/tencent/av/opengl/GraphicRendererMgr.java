package com.tencent.av.opengl;

/** Stand-in for the Tencent AV SDK's GraphicRendererMgr (not served): keeps the id of the local video. */
public class GraphicRendererMgr {

    private static final GraphicRendererMgr INSTANCE = new GraphicRendererMgr();

    private String selfId;

    public static GraphicRendererMgr getInstance() {
        return INSTANCE;
    }

    public void setSelfId(String selfId) {
        this.selfId = selfId;
    }
}
