// Stand-in for Play services' feature table (minified x5.e_2): the client telemetry feature.
package x5;

import com.google.android.gms.common.Feature;

public class e_2 {
    public static final Feature a = new Feature("CLIENT_TELEMETRY", 1L);
}
