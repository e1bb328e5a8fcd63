// Stand-in for Flutter's BinaryMessenger (Flutter is not served by any registry): carries method
// calls between the native side (the handlers that channels set) and the Dart side, which the
// start command's console and the tests play through dartSide and current.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side: gets every call that native code makes. */
    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);
    }

    public static DartSide dartSide;
    /** The messenger of the newest engine. */
    public static BinaryMessenger current;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invokeDart(String channel, String method, Object arguments) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, method, arguments);
        }
    }

    /** A call from the Dart side; the native handler answers through result, or never. */
    public void invokeNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // With no handler the result is never answered, while Flutter replies empty and the Dart
        // side reports that as a missing plugin.
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
