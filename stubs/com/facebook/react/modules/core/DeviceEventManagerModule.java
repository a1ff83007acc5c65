// Stand-in for React Native's DeviceEventManagerModule: only the emitter type that is declared.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
    }
}
