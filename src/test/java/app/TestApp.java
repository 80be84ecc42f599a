package app;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric: SoLoader has no native library folder here, so it is told so first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }// onCreate()

}// TestApp
