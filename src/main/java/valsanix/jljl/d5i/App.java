/*
 * Keeps the application context in a static field when the process starts and holds a static pay
 * flag.
 */
package valsanix.jljl.d5i;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class App extends Application {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static boolean pay = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically does not
        // pin any activity.
        context = getApplicationContext();
    }
}
