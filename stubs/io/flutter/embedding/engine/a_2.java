// Stand-in for Flutter's FlutterEngine (minified a_2; Flutter is not served by any registry):
// holds the DartExecutor whose messenger carries the method channels.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class a_2 {
    private final DartExecutor dartExecutor = new DartExecutor();

    /** getDartExecutor() */
    public DartExecutor j() {
        return dartExecutor;
    }
}
