// Stand-in for Flutter's MethodCall (Flutter is not served by any registry): field a is the
// method name, a(key) reads one argument of a map of arguments.
package f9;

import java.util.Map;

public final class MethodCall {
    public final String a;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** argument(key) */
    @SuppressWarnings("unchecked")
    public <T> T a(String key) {
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
