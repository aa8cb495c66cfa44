package com.hpplay.link;

import com.hpplay.callback.ResultCallback;
import com.hpplay.task.CallbackTask;

/**
 * Sets a flag (numbered saveBlock) on the TV; the result is whether the TV answered "200 OK".
 */
class FlagTask extends CallbackTask {
    final ConnectControl control;
    final int flag;
    final boolean value;

    FlagTask(ConnectControl control, ResultCallback callback, int flag, boolean value) {
        super(callback, flag);
        this.control = control;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public Object runTask() {
        String request = "FLAG " + flag + " " + value + "\n";
        return "200 OK".equals(control.sendAndRead(request.getBytes()));
    }
}
