/*
 * A singleton that connects an Android app to a native meeting library and hands results back to
 * the app through RtmpClientMgrCbk. init must run first: it checks the client code and serial
 * natively, finds out whether a front camera exists, and fills a pool of remote video channel ids.
 * Meeting, audio, property and function calls are posted to rtmpQueue, where the native methods
 * run. Video, camera work and most app callbacks are posted to the main-thread Handler. Remote
 * streams are named "liveV<peer>-0" for camera video and "liveV<peer>-5000" for screen video, and
 * each one is a RemoteVideo kept in _tasks and tied to a pooled channel id. The native layer
 * reports back through onConnect and onGenericServerACK; the second parses JSON and sends each
 * result to the matching callback.
 */
package info.emm.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtmpClientMgr {
	/**
	 * Values passed to setOrientation are stored as given; nothing here checks them against these
	 * constants.
	 */
	public final static int OrientationPortrait = 1;
	public final static int OrientationPortraitUpsideDown = 2;
	public final static int OrientationLandscapeRight = 3;
	public final static int OrientationLandscapeLeft = 4;
	// audio type
	public final static int EMM_SPEEX = 0;
	/**
	 * Audio codec codes passed as audio_type to nPublishAudio; publishAudio() with no argument
	 * uses 0, which is EMM_SPEEX.
	 */
	public final static int EMM_OPUS_NB=1;
	public final static int EMM_OPUS_PB=2;
	/**
	 * Stays 0 until ClientFunc_EnablePresence supplies m_MeetBuddyID; publishAudio and
	 * unpublishAudio do nothing while it is 0, and it names the local stream.
	 */
	private int _myPeerID = 0;
	private int _orientation = 0;
	/**
	 * Set to the front-camera result at init, then changed only on the UI thread by changeCamera.
	 */
	private boolean _useFront = true;
	private boolean _highQuality = false;
	/**
	 * Stays null until the queued enterMeeting task runs; publishVideo and StartWatch prefix
	 * stream names with it, so they must run after that.
	 */
	private String _serverUrl = null;
	private RtmpClientMgrCbk _cbk = null;
	/**
	 * Set only after a successful code check, so a rejected init can be retried.
	 */
	private boolean _inited = false;
	private boolean _hasFront = false;
	private String _clientCode = null;
	/**
	 * When true, playAudio asks the native layer for the server-mixed stream by our own id instead
	 * of the given peer.
	 */
	private boolean _serverMix = false;
	private int _audioType = 0; 
	private AudioManager _audioManager = null;
	
	/**
	 * Size strings ("W*H") and frame rates given to LocalVideo.setVideoParam; high quality trades
	 * frame rate for size, 5 fps at 640*480 against 8 fps at 320*240.
	 */
	private static String highQualitySize = "640*480";
	private static String lowQualitySize = "320*240";
	private static int highQualityFps = 5;
	private static int lowQualityFps = 8;
	
	/**
	 * _tasks maps stream name to RemoteVideo, _channeltaskmap maps channel id to RemoteVideo, and
	 * _freeChannels holds the unused ids 1..MAX_REMOTE_VIDEOS; they are changed on the UI thread.
	 */
	private Map _tasks = new HashMap();
	private Map _channeltaskmap = new HashMap();
	private Queue _freeChannels = new LinkedList();
	private LocalVideo _localVideo = null;
	
	static {
		// Loaded when the class is first used, so the native methods below are bound before any
		// call.
		System.loadLibrary("ubiaudio");
		System.loadLibrary("sdkmeeting");
	}
		 
	private RtmpClientMgr() { }
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile RtmpClientMgr Instance = null;
	public static RtmpClientMgr getInstance() {
		RtmpClientMgr i = Instance;
        if (i == null) {
            synchronized (RtmpClientMgr.class) {
                i = Instance;
                if (i == null) {
                	Instance = i = new RtmpClientMgr();
                }
            }
        }
        return i;
	}
	/**
	 * Background queue that all native meeting calls are posted to, in the order the public
	 * methods are called.
	 */
	private static volatile DispatchQueue rtmpQueue = new DispatchQueue("rtmpQueue");	
	/**
	 * Guards the read of applicationHandler in RunOnUIThread.
	 */
	private final static Integer lock = 1;
	private static volatile Handler applicationHandler = null;
	private static volatile Context applicationContext = null;
	
	/**
	 * The callback is replaced on every call, but the setup runs only once. Returns false on a
	 * rejected code, and otherwise whether a front camera exists, so false alone does not tell the
	 * two cases apart.
	 */
	public boolean init(RtmpClientMgrCbk cbk,Context context,String code,String serial){
		_cbk = cbk;
		if(!_inited){
			applicationHandler = new Handler(context.getMainLooper());
			applicationContext = context;
			boolean login = true;
			try {
				login = nCheckClientCode(code.getBytes("UTF-8") , serial.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (login) {
				_clientCode = code;
			} else {
				Log.e("sdk","Wrong code or serial!");
				return false;
			}		
			// Fills the channel pool with ids 1 to 10; this runs once because it sits inside the
			// !_inited branch.
			for(int i = 1; i <= MAX_REMOTE_VIDEOS; i++)
				_freeChannels.offer(new Integer(i));		
			boolean hasFront = false;
			// API 9 and later can list cameras and their facing. The older path only opens and
			// releases the default camera, so hasFront stays false there.
			if(Build.VERSION.SDK_INT >= 9){
				int num = Camera.getNumberOfCameras();
				for(int i=0; i<num; i++){
				     Camera.CameraInfo info = new Camera.CameraInfo();
				     Camera.getCameraInfo(i, info);
				     if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
				    	hasFront = true;
				        break;
				     }
				}              
			}else{
                Camera cam = null;
                try {
                	cam = Camera.open();
                    if (cam != null) {
                        cam.release();
                    }
                } catch (Exception e) {
                }
			}
			if(_audioManager==null){
				_audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			}	
			_inited = true;
			// The front camera becomes the default whenever one exists.
			_hasFront = _useFront = hasFront;
		}
		return _hasFront;
	}
	
	public void enterMeeting(final String host,final int port,final String subject,final String room,final int peerid,boolean serverMix) {
		if (!_inited) {
			return;
		}
		_serverMix = serverMix;		
		// Audio mode setup, nInit, the default voice settings and the join all run in this order
		// on rtmpQueue, ahead of anything queued later.
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				if(_audioManager!=null){
					_audioManager.setSpeakerphoneOn(false);
					// These brands get MODE_IN_CALL; all other devices get MODE_IN_COMMUNICATION.
					if(Build.BRAND.equalsIgnoreCase("google") || 
							Build.MANUFACTURER.equalsIgnoreCase("huawei") ||
							Build.MANUFACTURER.equalsIgnoreCase("samsung") ||
							Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
						_audioManager.setMode(AudioManager.MODE_IN_CALL);
					}else{
						_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
					}	
				}
				nInit(applicationContext);
				// Defaults are noise suppression on, gain control off and echo cancel on; a later
				// SetVoice call queues behind this and overrides it.
				nSetVoice(true,false,true);		
				try {
					nEnterMeeting(host.getBytes("UTF-8"),port,subject.getBytes("UTF-8"),room.getBytes("UTF-8"),peerid);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				_serverUrl = "rtmp://"+host+":"+port+"/conference/"+room;
			}
		});		
	}

	/**
	 * The native exit and cleanup run first on rtmpQueue. Teardown of local video, remote tasks
	 * and channels follows on the UI thread, and then onDisconnect(0) is reported. _inited is left
	 * set, so enterMeeting can be called again.
	 */
	public void exitMeeting() {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				nExitMeeting();
				nCleanup();
				if(_audioManager != null)
					_audioManager.setMode(AudioManager.MODE_NORMAL);
				RunOnUIThread(new Runnable() {
					public void run() {
						if (_localVideo != null) {
							_localVideo.cleanup();
							_localVideo = null;
						}

						synchronized (_tasks) {
							if (_tasks != null && !_tasks.isEmpty()) {
								Iterator it = _tasks.keySet().iterator();
								while (it.hasNext()) {
									String key = (String) it.next();
									RemoteVideo remoteVideo = (RemoteVideo) _tasks.get(key);
									if (remoteVideo != null) {
										remoteVideo.Stop();
										int channelid = remoteVideo._channelid;
										// Returns each watched channel to the pool before both
										// maps are cleared below.
										ReleaseChannel(channelid);
									}
								}
								_tasks.clear();
								_channeltaskmap.clear();
							}
						}
						VideoTask.cleanUp();
						onDisConnect(0);
					}
				});
			}
		});
	}

	public void SetVoice(final boolean ns, final boolean agc, final boolean ec) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				nSetVoice(ns, agc, ec);
			}
		});
	}
	
	/**
	 * Runs on the caller's thread and needs the AudioManager obtained by init.
	 */
	public void setLoudSpeaker(boolean on){
		_audioManager.setSpeakerphoneOn(on);
	}

	public void publishAudio() {
		publishAudio(0);
	}

	/**
	 * audio_type is one of the EMM_ codes.
	 */
	public void publishAudio(final int audio_type) {
		if (_myPeerID == 0)
			return;
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				nPublishAudio(_myPeerID,audio_type);
			}
		});
	}

	public void unpublishAudio() {
		if (_myPeerID == 0)
			return;
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				nUnpublishAudio(_myPeerID);
			}
		});
	}

	public void playAudio() {
		playAudio(0);
	}

	public void playAudio(final int peerID) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				// In server-mix mode peerID is ignored, which is why playAudio() can pass 0.
				nPlayAudio(_serverMix?_myPeerID:peerID, _serverMix);
			}
		});
	}

	public void unplayAudio(final int peerID) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				nUnplayAudio(peerID);
			}
		});
	}

	/**
	 * Creates the LocalVideo on first use with the current camera and quality, then publishes it;
	 * for example, peer 7 publishes to <serverUrl>/liveV7-0.
	 */
	public void publishVideo() {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo == null) {
					_localVideo = new LocalVideo(applicationContext);
					_localVideo.ChangeCamera(_useFront);
					_localVideo.setVideoParam(_highQuality?highQualitySize:lowQualitySize, _highQuality?highQualityFps:lowQualityFps);
				}
				_localVideo.publishVideo(_serverUrl + "/liveV"+ _myPeerID +"-0");
			}
		});
	}

	public void unpublishVideo() {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo != null)
					_localVideo.unpublishVideo();
			}
		});
	}

	public void pauseLocalVideo() {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo != null)
					_localVideo.pauseCamera();
			}
		});
	}

	public void resumeLocalVideo() {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo != null)
					_localVideo.resumeCamera();
			}
		});
	}

	/**
	 * Peer 0 means a local preview. Any other id starts a RemoteVideo watch on that peer's camera
	 * stream, and unless RemoteVideo.useMiniRtmp is set, the native layer is then told to play it
	 * using the handle that Start returned.
	 */
	public void playVideo(final int peerID, final SurfaceView surface, final float left, final float top, final float right, final float bottom,
			final int zorder) {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (peerID == 0) {
					if (_localVideo == null) {
						_localVideo = new LocalVideo(applicationContext);
						// ChangeCamera is not called on this path; startWatchMyself receives
						// _useFront directly instead.
						_localVideo.setVideoParam(_highQuality?highQualitySize:lowQualitySize, _highQuality?highQualityFps:lowQualityFps);
					}
					_localVideo.startWatchMyself(surface, _useFront, left, top, right, bottom, zorder);
				} else {
					final long ctx = StartWatch("liveV" + peerID + "-0", surface, left, top, right, bottom, zorder);
					if (!RemoteVideo.useMiniRtmp) {
						rtmpQueue.postRunnable(new Runnable() {
							public void run() {
								nPlayVideo(peerID, ctx);
							}
						});
					}
				}
			}
		});
	}

	public void unplayVideo(final int peerID) {
		if (peerID == 0) {
			RunOnUIThread(new Runnable() {
				public void run() {
					if (_localVideo != null)
						_localVideo.stopWatchMyself();
				}
			});
		} else {
			if (RemoteVideo.useMiniRtmp) {
				RunOnUIThread(new Runnable() {
					public void run() {
						StopWatch("liveV" + peerID + "-0");
					}
				});
			} else {
				// The native unplay runs first and only then does StopWatch stop the RemoteVideo
				// and free its channel, so the native side drops the handle before teardown.
				rtmpQueue.postRunnable(new Runnable() {
					public void run() {
						nUnPlayVideo(peerID);
						RunOnUIThread(new Runnable() {
							public void run() {
								StopWatch("liveV" + peerID + "-0");
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Screen streams use the "-5000" suffix, skip nPlayVideo, and ignore peer 0.
	 */
	public void playScreen(final int peerID, final SurfaceView surface, final float left, final float top, final float right, final float bottom,
			final int zorder) {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (peerID == 0) {
					return;
				}
				StartWatch("liveV" + peerID + "-5000", surface, left, top, right, bottom, zorder);
			}
		});
	}

	public void unplayScreen(final int peerID) {
		if (peerID == 0) {
			return;
		}
		RunOnUIThread(new Runnable() {
			public void run() {
				StopWatch("liveV" + peerID + "-5000");
			}
		});
	}

	public Bitmap cutPicture(int peerID, boolean isCamera) {
		// Only runs on the main thread, where _tasks is changed. It returns null on any other
		// thread or when the stream is not being watched.
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
			return null;
		RemoteVideo remoteVideo = (RemoteVideo) _tasks.get("liveV" + peerID + (isCamera ? "-0" : "-5000"));
		if (remoteVideo == null)
			return null;
		return remoteVideo.cutPicture();
	}

	public void setOrientation(int orientation) {
		// Stored at once on the caller's thread; LocalVideo is told later, on the UI thread.
		_orientation = orientation;
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo != null)
					_localVideo.onOrientationChanged();
			}
		});
	}

	public void changeCamera(final boolean useFront) {
		RunOnUIThread(new Runnable() {
			public void run() {
				_useFront = useFront;
				if (_localVideo != null)
					_localVideo.ChangeCamera(useFront);
			}
		});
	}

	public void setCameraQuality(final boolean highquality) {
		RunOnUIThread(new Runnable() {
			public void run() {
				// Applies to any existing LocalVideo; one created later reads _highQuality when it
				// is built.
				_highQuality = highquality;
				if (_localVideo != null)
					_localVideo.setVideoParam(_highQuality?highQualitySize:lowQualitySize, _highQuality?highQualityFps:lowQualityFps);
			}
		});
	}

	public void setClientProperty(final String key, final Object value, final int toWhom) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				// Only String and Integer values are sent; a value of any other type is dropped
				// without notice.
				if (value instanceof String) {
					try {
						nSetClientPropertyStr(key.getBytes("UTF-8"),((String)value).getBytes("UTF-8"), toWhom);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (value instanceof Integer) {
					try {
						nSetClientPropertyInt(key.getBytes("UTF-8"), (Integer) value, toWhom);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public void callClientFunction(final int toWhom, final String functionName, final Object parameters) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				try {
					// parameters is sent as its toString() text; a JSONObject, for example,
					// becomes its JSON string.
					nCallClientFunction(toWhom, functionName.getBytes("UTF-8"), parameters.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void remoteMsg(final boolean publish,final Object meta,final byte[] _data) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				try {
					// meta is sent as its toString() text encoded in UTF-8, while _data is passed
					// as raw bytes.
					nRemoteMsg(publish,meta.toString().getBytes("UTF-8"),
							_data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void callServerFunction(final String functionName, final Object parameters) {
		rtmpQueue.postRunnable(new Runnable() {
			public void run() {
				try {
					nCallServerFunction(functionName.getBytes("UTF-8"), parameters.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public List<Camera.Size> getCurrentCameraResolutions() {
		// Main thread only; returns null before any local video exists.
		if (Looper.myLooper() != Looper.getMainLooper())
			return null;
		if (_localVideo != null) {
			return _localVideo.getCurrentCameraResolutions();
		}
		return null;
	}
	
	public void takePhoto(final int width, final int height) {
		RunOnUIThread(new Runnable() {
			public void run() {
				if (_localVideo != null)
					_localVideo.takePhoto(width, height);
			}
		});
	}
////////////////////RtmpClientMgrCbk///////////////////////////	
	public void onConnect(final int rc) {
		RunOnUIThread(new Runnable() {
			public void run() {
				// rc 0 means connected. Otherwise the app gets onDisconnect(rc) and exitMeeting
				// starts; that teardown later reports onDisconnect(0), so the app sees two
				// disconnect callbacks.
				if(rc == 0)
					_cbk.onConnect(rc);
				else{
					_cbk.onDisconnect(rc);
					exitMeeting();
				}				
			}
		});
	}
	
	public void onDisConnect(final int rc) {
		RunOnUIThread(new Runnable() {
			public void run() {	
				_cbk.onDisconnect(rc);
			}
		});
	}
	
	/**
	 * Expects a string like {"invoke":{"functionName":..,"parameters":{"__index__value__1":..}}}.
	 * It returns false for a non-string or on a JSON error, and true once the call is dispatched.
	 */
	public Object onGenericServerACK(Object args) {
		if (!(args instanceof String))
			return false;
		try {
			Log.d("test", "onGenericServerACK "+args);
			JSONObject json = new JSONObject((String) args);
			JSONObject invoke = (JSONObject) json.get("invoke");
			String functionName = (String) invoke.get("functionName");
			JSONObject parameters = (JSONObject) invoke.get("parameters");
			Object params = null;
			// Named handlers receive only the first indexed argument; the generic ClientFunc_Call
			// receives the whole parameters object.
			if (parameters != null)
				params = parameters.get("__index__value__1");

			if (functionName.equals("ClientFunc_EnablePresence"))
				clientFunc_EnablePresence(params);
			else if (functionName.equals("ClientFunc_UserInList"))
				clientFunc_UserInList(params);
			else if (functionName.equals("ClientFunc_UserIn"))
				clientFunc_UserIn(params);
			else if (functionName.equals("ClientFunc_UserOut"))
				clientFunc_UserOut(params);
			else if (functionName.equals("ClientFunc_ClientProperty"))
				ClientFunc_ClientProperty(params);
			else
				ClientFunc_Call(functionName, parameters);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void onRemoteMsg(final boolean publish,final String meta,final byte[] _data) {
		RunOnUIThread(new Runnable() {
			public void run() {	
				Log.d("test", "onRemoteMsg "+publish+" "+meta+" bodysize="+_data.length);
				try {
					// If meta does not parse as JSON, the message is logged and dropped.
					JSONObject json = new JSONObject(meta.toString());
					_cbk.Remote_Msg(publish, json,_data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void clientFunc_EnablePresence(final Object params) {
		RunOnUIThread(new Runnable() {
			public void run() {
				JSONObject obj;
				try {
					obj = (JSONObject)params;
					// The id arrives as a Double and is cut to an int (12.0 gives 12); setting it
					// enables publishAudio and names the local stream.
					_myPeerID = ((Double) obj.get("m_MeetBuddyID")).intValue();
					_cbk.ClientFunc_EnablePresence(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void clientFunc_UserInList(final Object params) {
		RunOnUIThread(new Runnable() {
			public void run() {
				_cbk.ClientFunc_UserInList((JSONArray) params);
			}
		});
	}

	public void clientFunc_UserIn(final Object params) {
		RunOnUIThread(new Runnable() {
			public void run() {
				_cbk.ClientFunc_UserIn((JSONObject) params);
			}
		});
	}

	public void clientFunc_UserOut(final Object params) {
		RunOnUIThread(new Runnable() {
			public void run() {
				// The peer id arrives as a Double and is cut to an int.
				_cbk.ClientFunc_UserOut(((Double) params).intValue());
			}
		});	
	}

	public void ClientFunc_ClientProperty(final Object params) {
		RunOnUIThread(new Runnable() {
			public void run() {
				_cbk.ClientFunc_ClientProperty((JSONObject) params);
			}
		});
		
	}

	/**
	 * __index__value__1 must be a Double and becomes the int id. Values at indexes 2 up to
	 * params.length() are added to an array in order. For example,
	 * {"__index__value__1":3.0,"__index__value__2":"a","__index__value__3":5} gives id 3 and
	 * ["a",5].
	 */
	public void ClientFunc_Call(final String name, final JSONObject params) {
		if(params == null)
			return;
		RunOnUIThread(new Runnable() {
			public void run() {
				Object key = null;
				JSONArray array = new JSONArray();
				try {
					if (params.has("__index__value__1"))
						key = params.get("__index__value__1");
					for (int i = 2; i <= params.length(); ++i) {
						String index = "__index__value__" + i;
						if (params.has(index))
							array.put(params.get(index));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (key == null || !(key instanceof Double)){
					return;
				}
				_cbk.ClientFunc_Call(name, ((Double) key).intValue(), array);
			}
		});		
	}

	public int getOrientation() {
		return _orientation;
	}
	
	public void onPhotoTaken(boolean success, byte[] data) {
		// Calls the app directly on the caller's thread rather than posting to the UI thread.
		_cbk.onPhotoTaken(success, data);
	}	
	
	/**
	 * Before init sets applicationHandler, runnables are dropped without notice.
	 */
	private static void RunOnUIThread(Runnable runnable) {
		synchronized (lock) {
			if (applicationHandler != null) {
				applicationHandler.post(runnable);
			}
		}
	}
	
	/**
	 * An existing task and its channel are reused for the same name; otherwise a free channel is
	 * taken. Returns 0 when the pool is empty or the task cannot be made, giving the channel back
	 * in the second case. The nonzero result is Start's handle, which playVideo passes to
	 * nPlayVideo.
	 */
	private long StartWatch(String name, SurfaceView surface, float left, float top, float right, float bottom, int zorder) {
		RemoteVideo remoteVideo = (RemoteVideo) _tasks.get(name);
		int channelid = 0;
		
		if (remoteVideo == null) {
			channelid = GetFreeChannel();
			if(channelid == 0)
				return 0;
			remoteVideo = CreateWatchTask(name, channelid);
			if(remoteVideo == null){
				ReleaseChannel(channelid);
				return 0;
			}
		}else{
			channelid = remoteVideo._channelid;
		}
			
		remoteVideo.startRender(surface, left, top, right, bottom, zorder);
		return remoteVideo.Start(_serverUrl + "/" + name, channelid);
	}

	/**
	 * Stops the stream and its rendering, removes the task from both maps, and returns its channel
	 * to the pool; the result is the freed id, or 0 when the name was not being watched.
	 */
	private int StopWatch(String name) {
		synchronized (_tasks) {
			RemoteVideo remoteVideo = (RemoteVideo) _tasks.get(name);
			if (remoteVideo == null){
				return 0;
			}	
			remoteVideo.Stop();
			remoteVideo.stopRender();
			int channelid = remoteVideo._channelid;
			_tasks.remove(name);
			_channeltaskmap.remove(channelid);			
			ReleaseChannel(channelid);
			return channelid;
		}
	}

	/**
	 * Works under the _tasks lock and makes the task only if the name is absent; the channel map
	 * entry is written either way.
	 */
	private RemoteVideo CreateWatchTask(String name, int channelid) {
		synchronized (_tasks) {
			RemoteVideo rv = (RemoteVideo) _tasks.get(name);
			if (rv == null) {
				rv = new RemoteVideo();
				rv._channelid = channelid;				
				_tasks.put(name, rv);
			}
			_channeltaskmap.put(channelid, rv);
			return rv;
		}	
	}

	/**
	 * Ids come out first in, first out; once all 10 are in use this returns 0, which callers treat
	 * as failure.
	 */
	private int GetFreeChannel() {
		if(_freeChannels.isEmpty())
			return 0;
		return (Integer)_freeChannels.poll();
	}

	private void ReleaseChannel(int channel) {
		// Ids outside 1..MAX_REMOTE_VIDEOS, such as the 0 from a failed lookup, never enter the
		// pool.
		if(channel<=0 || channel > MAX_REMOTE_VIDEOS)
			return;
		_freeChannels.offer(new Integer(channel));
	}
	
	/**
	 * Limits concurrent remote streams, camera and screen together, to 10 through the channel
	 * pool.
	 */
	private static int MAX_REMOTE_VIDEOS = 10;
	/**
	 * Returns whether the native layer accepts the code and serial pair, both sent as UTF-8 bytes.
	 */
	private native boolean nCheckClientCode(byte[] code, byte[] serial);
	private native boolean nInit(Object context);
	private native void nSetVoice(boolean ans, boolean agc, boolean ec);
	private native void nSetClientPropertyStr(byte[] key, byte[] value, int toWhom);
	private native void nSetClientPropertyInt(byte[] key, int value, int toWhom);
	private native void nEnterMeeting(byte[] host, int port, byte[] subject, byte[] room,int peer_id);
	private native void nExitMeeting();
	private native void nPublishAudio(int id,int audio_type);
	private native void nUnpublishAudio(int id);
	private native void nPlayAudio(int id, boolean ismcu);
	private native void nUnplayAudio(int id);
	private native void nPlayVideo(int id, long ctx);
	private native void nUnPlayVideo(int id);
	private native void nCallClientFunction(int id, byte[] name, byte[] params);
	private native void nCallServerFunction(byte[] name, byte[] params);
	private native void nRemoteMsg(boolean publish,byte[] meta,
			byte[] _data);
	private native void nCleanup();
}
