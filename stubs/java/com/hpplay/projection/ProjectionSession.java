package com.hpplay.projection;

/** Stand-in for the casting SDK's projection (push) session to a TV (not served): the device it pushes to. */
public class ProjectionSession {

    public final Object device;

    public ProjectionSession(Object device) {
        this.device = device;
    }
}
