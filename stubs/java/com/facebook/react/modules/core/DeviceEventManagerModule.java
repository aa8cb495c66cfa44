package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's DeviceEventManagerModule: holds the device event emitter type. No
 * JS listens on a JVM, so the emitter records each event, in order, for the host to read.
 */
public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }

    public static class EventRecorder implements RCTDeviceEventEmitter {

        private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

        @Override
        public void emit(String eventName, Object data) {
            events.add(new Event(eventName, data));
        }

        public List<Event> getEvents() {
            synchronized (events) {
                return new ArrayList<>(events);
            }
        }
    }

    public static class Event {

        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }
}
