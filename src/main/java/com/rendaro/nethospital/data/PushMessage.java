/*
 * Reads a push message's fields from fixed positions in the extInfo list inherited from PushData:
 * index 1 title, 2 time, 3 content, 4 patient name, 5 video switch. Each getter first checks that
 * the list exists and is long enough, and returns an empty string otherwise.
 */
package com.rendaro.nethospital.data;

import com.rendaro.nethospital.util.AppUtils;

public class PushMessage extends PushData {

	private String title;

	private PushMessageRenderInfo renderInfo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgType() {
		// The message type is the same value as the inherited push type.
		return getPushType();
	}

	public String getMsgTitle() {
		if (extInfo != null && extInfo.size() > 1) {
			return AppUtils.nullToEmpty(extInfo.get(1));
		}
		return "";
	}

	public String getMsgTime() {
		if (extInfo != null && extInfo.size() > 2) {
			return AppUtils.nullToEmpty(extInfo.get(2));
		}
		return "";
	}

	public String getMsgContent() {
		// With three entries only indices 0 to 2 exist, so size() > 3 fails and content comes back
		// as "".
		if (extInfo != null && extInfo.size() > 3) {
			return AppUtils.nullToEmpty(extInfo.get(3));
		}
		return "";
	}

    public String getMsgPatientName(){
        if (extInfo != null && extInfo.size() > 4) {
            return AppUtils.nullToEmpty(extInfo.get(4));
        }
        return "";
    }
    public String getVideoSwitch(){
        if (extInfo != null && extInfo.size() > 5) {
            return AppUtils.nullToEmpty(extInfo.get(5));
        }
        return "";
    }


    public PushMessageRenderInfo getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(PushMessageRenderInfo renderInfo) {
        this.renderInfo = renderInfo;
    }

}
