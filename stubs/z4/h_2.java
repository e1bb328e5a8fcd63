// Stand-in for Play services' OnConnectionFailedListener (minified z4.h_2): a type only.
package z4;

public interface h_2 {
}
