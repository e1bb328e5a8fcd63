// Stand-in for Flutter's FlutterActivity (Flutter is not served by any registry): a LifecycleOwner
// activity that builds the engine in onCreate and hands it to configureFlutterEngine, as the real
// one does.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter's FlutterActivity, this one sets no FlutterView as its content and starts
        // no Dart code.
        configureFlutterEngine(new FlutterEngine());
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
