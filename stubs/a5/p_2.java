// Stand-in for Play services' TelemetryLoggingClient (minified a5.p_2): log(telemetryData).
package a5;

import k6.j_2;

public interface p_2 {
    j_2<Void> f(n_2 data);
}
