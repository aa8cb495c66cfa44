package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Starts the session on the TV with this phone's description; the result is whether the TV
 * answered "200 OK".
 */
class WaitTask extends CallbackTask {
    final ConnectControl control;

    WaitTask(ConnectControl control, ResultCallback callback, int saveBlock) {
        super(callback, saveBlock);
        this.control = control;
    }

    @Override
    public Object runTask() {
        String request = "SESSION " + control.sessionId + " " + control.buildDeviceJson() + "\n";
        return "200 OK".equals(control.sendAndRead(request.getBytes()));
    }
}
