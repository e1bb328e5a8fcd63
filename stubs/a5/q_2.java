// Stand-in for Play services' TelemetryLoggingOptions (minified a5.q_2): a type only.
package a5;

public class q_2 {
}
