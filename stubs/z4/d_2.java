// Stand-in for Play services' ConnectionCallbacks (minified z4.d_2): a type only.
package z4;

public interface d_2 {
}
