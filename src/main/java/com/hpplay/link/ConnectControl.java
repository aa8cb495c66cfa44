/*
 * Holds the single socket connection to a chosen receiver device and wraps each kind of send in a
 * task object. connectDevice tears down any earlier connection and stores the new device and
 * callback. It then either hands older non-APK devices to DeviceManager or, in car mode, starts a
 * session task. initSocket opens the socket and starts the shared LinkSession, and sendAndRead
 * writes a request and reads a reply over it, reconnecting when needed. closeConnection and
 * release work on the same socket, stream and session fields, and release also clears the
 * singleton.
 */
package com.hpplay.link;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.hpplay.callback.ConnectStateCallback;
import com.hpplay.callback.ResultCallback;
import com.hpplay.callback.TransportCallback;
import com.hpplay.config.AppConfig;
import com.hpplay.model.DeviceDetail;
import com.hpplay.model.DeviceInfo;
import com.hpplay.util.DeviceManager;
import com.hpplay.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 连接控制类
 * 连接设备
 * 发送设备信息
 *
 */
public class ConnectControl {

	Context context;
	/**
	 * Created lazily by getInstance; release sets it to null, so the next getInstance builds a new
	 * controller.
	 */
	private static ConnectControl instance;
	private InputStream input;
	private OutputStream output;
	DeviceInfo device;
	private TransportCallback transportCallback;

	/**
	 * Regenerated as a random UUID each time initSocket opens a socket, and passed to the
	 * session's start.
	 */
	String sessionId;
	private String info;
	boolean busy=false;
	LinkSession session;
	private int mode=-1;
	private int flags=-1;
	private Socket socket;
	private ConnectStateCallback stateCallback;

	/**
	 * Synchronized so that two first calls at once still create only one instance.
	 */
	public static synchronized ConnectControl getInstance() {
		if (instance == null) {
			instance = new ConnectControl();
		}
		return instance;
	}

	/**
	 * 传递已发现的（搜索到的）设备信息，然后会连接至该设备。
	 *
	 * @param device
	 *            ：设备对象 {@link DeviceInfo}
	 */

	public void connectDevice(Context context,DeviceInfo device,
			ConnectStateCallback stateCallback) {
		Logger.warn("HpplayLinkConnectControl", "~~~~castConnectDevice~~~~");
		if(device==null){return;}
		// The old callback is dropped before the teardown and the new one is set after it, so
		// closeConnection runs with no callback attached.
		this.stateCallback=null;
		closeConnection();
		this.stateCallback = stateCallback;
		this.device = device;
        Logger.warn("HpplayLinkConnectControl", (this.device==null)+"~~~~castConnectDevice~~~~"+this.device.getPort());
		// Created before the context null check, so AppConfig.load is handed the caller's context
		// even when it is null.
		new InitTask(this, null, 0, context);
		if(context!=null)
		{
			// The application context is kept, so this long-lived singleton holds no reference to
			// an Activity.
			this.context=context.getApplicationContext();
			// A device whose type is known and lacks "APK" and whose version is below 50 goes to
			// castWithApp and no session starts. For example, version 40 returns here, while
			// version 50 or a null type falls through.
			if (device.getType()!=null && !device.getType().contains("APK")) {
				if (device.getVersion() < 50) {
					DeviceManager.getInstance().castWithApp(this.context,this.device);
					return;
				}
			}
			
			// Only car mode starts a session here; otherwise the socket is first opened by
			// sendAndRead when a request needs it.
			if(com.hpplay.util.DeviceUtils.isCarMode(this.context)){
				startSession(null, 0);
			}
		}
		

	}

	/**
	 * Does nothing without a device or with a port of 0 or less. Connect and read both time out
	 * after 5000 ms. Any exception is printed and swallowed.
	 */
	private void initSocket() {
		Logger.debug("HpplayLinkConnectControl","initSocket");
		      try {
			        if (this.device != null && this.device.getPort() > 0) {
						this.sessionId = UUID.randomUUID().toString();
						Logger.warn("HpplayLinkConnectControl", "~~~~initSocket~~~~"+this.device.getPort());
						this.socket = new Socket();

						InetSocketAddress serverAddress = new InetSocketAddress(this.device.getIp(), this.device.getPort());
						this.socket.connect(serverAddress, 5000);
						this.socket.setReuseAddress(true);
						this.socket.setSoTimeout(5000);
						this.input = this.socket.getInputStream();
						this.output = this.socket.getOutputStream();

						startSession(null,0);
						
						// LinkSession is a singleton: the first connection fetches it, and later
						// ones reset the held instance before starting it again.
						if(this.session == null){
							this.session = LinkSession.getInstance();
						}else{
							this.session.reset();
						}

						session.start(this.device,this.sessionId,this.stateCallback);

						// closeConnection nulls this field, so the reconnect path in sendAndRead
						// never reapplies a transport callback here.
						if(this.transportCallback != null){
							this.session.setTransportCallback(this.transportCallback);
						}
			        }
			    } catch (Exception localException) {
			     localException.printStackTrace();
			    }

	}

	/**
	 * Synchronized so concurrent tasks cannot interleave writes and reads on the one stream. Reads
	 * at most 1024 bytes. With no output stream it reconnects first. If the write or read throws,
	 * it reconnects once and repeats the exchange, swallowing a second failure. The buffer is
	 * decoded with the platform charset and trimmed, so a read that returns nothing leaves only
	 * zero bytes, which trim strips.
	 */
	synchronized String sendAndRead(byte[] data) {

		byte[] result = new byte[1024];
	    if (this.output == null) {
        closeConnection();
        initSocket();
	    }
	    try
	    {
	      if (this.output != null) {
	        this.output.write(data);
	      }
	      if (this.input != null) {
	        this.input.read(result);
	        
	      }
	      Logger.warn("HpplayLinkConnectControl",(this.output==null)+"~~~read~~222~~~"+(this.input==null));
	    } catch (Exception e) {
	    	closeConnection();
	    	initSocket();
	    	try{
				if (this.output != null) {
					this.output.write(data);
				}
				Logger.warn("HpplayLinkConnectControl",(this.output==null)+"~~~read~~~~~Exception~~~~~~~~"+(this.input==null));
				if (this.input != null ) {
					this.input.read(result);  
				}
				
			}catch (Exception in){
				in.printStackTrace();
			}
			e.printStackTrace();
	    }
	    String response = new String(result).trim();
		// For one configured app package, a reply that just echoes the request text is reported as
		// "200 OK".
		if ("com.hpplay.lebo".equals(AppConfig.appPackage) && (new String(data).trim().equals(response))){
			response = "200 OK";
		}
		return response;
	}

	private void startSession(ResultCallback callback, int saveBlock) {
		new WaitTask(this, callback, saveBlock);
	}

	public void sendFlag(ResultCallback callback,int saveBlock,boolean value){
		 new FlagTask(this, callback, saveBlock, value);
	}
	
	
	/**
	 * Each send method only constructs the matching task with this controller and the caller's
	 * arguments; RequestTask and AltTask receive callback and saveBlock twice.
	 */
	public void sendRequest(ResultCallback callback,int saveBlock,String url,int type){
		new RequestTask(this, callback,
				saveBlock, url, type, callback, saveBlock);
	}
	
	public void sendRequestAlt(ResultCallback callback,int saveBlock,String url,int type){
		new AltTask(this, callback,
				saveBlock, url, type, callback, saveBlock);
	}
	
	public void sendCommand(ResultCallback callback,int saveBlock){
		new CommandTask(this, callback, saveBlock);
	}

	/**
	 * 是否支持音乐推送
	 * 
	 * @return 设备功能位数超过7位时为true
	 */
	public boolean hasMusicPush() {
		// The feature value is cast to int and written in binary. For example, 200 is "11001000",
		// eight digits, so the result is true; 127 is seven digits and gives false; any negative
		// value prints as 32 digits and gives true.
		if (device != null) {
			long index = device.getFeature();
			String result = Integer.toBinaryString((int) index);
			Logger.warn("HpplayLinkConnectControl", "---isHasMusicPush---"+result);
			if (result != null && result.length() > 7) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * If a put throws, it is printed and the fields added so far are still returned. Screen fields
	 * are added only once connectDevice has stored a context; "size" and "resolution" carry the
	 * same width*height text, for example "1080*1920".
	 */
	final String buildDeviceJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mac", com.hpplay.util.DeviceUtils.getMac());
			json.put("ip", com.hpplay.util.DeviceUtils.getIp());
			json.put("device", android.os.Build.MODEL);
			json.put("product", android.os.Build.PRODUCT);
			json.put("linux", com.hpplay.util.DeviceUtils.getKernelVersion());
			json.put("bord", android.os.Build.BOARD);
			json.put("api", android.os.Build.VERSION.SDK_INT);
			json.put("build", android.os.Build.VERSION.RELEASE);
			if(this.context!=null) {
				DisplayMetrics metric = this.context.getResources().getDisplayMetrics();
				json.put("size", metric.widthPixels + "*" + metric.heightPixels);
				json.put("resolution", metric.widthPixels + "*" + metric.heightPixels);
				json.put("density", metric.densityDpi);
			}
			} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * 设备详细信息
	 * 
	 * @param detailInfo
	 * @return
	 */
	private String buildDetailJson(DeviceDetail detailInfo) {
		// A null detailInfo throws inside the try, so the call then returns "{}".
		JSONObject json = new JSONObject();
		try {
			json.put("name", detailInfo.getName());
			json.put("mac", detailInfo.getMac());
			json.put("model", detailInfo.getModel());
			json.put("ver", detailInfo.getVersion());
			json.put("imei", detailInfo.getImei());
			json.put("idfa", detailInfo.getIdfa());
			json.put("ip", detailInfo.getIp());
			json.put("cpu", detailInfo.getCpu());
			json.put("mem", detailInfo.getMemory());
			json.put("flash", detailInfo.getFlash());
			json.put("router", detailInfo.getRouter());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection() {
		transportCallback=null;
		Logger.info("HpplayLinkConnectControl", "------closeHpplayLink------");
		// A CloseTask is created only after connectDevice has stored a context, and it is created
		// before the socket is closed.
		if (context != null) {
			new CloseTask(this, null, 0);
		}
		
		// Socket, output and input are closed one by one, with each failure printed so the next
		// close still runs. The fields keep the closed objects rather than null, so a later
		// sendAndRead reaches its reconnect through the exception path.
		if(socket!=null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The session is reset, not released, so initSocket can start it again.
		if(session!=null){
			session.reset();
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Goes further than closeConnection: the session is released and dropped, callbacks and
		// the singleton are cleared, and the device is cleared only in car mode.
		Logger.info("HpplayLinkConnectControl", "------releaseLeReversed------");
		closeConnection();
		if (session != null) {
			session.release();
			session = null;
		}

		if(com.hpplay.util.DeviceUtils.isCarMode(context)){
			device=null;
		}

		transportCallback = null;
		stateCallback=null;
		instance = null;
		info=null;
	}


}
