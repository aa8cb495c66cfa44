package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Sends the TV a notification with a token; the result is the TV's answer.
 */
class CommandTask extends CallbackTask {
    final ConnectControl control;
    final int token;

    CommandTask(ConnectControl control, ResultCallback callback, int token) {
        super(callback, token);
        this.control = control;
        this.token = token;
    }

    @Override
    public Object runTask() {
        return control.sendAndRead(("NOTIFY " + token + "\n").getBytes());
    }
}
