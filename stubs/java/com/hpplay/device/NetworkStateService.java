package com.hpplay.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the casting SDK's network state service (not served): runs, watches nothing. */
public class NetworkStateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
