/*
 * For every action it receives, posts message -3 to the activity's handler. The mirrors-connected
 * action sets mirrorState to 1, and every other action sets it to 2.
 */
package com.hpplay.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收镜像连接广播，通知界面刷新并记录镜像状态
 */
class MirrorsConnectedReceiver

  extends BroadcastReceiver
{
  final HpplayLinkActivity activity;
  
  MirrorsConnectedReceiver(HpplayLinkActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.hpplaysdk.happycast.mirrorsconnected".equals(intent.getAction())) {
    	
       if(this.activity.handler != null)
       {
    	   this.activity.handler.sendEmptyMessage(-3);
       }
        // mirrorState is updated even when no handler exists to post the refresh.
        this.activity.mirrorState = 1;
        
       
      } else {
    	  if(this.activity.handler != null)
    	   {
    		   this.activity.handler.sendEmptyMessage(-3);
    	   }
        // Any action other than mirrors-connected counts as state 2, so this receiver's filter
        // decides which broadcasts land here.
        this.activity.mirrorState = 2;
       
        
      }
  }
}
