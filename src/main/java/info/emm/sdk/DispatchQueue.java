/*
 * Runs a named background thread with its own Looper and lets other threads queue Runnables or
 * Messages onto it. The constructor starts the thread. run then creates the Handler and notifies
 * handlerSyncObject. The posting methods wait on that lock until the handler exists, so a post
 * made right after construction waits instead of seeing a null handler.
 */
package info.emm.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DispatchQueue extends Thread {

	public Handler handler;
	private final Object handlerSyncObject = new Object();

	public DispatchQueue(final String threadName) {
		setName(threadName);
		start();
	}

	private void sendMessage(Message msg, int delay) {
		if (handler == null) {
			try {
				synchronized (handlerSyncObject) {
					while (handler == null) {
						handlerSyncObject.wait();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (handler != null) {
			if (delay <= 0) {
				handler.sendMessage(msg);
			} else {
				handler.sendMessageDelayed(msg, delay);
			}
		}
	}

	public void postRunnable(Runnable runnable) {
		postRunnable(runnable, 0);
	}

	public void postRunnable(Runnable runnable, int delay) {
		if (handler == null) {
			try {
				synchronized (handlerSyncObject) {
					while (handler == null) {
						handlerSyncObject.wait();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (handler != null) {
			// A delay of zero or less posts immediately; otherwise the runnable runs after that
			// many milliseconds.
			if (delay <= 0) {
				handler.post(runnable);
			} else {
				handler.postDelayed(runnable, delay);
			}
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler();
		synchronized (handlerSyncObject) {
			handlerSyncObject.notifyAll();
		}
		Looper.loop();
	}
}
