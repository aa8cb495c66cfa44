/*
 * Wraps a single flag read through getHasUnRead; it is false until setHasUnRead is called.
 */
package com.rendaro.nethospital.data;

public class HasUnreadMessage {

    /**
     * 是否有未读消息
     */
    private boolean hasUnRead;

    public boolean getHasUnRead() {
        return hasUnRead;
    }

    public void setHasUnRead(boolean hasUnRead) {

        this.hasUnRead = hasUnRead;
    }
}
