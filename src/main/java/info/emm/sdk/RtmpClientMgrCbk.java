/*
 * Callbacks through which the RTMP client manager reports calls, user presence, messages,
 * connection state and photo results. LocalVideo reports photo failures as onPhotoTaken(false,
 * empty array).
 */
package info.emm.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RtmpClientMgrCbk {

	public void ClientFunc_Call(String NTID, int cseq, Object feedback);

	public void ClientFunc_UserIn(JSONObject response);
	public void ClientFunc_UserOut(int id);
	
	public void ClientFunc_UserInList(JSONArray response);

	public void ClientFunc_ClientProperty(JSONObject response);

	public void ClientFunc_EnablePresence(JSONObject result);

	public void onPhotoTaken(boolean res, byte[] data);

	public void Remote_Msg(boolean isPublicMsg, JSONObject msg, byte[] content);

	public void onDisconnect(int cseq);

	public void onConnect(int cseq);
}
