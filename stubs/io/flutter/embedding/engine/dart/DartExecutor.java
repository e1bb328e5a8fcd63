// Stand-in for Flutter's DartExecutor (Flutter is not served by any registry): gives the engine's
// messenger, which it makes the one the Dart side (BinaryMessenger.dartSide) talks to.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public DartExecutor() {
        // Flutter's DartExecutor keeps no such global, and each new executor here replaces
        // current.
        BinaryMessenger.current = messenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
