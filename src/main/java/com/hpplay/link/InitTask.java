/*
 * Task whose run loads AppConfig from the context passed in and returns null.
 */
package com.hpplay.link;

import android.content.Context;

import com.hpplay.callback.ResultCallback;
import com.hpplay.config.AppConfig;
import com.hpplay.task.CallbackTask;

class InitTask
  extends CallbackTask
{
  final ConnectControl controller;
  final Context context;
  
  InitTask(ConnectControl control, ResultCallback callback, int saveBlock, Context context)
  {
    super(callback, saveBlock);
    this.controller = control;
    this.context = context;
  }
  
  @Override
  public Object runTask()
  {
    // The context may be null here, because ConnectControl creates this task before its own null
    // check.
    AppConfig.load(this.context);
    return null;
  }
}
