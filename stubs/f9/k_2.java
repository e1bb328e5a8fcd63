// Stand-in for Flutter's MethodChannel (minified f9.k_2; Flutter is not served by any registry):
// a named channel on a BinaryMessenger between the native side and the Dart side.
package f9;

public class k_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public k_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setMethodCallHandler: handles the calls that the Dart side makes on this channel. */
    public void e(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    /** invokeMethod: a call from native code to the Dart side. */
    public void c(String method, Object arguments) {
        messenger.invokeDart(name, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, d_2 result);
    }

    /** MethodChannel.Result */
    public interface d_2 {
        /** success */
        void a(Object result);

        /** error */
        void c(String errorCode, String errorMessage, Object errorDetails);
    }
}
