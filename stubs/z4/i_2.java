// Stand-in for Play services' RemoteCall (minified z4.i_2): accept(client, taskCompletionSource).
package z4;

public interface i_2 {
    void accept(Object client, Object completionSource);
}
