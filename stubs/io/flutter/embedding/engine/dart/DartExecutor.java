// Stand-in for Flutter's DartExecutor (Flutter is not served by any registry): gives the engine's
// messenger, which it makes the one the Dart side (f9.BinaryMessenger.dartSide) talks to.
package io.flutter.embedding.engine.dart;

import f9.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();

    public DartExecutor() {
        BinaryMessenger.current = messenger;
    }

    /** getBinaryMessenger() */
    public BinaryMessenger l() {
        return messenger;
    }
}
