// Stand-in for Flutter's MethodChannel (Flutter is not served by any registry): a named channel
// on a BinaryMessenger between the native side and the Dart side.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Handles the calls that the Dart side makes on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** A call from native code to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.invokeDart(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Lacks Flutter's notImplemented(), so a handler here can answer only through success or
     * error.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
