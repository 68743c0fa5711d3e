package com.fenvotec.videocallsantaspanish;

import android.app.Application;

/**
 * The application named in the manifest. Screens cast getApplicationContext() to it and hand it
 * to AppSettings and AppSetup.
 */
public class BaseApplication extends Application {
}
