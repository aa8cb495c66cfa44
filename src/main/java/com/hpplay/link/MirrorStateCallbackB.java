/*
 * Same handling as MirrorStateCallbackA. A Boolean mirroring result is passed as 1 or 0 to the
 * activity's state listener and as a flag to its status view.
 */
package com.hpplay.link;

import com.hpplay.callback.ResultCallback;

class MirrorStateCallbackB implements ResultCallback
{
  final MirrorHolder holder;
  
  MirrorStateCallbackB(MirrorHolder holder)
  {
    this.holder = holder;
  }
  
  @Override
  public void onResult(Object result, final int arg1)
  {
	// A null or non-Boolean result throws here, before the state listener is called.
	boolean data = (Boolean) result;
	if (this.holder.activity.stateListener != null)this.holder.activity.stateListener.onStateChanged(data?1:0); 
	try{
		if (holder.activity.statusView!=null)  {
			this.holder.activity.statusView.setMirroring(data);
		}
	}catch (Exception e){
		e.printStackTrace();
	}
  }
}
