// Stand-in for the Flutter engine's FlutterActivity. The engine and the Dart home screen it runs
// can't be had here; this plain Activity shows an empty screen in their place.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
