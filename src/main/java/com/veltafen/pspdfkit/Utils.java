/*
 * Holds the React context statically for classes without their own reference and forwards log
 * messages to JS as "log-message" events.
 */
package com.veltafen.pspdfkit;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class Utils {

    /**
     * Set by PSPDFKitModule, and until then emitRNMessage drops every message.
     */
    private static ReactApplicationContext reactContext;

    public static ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public static void setReactContext(ReactApplicationContext reactContext) {
        Utils.reactContext = reactContext;
    }

    /**
     * Emit log message to inside RN environment
     * @param code - info | error
     * @param message - text of the log message
     */
    public static void emitRNMessage(String code, String message) {
        WritableMap map = Arguments.createMap();
        // Any code other than "info", in any case, is sent under the "error" key, so "warn"
        // arrives as an error.
        if (code.equalsIgnoreCase("info")) {
            map.putString("info", message);
        } else {
            map.putString("error", message);
        }

        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("log-message", map);
        }
    }
}
