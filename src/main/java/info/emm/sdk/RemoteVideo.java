/*
 * Receives a remote stream by address and decodes it into the inherited _surface. Start creates
 * the native decoder context and, when useMiniRtmp is set, a RecvThread that pulls data, records
 * bandwidth and feeds each chunk to Decode. Stop joins that thread before releasing the decoder,
 * so no Decode call runs on a released context.
 */
package info.emm.sdk;

import android.util.Log;

public class RemoteVideo extends VideoTask {
	/**
	 * Native decoder handle. Zero means not started, which makes Start idempotent.
	 */
	public long _ctx = 0; //native 

	private String _address;
    
    /**
     * Written by the receive thread and read by GetBandwidth from other threads.
     */
    private volatile int _bandwidth = 0;
	
	public long Start(String address, int chid) {
		Log.i(TAG, "RemoteVideo::Start " + address + ", " + chid);
		if (_ctx != 0) return _ctx;
		
		_address = address;
		_channelid = chid;

		_ctx = StartDecoding(false, _surface);

		if (useMiniRtmp) {
			_recvThread = new RecvThread();
			_recvThread.start();
		}
		
		return _ctx;
	}

	public void Stop() {
		if (_recvThread != null) {
			_recvThread.stop();
			_recvThread = null;
		}
		
		StopDecoding(_ctx);
		_ctx = 0;
		
		Log.i(TAG, "RemoteVideo::Stop " + _address);
	}
	
	public class RecvThread implements Runnable {
		private volatile boolean iNeedToRun = true;
		private Thread thread;
	
		public void run() {
			Log.i(TAG, "##RecvThread run....");
			
			// A zero receive handle ends the thread immediately, while the decoder stays alive
			// until Stop.
			long ctx = StartRecv(_address.toCharArray());
			if (ctx == 0) {
				Log.e(TAG, "##RecvThread StartRecv failed");
				return;
			}
			
			while (iNeedToRun) {
				byte[] data = null;
				try {
					data = RecvData(ctx);
					_bandwidth = GetDownBandWidth(ctx);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// The flag is checked again after the blocking receive, so data arriving after
				// stop() is discarded.
				if (data != null && iNeedToRun) {
					Decode(_ctx, data);
				}
			}
			
			StopRecv(ctx);
		
			Log.i(TAG, "##RecvThread end....");
		}
		
		public void start() {
			iNeedToRun = true;
			this.thread = new Thread(this);
			this.thread.start();
		}
		
		/**
		 * Blocks until the current RecvData call returns and the loop exits.
		 */
		public void stop() {
			if (this.thread != null) {
				iNeedToRun = false;
				try {
					this.thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.thread = null;
			}
		}		
	}
	
	public int GetBandwidth() {
		return _bandwidth;
	}
	
	// native methods
	private native long StartRecv(char[] address);
	private native void StopRecv(long ctx);

	private native byte[] RecvData(long ctx);
	private native int GetDownBandWidth(long ctx);
	
	private native long StartDecoding(boolean streamDecoder, Object surface);
	private native void Decode(long ctx, byte[] d);
	private native void StopDecoding(long ctx);
	
	private RecvThread _recvThread = null;

	public static boolean useMiniRtmp = true;
}
