// Stand-in for Flutter's FlutterEngine (Flutter is not served by any registry): holds the
// DartExecutor whose messenger carries the method channels.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Needs no Context here, while Flutter's FlutterEngine constructors all take one.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
