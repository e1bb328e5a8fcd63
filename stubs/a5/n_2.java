// Stand-in for Play services' TelemetryData (minified a5.n_2): a type only.
package a5;

public class n_2 {
}
