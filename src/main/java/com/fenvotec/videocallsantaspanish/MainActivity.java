/*
 * Android activity that inherits all behavior from Flutter's FlutterActivity and adds nothing.
 */
package com.fenvotec.videocallsantaspanish;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
