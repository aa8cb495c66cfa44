/*
 * Main entry point: a lazily created singleton that stays not ready until init receives a key
 * matching the encoded app package. init also registers config and starts the network-state
 * service. Scanning goes through DeviceScanner and the shared DeviceManager list, connecting goes
 * through ConnectControl, mirroring through MirrorControl, and media pushes through ConnectControl
 * tasks. notReady, currentDevice, reconnecting and the connectControl reference are shared by
 * these methods; disconnect clears the device and releases the controller.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.callback.CastListener;
import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ControlListener;
import com.hpplay.callback.DeviceServiceCallback;
import com.hpplay.callback.InstallDialog;
import com.hpplay.callback.ResultCallback;
import com.hpplay.callback.StatusListener;
import com.hpplay.config.AppConfig;
import com.hpplay.device.DeviceScanner;
import com.hpplay.device.NetworkStateService;
import com.hpplay.mirr.MirrorControl;
import com.hpplay.mirr.support.CaptureSupport;
import com.hpplay.model.DeviceInfo;
import com.hpplay.projection.ProjectionSession;
import com.hpplay.util.DeviceManager;
import com.hpplay.util.DeviceUtils;
import com.hpplay.util.Logger;

import java.util.List;

/**
 * 控制类，用来调用SDK提供的各种方法，如搜索设备，停止搜索设备
 * 连接设备，停止连接设备等。
 */

public class LinkControl {
	Context context;
	/**
	 * Starts true and only init clears it; while true, scanning, connecting, media push and mirror
	 * calls return early.
	 */
	private boolean notReady = true;
	private static LinkControl controlInstance;
	/**
	 * Fetched when this object is created; disconnect sets it to null and connectDevice fetches a
	 * fresh one.
	 */
	private ConnectControl  connectControl = ConnectControl.getInstance();
	ProjectionSession session;
	
	//注册回调，传递事件状态
	private ControlListener listener;
	/**
	 * -1 until a selection; ActivityDeviceSelectCallback sets 1 or 2, and ConnectTask decides on
	 * capture from it.
	 */
	private int connectState = -1;

	public int getConnectState() {
		return connectState;
	}

	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	private InstallDialog dialog;
	DeviceInfo currentDevice;
	private  DeviceScanner deviceScanner;

	private MirrorControl mirrorControl;
	private Intent serviceIntent;
	/**
	 * When true, startScreenCapture and pushMedia start a push session first, and disconnect stops
	 * one.
	 */
	boolean reconnecting = false;

	public static synchronized LinkControl getInstance() {
		if (controlInstance == null) {
			controlInstance = new LinkControl();
		}
		return controlInstance;
	}

	/**
	 * 初始化，校验传入的key并启动网络状态服务
	 *
	 * @param  argContext
	 *            ：上下文
	 * @param  packageName
	 *            ：与包名校验的key
	 */
	public synchronized void init(Context argContext,String packageName) {
		if (argContext!=null)context=argContext.getApplicationContext();
        if(packageName!=null&& !TextUtils.isEmpty(packageName) && argContext!=null){
            try {
                 // The key matches when it equals the encoded package name of argContext; a
                 // mismatch leaves the object not ready, while an exception from encoding marks it
                 // ready.
                 String pName= DeviceUtils.encodePackageName(argContext.getPackageName());
                if(packageName.equals(pName)){
                    notReady=false;
                }else{
                    notReady = true;
                }
            }catch (Exception e){
                notReady = false;
            }

        }else if(packageName==null||TextUtils.isEmpty(packageName)||argContext==null){
            // A null or empty key, or no context, leaves the object not ready.
            notReady = true;
        }

			if (context!=null&&DeviceUtils.isCarMode(context)){
				// Car mode sets captureAllowed, which satisfies the version checks in the mirror
				// methods on its own.
				DeviceUtils.captureAllowed =true;
			}

        if(!notReady){
            AppConfig.register(context,packageName);
        }
        // LinkInitTask is created even when the key check failed.
        new LinkInitTask(this, null, 1);
        
		//启动开启连接状态检测的service
		if(context!=null) {
			// A new service intent is built and the service started on every init call.
			serviceIntent = new Intent();
			serviceIntent.setClass(argContext,
					NetworkStateService.class);
			context.startService(serviceIntent);
		}
		
		// Capture checking runs on its own thread, only on API 19 or newer with capture available.
		if (( CaptureSupport.isSupported()||DeviceUtils.isCaptureAvailable(context)) && android.os.Build.VERSION.SDK_INT>=19){
			new Thread(new CaptureCheckRunnable(this)).start();
		}

	}
	
	//开启log
	public void setLogEnabled(boolean isCaptureEnable) {
		Logger.setEnabled(isCaptureEnable);
	}
	
	/**
	 * 获取Dialog
	 */
	public InstallDialog getDialog() {
		return dialog;
	}

	public   synchronized void setStatusListener(
			StatusListener iMsgListener) {

		if(listener!=null)
		listener.addStatusListener(iMsgListener);
	}

	/**
	 * 通知已注册的监听器连接事件状态变化
	 *
	 * @param state
	 */
	public  synchronized void notifyListener(int state) {
		if(listener!=null)
			listener.notifyState(state);
	}

	/**
	 * 开启设备搜索
	 *
	 * 已在搜索时，直接回调当前设备列表：有设备回调{@link DeviceServiceCallback#onCastDeviceServiceAvailable(List)}，
	 * 没有设备回调 {@link DeviceServiceCallback#onNoneCastDeviceService()}；没有回调时改发广播
	 *
	 * @param context
	 *            ：上下文
	 * @param callback
	 *            ：回调，{@link DeviceServiceCallback}
	 */
	public synchronized void startDeviceScan(Context context, DeviceServiceCallback callback) {
	
		if (context!=null) {
			// The context is stored before the readiness check, so it is kept even when scanning
			// is refused.
			this.context=context.getApplicationContext();
            if(notReady){
                return;
            }
			// Scanning only runs on LAN or Wi-Fi; otherwise nothing happens and no callback fires.
			if (DeviceUtils.isLanConnected(this.context)||DeviceUtils.isWifiConnected((WifiManager) context.getSystemService(Context.WIFI_SERVICE))) {//是否同一个局域网
				// 重复启动

				if (DeviceManager.scanStarted) {
					// A running scan reports current results at once: to the callback if one is
					// given, otherwise by broadcast.
					if (callback != null) {
						boolean hasDevice = DeviceManager.getInstance().getDevices().size() > 0;
						if (hasDevice) {
							callback.onCastDeviceServiceAvailable(DeviceManager.getInstance().getDevices());
						} else {
							callback.onNoneCastDeviceService();
						}
					} else {

						String action = DeviceManager.getInstance().getDevices().size() > 0 ? "com.hpplaysdk.happycast.UPDATE_DEVICE"
								: "com.hpplaysdk.happycast.notedevice";
						DeviceUtils.sendBroadcast(action);
					}
				} else {
					// An existing scanner is reused with its original callback, so a different
					// callback passed later is not used.
					if (deviceScanner == null) {

						deviceScanner = new DeviceScanner(context, callback);
					}

					deviceScanner.start();
				}
			}
		}

	}

	/**
	 * 停止搜索设备
	 *
	 */
	public synchronized void stopDeviceScan() {
		if(notReady){
            return;
        }
		// Stops only a running scan, and drops the scanner so the next scan builds one with the
		// new callback.
		if (deviceScanner != null && DeviceManager.scanStarted) {// 已启动扫描时，停掉本地的扫描
			deviceScanner.stop();
			deviceScanner = null;
		}

	}

	/**
	 * 获取发现的设备列表
	 *
	 * @return：发现的设备列表
	 */
	public List<DeviceInfo> getDevices() {
		if (notReady) {
			return null;
		}
	    return DeviceManager.getInstance().getDevices();

	}

	/**
	 * 获取上下文
	 *
	 * @return：上下文，未初始化成功时为null
	 */
	public Context getContext() {
		if (notReady) {
			return null;
		}
		return context;
	}

	/**
	 * 连接设备
	 *
	 * 不是当前已连接的设备时，先断开之前的连接再连接新设备
	 *
	 * @param device
	 *            ：要连接的设备
	 * @param stateCallback
	 *            ：连接状态回调
	 */
	public synchronized void connectDevice(final DeviceInfo device, ConnectStateCallback stateCallback) {
		if(notReady==true){ return;}
        if(device==null){ return;}
        Logger.debug("HpplayLinkControl", "castConnectDevice");
		// The same device means equal ip and name; connecting to it again does nothing, even with
		// a new callback.
		if (currentDevice == null || !currentDevice.getIp().equals(device.getIp())
                ||!currentDevice.getName().equals(device.getName())) {
			/**
			 * 不是同一设备要先释放以连接设备再重新连接
			 */
			disconnect(); // 之前有连接的设备，需要释放socket资源
			// disconnect releases ConnectControl and sets this field to null, which is why it is
			// fetched again here.
			if (connectControl == null) {
				connectControl = ConnectControl.getInstance();
			}
			// currentDevice is set before the connection is made, not when it succeeds.
			currentDevice = device;
			connectControl.connectDevice(context, device, stateCallback);

		}
	}

	/**
	 * 获取已连接的设备
	 *
	 * @return：当前已连接的设备，如果没有，为null
	 */
	public DeviceInfo getCurrentDevice() {
		if (notReady) {return null; }
		return currentDevice;
	}

	/**
	 * 获取连接控制对象
	 */
	public ConnectControl getConnectControl() {
		return connectControl;
	}

	/**
	 * 开始镜像投屏，只有系统版本在Android5.0以上或车机才可以开始投屏
	 */
	public  synchronized void startScreenCapture(
			Activity activity,CastListener castListener) {
		if (!notReady) {
			// 先判断车机版，在判断系统版本
			if ((DeviceUtils.captureAllowed || (!Build.MODEL.contains("HUAWEI") || Build.VERSION.SDK_INT >= 20) && Build.VERSION.SDK_INT >= 21) && !DeviceUtils.mirroring)
			{
				if (currentDevice == null) {
					return;
				}
				// A pending reconnect starts a push session before mirroring begins.
				if (reconnecting){ 
					startPush(null,0);
				}
                
                // MirrorControl is reused across calls until stopMirror drops it.
                if (mirrorControl == null) {
                	mirrorControl = new MirrorControl();
				}

				mirrorControl.start(activity, currentDevice,
						castListener);
			}
		}
	}

	/**
	 * 在MainActivity中的onActivityResult中调用 此方法，传入requestCode，resultCode，data
	 * 只有系统版本在Android5.0以上或车机，才可以开始摄屏投屏
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public synchronized  void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (notReady){
			return;
		}

		if ((DeviceUtils.captureAllowed || (!Build.MODEL.contains("HUAWEI") || Build.VERSION.SDK_INT >= 20) && Build.VERSION.SDK_INT >= 21) && currentDevice != null)
		{
			// Only request code 1 with RESULT_OK and non-null data is forwarded, and only once
			// startScreenCapture has created a MirrorControl.
			if(requestCode == 1 && resultCode == Activity.RESULT_OK && mirrorControl!=null && data!=null){
				mirrorControl.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	
	/**
	 * 退出投屏模式
	 */
	public   synchronized void stopMirror() {
		if (notReady){
			return;
		}
		if ((DeviceUtils.captureAllowed || (!Build.MODEL.contains("HUAWEI") || Build.VERSION.SDK_INT >= 20) && Build.VERSION.SDK_INT >= 21) && currentDevice!=null)
		{
			if (DeviceUtils.mirroring) {
				// With mirroring on but no MirrorControl held, a new one is created just to call
				// stop.
				if (mirrorControl == null) {
					mirrorControl = new MirrorControl();
				}
				mirrorControl.stop();
				mirrorControl=null;
			}
		}

	}

	/**
	 * 是否处于镜像投屏状态中
	 * @return
	 * 		true：是，false：否
	 */
	public boolean isMirroring() {
		return DeviceUtils.mirroring;
	}

	public synchronized void startPush(ResultCallback cb, int saveBlock) {
		 new StartPushTask(this,cb, saveBlock);
	}


	/**
	 * 停止推送
	 * 
	 * @param callback
	 *            ：回调，获得执行结果，{@link ResultCallback}
	 * @param saveBlock
	 */
	public synchronized void stopPush(final ResultCallback callback, int saveBlock) {
		
		  new StopPushTask(this, callback, saveBlock);
	
	}

	/**
	 * 播放视频
	 * 
	 * @param callback
	 * @param saveBlock
	 * @param url
	 * @param position
	 */
	
	public void pushVideo(ResultCallback callback, int saveBlock,
			String url , int position) {
		
		// Video is sent as media type 0.
		pushMedia(callback, saveBlock, url, 0, position);
	}

	/**
	 * 播放视频，音频，或图片
	 * 
	 * @param callback
	 * @param saveBlock
	 * @param url
	 * @param type
	 * @param position
	 */

	public synchronized void pushMedia(final ResultCallback callback, int saveBlock,
			String url, int type, int position) {
		if(notReady){
            return;
        }
        if (connectControl == null) {
			return;
		}
        // An active mirror is stopped before media is pushed.
        if(DeviceUtils.mirroring){
        	stopMirror();
        }
        if(reconnecting){
			startPush(null,0);
		}
		
		// Position 5 uses the alternative request only when the device supports music push; both
		// paths then send flag true with saveBlock 9.
		if (position == 5 && connectControl.hasMusicPush()) {
			connectControl.sendRequestAlt(callback,saveBlock,url,type);
			connectControl.sendFlag(callback, 9, true);
		} else {
			connectControl.sendRequest(callback,saveBlock,url,type);
			connectControl.sendFlag(callback, 9, true);
		}
		
	}

	public synchronized void pushNotify(final ResultCallback cb, int token) {
		
		if(notReady){
	            return;
	        }
		if (connectControl == null) {
			return;
		}


		// The token is passed as the command task's saveBlock.
		connectControl.sendCommand(cb, token);

	}

	/**
	 * 断开连接
	 */
	public synchronized void disconnect() {
		if (notReady) {
			return;
		}
		Logger.debug("HpplayLinkControl", "castDisconnectDevice");
		// Scanning is stopped unless in car mode; a null context counts as not car mode.
		if (context == null || !DeviceUtils.isCarMode(context)) {
			stopDeviceScan();
		}
		if (currentDevice != null && DeviceUtils.mirroring) {
			stopMirror();
		}

		// stopPush runs when a projection session exists or a reconnect is pending.
		if (session != null || reconnecting) {
			stopPush(null, 0);

		}
		currentDevice = null;
		dialog = null;

		if (connectControl != null) {
			// release also clears ConnectControl's singleton, so the next connectDevice gets a
			// fresh controller.
			connectControl.release();
			connectControl = null;
		}

	}

}
