// Stand-in for the registrant that Flutter generates for the app's plugins (Flutter is not served
// by any registry): the app's Flutter side and its plugin list are not here, so it registers none.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
