package com.hpplay.callback;

/** Stand-in for the casting SDK's transport callback type (not served); only its type is used. */
public interface TransportCallback {
}
