/*
 * Initialises the Fresco image library once at application start and builds Go instances from a
 * caller's tag.
 */
package app;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import bratania.android.go.Go;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }// onCreate()

    public static Go newGo(String tag) {
        return new Go(tag);
    }// newGo()

}// App
