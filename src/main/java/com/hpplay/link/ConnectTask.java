/*
 * Background step run after a device is chosen in the activity. An APK-type device gets remote
 * control set up and the connection finishes. Any other device has its services loaded through
 * DeviceManager and its install state checked. Depending on that result the task starts screen
 * capture, posts message -5, or finishes the connection. A missing handler or any exception stops
 * device scanning.
 */
package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.model.ServiceEntry;
import com.hpplay.task.CallbackTask;
import com.hpplay.util.DeviceManager;
import com.hpplay.util.Logger;

import java.util.List;

class ConnectTask extends CallbackTask
{
  final HpplayLinkActivity activity;
  
  ConnectTask(HpplayLinkActivity activity, ResultCallback callback, int saveBlock)
  {
    super(callback, saveBlock);
    this.activity = activity;
  }
  
  @Override
  public Object runTask()
  {
       try
       {
    	   // With no handler nothing can be posted back to the activity, so scanning is stopped
    	   // and no work is done.
    	   if (this.activity.handler == null) {
				LinkControl.getInstance().stopDeviceScan();
				return null;
    	   }
    	   // currentDevice must be set (ActivityDeviceSelectCallback does this before
    	   // onDeviceSelected); if it is null, this line throws and the catch stops the scan.
    	   if (this.activity.currentDevice.getType()!=null && this.activity.currentDevice.getType().contains("APK"))
    	   {
    		   this.activity.remoteControl.setRemote(this.activity.currentDevice,this.activity.remoteListener);
    		   Logger.info("HpplayLinkActivity","1~~~~~~~setLeboRemote~~~~~~" + LinkControl.getInstance().getConnectState());
    		   this.activity.onConnectFinished();
    	   } else {
    		   Logger.info("HpplayLinkActivity","----PUSH_VIDEO_TV--INSTALL_DEVICE--");
    		   
    		   DeviceManager deviceManager =DeviceManager.getInstance();
    		   deviceManager.loadServices(this.activity.getApplicationContext(), this.activity.currentDevice);
    		   List<ServiceEntry> devices = deviceManager.getServices(this.activity.getApplicationContext());
    		   int qrcodeResult = -1;
    		   // Only entries with status -1 are checked, and each overwrites installPath and
    		   // installName. The last checked entry therefore decides qrcodeResult: results 1
    		   // then 0 leave 0. An entry with a null path or name keeps the previous result.
    		   for (int i = 0; i < devices.size(); i++) {
    				ServiceEntry device = devices.get(i);
    				if (device.getStatus() == -1) {
    					activity.installPath = device.getPath();
    					activity.installName = device.getName();
    					if (activity.installPath != null && activity.installName != null) {
    						qrcodeResult = deviceManager.checkInstall(activity.installName, device.getVersion());
    					}
    				} 
    			}

    		   Logger.info("HpplayLinkActivity",LinkControl.getInstance().getConnectState()+"----PUSH_VIDEO_TV--INSTALL_DEVICE~~~~"+qrcodeResult);

    		   // Result 1 starts capture only when the connect state is neither 1 nor -1, which
    		   // means 2 after a selection with a mode other than 1. State 1 or -1 posts -5
    		   // instead. Any other result, including -1 when no entry matched, finishes the
    		   // connection.
    		   switch (qrcodeResult) {
    		   case 1:
    			   if (LinkControl.getInstance().getConnectState() != 1 && LinkControl.getInstance().getConnectState() != -1) {
    				   LinkControl.getInstance().startScreenCapture(this.activity, this.activity.castListener);
    			   }else{
    				   if (this.activity.handler != null) {
    					   this.activity.handler.sendEmptyMessage(-5);
    				   }
    			   }
    			   break;
    		   default:
    			   this.activity.onConnectFinished();
    			   break;
    		   }
    	   }
       }
       catch (Exception localException)
       {
    	   LinkControl.getInstance().stopDeviceScan();
    	   localException.printStackTrace();
       }
       return null;
  }
}
