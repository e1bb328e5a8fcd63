// Stand-in for Flutter's FlutterActivity (minified h_2; Flutter is not served by any registry):
// a LifecycleOwner activity that builds the engine in onCreate and hands it to i() (its
// configureFlutterEngine), as the real one does.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.a_2;

public class h_2 extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        i(new a_2());
    }

    /** configureFlutterEngine(FlutterEngine) */
    public void i(a_2 flutterEngine) {
    }
}
