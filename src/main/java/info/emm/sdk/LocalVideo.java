/*
 * Captures camera preview frames and passes them, with a rotation and a drop flag, to native code
 * that encodes and publishes them. Two flags drive the camera's life: _bWatching for local
 * self-view and _bSending for publishing. The camera opens when either is set and closes through
 * CheckIfNeedToStop only when both are cleared. OpenCamera picks a device and preview size, and
 * ResumeCamera starts the preview and records the real frame size. StartEncoding then uses that
 * size. Each onPreviewFrame call hands the frame to PutData and requeues the single capture
 * buffer.
 */
package info.emm.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocalVideo extends VideoTask implements Camera.PreviewCallback {
	
	/**
	 * Actual preview size, updated by ResumeCamera from the camera. It is the fallback when no
	 * supported size fits the wanted one.
	 */
	private int VIDEOWIDTH = 320;
	private int VIDEOHEIGHT = 240;

	/**
	 * Requested size and frame rate from setVideoParam, applied on the next OpenCamera.
	 */
	private int _wantedVW = 320;
	private int _wantedVH = 240;
	private int _wantedFPS = 10;
	
	/**
	 * Minimum gap in milliseconds between kept frames, derived from _wantedFPS in setVideoParam.
	 */
	private int _fpsInt = 100;

	/**
	 * Preview format code read in ResumeCamera and mapped to the native format id in
	 * onPreviewFrame.
	 */
	private int _fmt = 0;
	private long _lastSendFrameTS = 0;

 	public volatile int _rotate = 0;
 	public int _cameraCount = 0;
 	
 	private float _density = 1.f;

 	private int _apiVersion = 0;
 	private Object dummySurfaceTexture = null;
 	
	private volatile Camera mCamera = null;
	private volatile boolean isCameraOK = false;

	private Context _context;
	private volatile Boolean _bWatching = false;
	private Boolean _bSending = false;
	private Boolean _bUseFront = true;
	private Boolean _bPause = false;

	/**
	 * Orders sizes by ascending width, then by ascending height when widths match, so OpenCamera
	 * can scan from the largest size down.
	 */
	public class ComparatorSize implements Comparator {
		public int compare(Object ob1, Object ob2) {
			int s1 = ((Camera.Size)ob1).width;
			int s2 = ((Camera.Size)ob2).width;
			if (s1 != s2) {
				return s1 - s2;
			} else {
				return ((Camera.Size)ob1).height - ((Camera.Size)ob2).height;
			}
		}
	}
	
	public LocalVideo(Context c) {
		Log.i(TAG, "init");
		_context = c;
		
		try {
			_apiVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void cleanup() {
		Log.i(TAG, "finalize");
		try {
			_bWatching = false;
			_bSending = false;
			CheckIfNeedToStop();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts rendering first, then opens the camera only on the first call while not already
	 * watching. It always returns null.
	 */
	public SurfaceView startWatchMyself(SurfaceView v, boolean front, float x, float y, float w, float h, int rotation) {
		
		Log.i(TAG, "func_startwatchmyself");
		
		startRender(v, x, y, w, h, rotation);

		if (_bWatching == false) {
			try {
				_bWatching = true;
				
				_bUseFront = front;
				OpenCamera();

			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void stopWatchMyself() {
		Log.i(TAG, "func_stopwatchmyself");
		try {
			_bWatching = false;
			stopRender();
			
			CheckIfNeedToStop();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    public void publishVideo(String address) {
    	//Media Server Address
    	Log.i(TAG, "publishVideo");
		// A null address does nothing, so the sending flag stays unchanged.
		if (address != null) {
			try {
				Log.i(TAG, "address = " + address);

				_bSending = true;

				OpenCamera();
				StartSending(address, true);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    public void unpublishVideo() {
    	Log.i(TAG, "unpublishVideo");
    	try {
			_bSending = false;
			CheckIfNeedToStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns picture sizes, not preview sizes, or null when no camera is open.
     */
    public List<Camera.Size> getCurrentCameraResolutions() {
    	Log.i(TAG, "func_getresolutions");
    	if (mCamera == null) return null;
    	Camera.Parameters p = mCamera.getParameters();
    	return p.getSupportedPictureSizes();
    }
    
    /**
     * Expects res as "W*H", for example "640*480". An unchanged size and fps returns early. An fps
     * outside 1..30 keeps the old rate but still applies the size.
     */
    public void setVideoParam(String res, int fps) {
    	try {
    		Log.i(TAG, "func_setvideoparam " + res + " , " + fps);
    		String[] r = res.split("\\*");
    		int w = Integer.parseInt(r[0]); 
    		int h = Integer.parseInt(r[1]);
    		if (w == _wantedVW && h == _wantedVH && fps == _wantedFPS) return;

    		// This only clears bNeed2Record and leaves the native send running. The matching
    		// StartSending(null, false) below sets the flag again without reconnecting.
    		if (_bSending) StopSending(false);
    		
			if (fps > 0 && fps <= 30) {
				_wantedFPS = fps;
				// For example, fps 10 gives 1000/10 = 100, decremented to 99 ms, so a frame
				// arriving at exactly 100 ms is still kept.
				_fpsInt = 1000 / (int) fps;
				_fpsInt --;
			}
			
			_wantedVW = w;
			_wantedVH = h;

			// The camera is reopened only if it is already open, so the new size takes effect
			// through OpenCamera's size selection and StartEncoding.
			if (mCamera != null) {
				CloseCamera();
				OpenCamera();
			}
			
			if (_bSending) StartSending(null, false);

    	} catch(Exception e) {
			Log.e(TAG, e.getLocalizedMessage());
    		e.printStackTrace();
    	}
    }
    
	private Date mLastRawDate = null;
	private byte buf1[] = null, buf2[] = null;
	private volatile Boolean bNeed2Record = false;

	public void pauseCamera() {
		CloseCamera();
	}
	
	public void resumeCamera() {
		if (_bWatching || _bSending) {
			OpenCamera();
		}
	}

    /**
     * Reports the JPEG to the manager, then restores continuous video focus and restarts the
     * preview, because taking a picture stops it.
     */
    private Camera.PictureCallback pictureCallback=new Camera.PictureCallback(){
        public void onPictureTaken(byte[] data,Camera camera){
        	RtmpClientMgr.getInstance().onPhotoTaken(true, data);
        	if (camera == mCamera && isCameraOK) {
	        	try {
	        		Camera.Parameters parameters = mCamera.getParameters();
	        		parameters .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		        	Log.d(TAG, "Focus Mode = " + parameters.getFocusMode());
	        		mCamera.setParameters(parameters);
	        	} catch (Exception e) {
	        		Log.d(TAG, "Error focus mode: " + e.getMessage());
	        	}
        		mCamera.startPreview();
        	}
        }
    };

    /**
     * Reports failure as onPhotoTaken(false, empty array) when no camera is open, when the size is
     * unsupported, or when the camera rejects the size. Otherwise it switches to auto focus and
     * takes the picture in the focus callback, whether or not focusing succeeded.
     */
    public void takePhoto(int w, int h) { 
    	if (mCamera == null) {
    		RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
    		return;
    	}
        Camera.Parameters parameters= mCamera.getParameters(); 
        List<Camera.Size> l = parameters.getSupportedPictureSizes();
        Camera.Size s1 = parameters.getPictureSize();
    	// The size object from getPictureSize is overwritten and reused as the lookup key for
    	// contains.
    	if (s1.width != w || s1.height != h) {
    		s1.width = w;
    		s1.height = h;
    		
    		if (l.contains(s1) == false) {
    			//Size not found
    			RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
    			return;
    		}
    		
            parameters.setPictureSize(w, h); 
            try {
            	mCamera.setParameters(parameters);
            	Log.d(TAG, "Picture size = " + parameters.getPictureSize().width + " " + parameters.getPictureSize().height);
            } catch (Exception e) {
            	Log.d(TAG, "Error setSize: " + e.getMessage());
            	//Size not found
            	RtmpClientMgr.getInstance().onPhotoTaken(false, new byte[0]);
            	return;
            }
    	}

        Camera.Parameters parameters1= mCamera.getParameters(); 
        try {
        	//auto
        	parameters1 .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        	Log.d(TAG, "Focus Mode = " + parameters1.getFocusMode());
        	mCamera.setParameters(parameters1);
        } catch (Exception e) {
        	Log.d(TAG, "Error focus mode: " + e.getMessage());
        }
        mCamera.autoFocus(new Camera.AutoFocusCallback(){ 
            public void onAutoFocus(boolean success,Camera camera){ 
            	camera.takePicture(null, null, pictureCallback);
            }
        });
    } 

	/**
	 * bNeed2Record makes repeated calls no-ops. The native send starts only with a non-null
	 * address and bStartNow set.
	 */
	public void StartSending(String address, boolean bStartNow) {
		if (bNeed2Record == false) {
			bNeed2Record = true;
			if (address != null && bStartNow) StartSend(address.toCharArray());
		}
	}
	public void StopSending(boolean bStopNow) {
		if (bNeed2Record) {
			bNeed2Record = false;
			if (bStopNow) StopSend();
		}
	}
	/**
	 * Sending stops whenever publishing is off, but the camera stays open while self-view still
	 * needs it.
	 */
	public void CheckIfNeedToStop() {
		if (_bSending == false) {
			StopSending(true);
			if (_bWatching == false) CloseCamera();
		}		
	}
	
	public void ChangeCamera(boolean front) {
		// The camera is reopened only when the facing actually changes and a camera is already
		// open.
		if (_bUseFront != front) {
			_bUseFront = front;
			if (mCamera != null) {
				CloseCamera();
				OpenCamera();
			}
		}
	}
	
	/**
	 * Facing of the camera actually opened, which may differ from the requested _bUseFront after
	 * the fallbacks. It drives the rotation choice.
	 */
	private boolean _bUsingFront = false;
	
	private void OpenCamera() {
		// An open camera is not reconfigured here, only restarted if paused. Changing size or
		// facing therefore needs CloseCamera first.
		if (mCamera != null) {
			ResumeCamera();
			return;
		}
		
		if (_apiVersion >= 9) {
			// Takes the first camera whose facing matches the request. It stops searching after
			// that match even if opening it failed.
			for(int camIdx = 0, cameraCount = Camera.getNumberOfCameras(); camIdx < cameraCount; camIdx++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(camIdx, info);
				Log.d(TAG, "Camera " + camIdx + ", Facing = " + info.facing);
				if (_bUseFront) {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						try {
							mCamera = Camera.open(camIdx);
							_bUsingFront = _bUseFront;
						}catch (RuntimeException e) {
							Log.e(TAG, "Failed to open camera");
						}
						break;
					}
				} else {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						try {
							mCamera = Camera.open(camIdx);
							_bUsingFront = _bUseFront;
						}catch (RuntimeException e) {
							Log.e(TAG, "Failed to open camera");
						}
						break;
					}
				}
			}

			// Falls back to camera 0 and reads its real facing.
			if (mCamera == null) {
				if (Camera.getNumberOfCameras() > 0) {
					try {
						mCamera = Camera.open(0);
						Camera.CameraInfo info = new Camera.CameraInfo();
						Camera.getCameraInfo(0, info);
						_bUsingFront = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
					}catch (RuntimeException e) {
						Log.e(TAG, "Failed to open camera");
					}
				}
			}
			
		}

		// Last fallback, also reached on API levels below 9, where facing cannot be queried and
		// back-facing is assumed.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				_bUsingFront = false;
			}catch (RuntimeException e) {
				Log.e(TAG, "Failed to open camera");
			}
		}

		if (mCamera == null) {
			Log.d(TAG, "Cannot open camera");
			return;
		}
		
		Camera.Parameters parameters = mCamera.getParameters();
		
	    List<Camera.Size> l1 = parameters.getSupportedPreviewSizes();
	    
	    Camera.Size s1 = parameters.getPreviewSize();
		// If the wanted size is unsupported, the largest supported size that fits in both
		// dimensions is used. For example, wanting 640x480 with {320x240, 640x360, 800x600} skips
		// 800x600 and picks 640x360. If none fits, the previous VIDEOWIDTH x VIDEOHEIGHT is
		// requested.
		if (s1.width != _wantedVW || s1.height != _wantedVH) {
			s1.width = _wantedVW;
			s1.height = _wantedVH;
			if (l1.contains(s1) == false) {
				Collections.sort(l1, new ComparatorSize());
				Boolean bSizeOK = false;
				for (int i = l1.size() - 1; i >= 0; i --) {
					s1 = (Camera.Size) l1.get(i);
					if (s1.width <= _wantedVW && s1.height <= _wantedVH) //从大到小
					{
						parameters.setPreviewSize(s1.width, s1.height);
						bSizeOK = true;
						break;
					}
				}
				if (bSizeOK == false) {
					parameters.setPreviewSize((int)VIDEOWIDTH, (int)VIDEOHEIGHT);
				}
			} else {
				parameters.setPreviewSize(_wantedVW, _wantedVH);
			}
		}

        // Size and focus are applied in separate calls, so a device that rejects continuous video
        // focus still keeps the preview size.
        try {
			mCamera.setParameters(parameters);
		} catch (Exception e) {
			Log.d(TAG, "Error setSize: " + e.getMessage());
		}
        try {
        	parameters .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
	        	Log.d(TAG, "Focus Mode = " + parameters.getFocusMode());
        	mCamera.setParameters(parameters);
        } catch (Exception e) {
        	Log.d(TAG, "Error focus mode: " + e.getMessage());
        }
        
		onOrientationChanged();
		
		// ResumeCamera must run before StartEncoding because it updates VIDEOWIDTH and VIDEOHEIGHT
		// to the preview size the camera really uses.
		ResumeCamera();

    	StartEncoding(VIDEOWIDTH, VIDEOHEIGHT, _wantedFPS, CalculateBitRate(VIDEOWIDTH), _rotate);
	}
	
	/**
	 * The encoder is stopped before the camera is released. The preview callback is cleared so no
	 * frame arrives after release.
	 */
	private void CloseCamera() {
    	StopEncoding();
		isCameraOK = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void PauseCamera() {
	    	isCameraOK = false;
			if (mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
			}
	}

	/**
	 * Previews into an offscreen SurfaceTexture so frames flow without a visible view. buf1 is
	 * three bytes per pixel, which is larger than one NV21 frame (1.5 bytes per pixel). A size
	 * change discards both buffers so they are reallocated at the new size.
	 */
	private void ResumeCamera() {
		if (mCamera == null || isCameraOK) return;
		try {
        	mCamera.setPreviewCallbackWithBuffer(this);
			if (dummySurfaceTexture == null)
				dummySurfaceTexture = new SurfaceTexture(42);
        	mCamera.setPreviewTexture((SurfaceTexture)dummySurfaceTexture);
        	
        	mCamera.startPreview();

        	Camera.Parameters  parameters=mCamera.getParameters();
        	_fmt = parameters.getPreviewFormat();
        	
        	Camera.Size  locSize=parameters.getPreviewSize();
        	if (locSize.width != VIDEOWIDTH || locSize.height != VIDEOHEIGHT) {
        		buf1 = null;
        		buf2 = null;
        		VIDEOWIDTH = locSize.width;
        		VIDEOHEIGHT = locSize.height;
        	}
		
    		if (buf1 == null) buf1 = new byte[VIDEOWIDTH * VIDEOHEIGHT * 3];
        	if (buf2 == null) {
        		buf2 = new byte[VIDEOWIDTH * VIDEOHEIGHT * 2];
        		for (int i = 0; i < buf2.length; i++) {
        			buf2[i] = (byte)(int)0xFF;
        		}
        	}

        	// Only buf1 is queued, so a single buffer cycles between the camera and
        	// onPreviewFrame.
        	mCamera.addCallbackBuffer(buf1);
			Log.d(TAG, "ResumeCamera: " + VIDEOWIDTH + " " + VIDEOHEIGHT + " " + _fmt);
	    	isCameraOK = true;
        } catch (Exception e) {
        	Log.d(TAG, "Error ResumeCamera: " + e.getMessage());
        }
	}
	
	/**
	 * Logs the first size bytes as space-separated hex.
	 */
	public static void DumpData(byte[] d, int size) {
		String s = new String();
		for(int i = 0; i < size; i++) {
			s += String.format("%02X ", d[i]);
		}
		Log.d(TAG, s);
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || data.length == 0) return;
		
		int drop = 0;
		long cur = System.currentTimeMillis();
		// Frames are never skipped here. Early frames are passed with drop = 1 and leave the
		// timestamp untouched. At 99 ms, frames at 0, 40, 80 and 120 ms give drop 0, 1, 1, 0.
		if (cur - _lastSendFrameTS < _fpsInt) drop = 1;
		
		if (drop == 0) {
			_lastSendFrameTS = cur;
		}

		// 17 = NV21 -> 0, 842094169 = YV12 -> 1, 20 = YUY2 -> 2
		int datafmt = 0;
		if (_fmt != 17) {
			if (_fmt == 842094169) datafmt = 1;
			else if (_fmt == 20) datafmt = 2;
		}
		PutData(data, data.length, datafmt, _rotate, drop);
		
		// Returns the buffer to the camera after PutData. Without this requeue the preview
		// callbacks would stop.
		mCamera.addCallbackBuffer(buf1);
	}
	
	private void setCameraDisplayOrientation() {
         if (mCamera != null) {
        	int displayRotation = _rotate;
        	int r = 0;
        	// For the front camera, 90 and 270 are swapped. Other angles pass through unchanged.
        	if (_bUseFront) {
        		if (displayRotation == 270) r = 90;
        		else if (displayRotation == 90) r = 270;
        		else r = displayRotation;
        	} else {
        		r = displayRotation;
        	}
    		mCamera.setDisplayOrientation(r);
    		
    	 }
	}

	/**
	 * Maps the manager's orientation codes 1 to 4 to an encoder rotation, with 90 and 270 swapped
	 * between front and back cameras for codes 1 and 2. Any other code keeps the previous _rotate.
	 */
	public void onOrientationChanged() {
		 switch(RtmpClientMgr.getInstance().getOrientation()) {
		 	case 1:
		 		_rotate = _bUsingFront?270:90;
		 		break;
		 	case 2:
		 		_rotate = _bUsingFront?90:270;
		 		break;
		 	case 3:
		 		_rotate = 180;
		 		break;
		 	case 4:
		 		_rotate = 0;
		 		break;
		 	default:
		 		break;
		 	
		 }
	}
	
	/**
	 * With a null list, this filters the camera's own preview list in place to landscape sizes 176
	 * to 640 wide with height 144, 240, 288 or 480, so 320x240 stays and 1280x720 goes. Otherwise
	 * it appends to l each landscape camera size with one of those heights that l lacks, with no
	 * width limit.
	 */
	public List<Camera.Size> CheckResolution(List<Camera.Size> l, Camera c) {
		List<Camera.Size> l1 = c.getParameters().getSupportedPreviewSizes();
		Log.d(TAG, "getSupportedPreviewSizes " + l1.size());
		if (l == null) { 
			l = l1;
			for (int i = l.size() - 1; i >= 0; i--) {
				Camera.Size s = l.get(i);
				if (s.width < s.height ||
						s.width < 176 ||
						s.width > 640 ||
						(s.height != 144 && s.height != 240 && s.height != 288 && s.height != 480)
						) {
					l.remove(i);
				} else
					Log.d(TAG, "size " + s.width + " " + s.height);
			}
		} else {
			int j;
			for (int i = 0; i < l1.size(); i++) {
				Camera.Size s = l1.get(i);
				if (s.width >= s.height && 
						(s.height == 144 ||
						s.height == 240 ||
						s.height == 288 ||
						s.height == 480)
					) {
					
				  Boolean bFound = false;
				  for(j = 0; j < l.size(); j++) {
					Camera.Size s1 = l.get(j);
					if (s.equals(s1)) {
						bFound = true;
						break;
					}				
				  }
				  if (bFound == false) {
					  Log.d(TAG, "size " + s.width + " " + s.height);
					  l.add(s);
				  }
				}
			}
		}

		return l;
	}

	/**
	 * For example, width 320 gets 150 * 1024 = 153600. Width 960 or above gets the 400 * 1024
	 * default.
	 */
	private int CalculateBitRate(int w) {
		int bitrate = 400 * 1024;
		if (w < 320) bitrate = 100 * 1024;
		else if (w < 640) bitrate = 150 * 1024;
		else if (w < 960) bitrate = 300 * 1024;
		return bitrate;
	}

	// native methods
	private native void StartEncoding(int width, int height, int fps, int bitrate, int rotate);
	private native void StopEncoding();

	private native void StartSend(char[] address);
	private native void StopSend();

	private native void PutData(byte[] data, int datalen, int datafmt, int rotate, int drop);

	private native int GetUpBandWidth();

}
