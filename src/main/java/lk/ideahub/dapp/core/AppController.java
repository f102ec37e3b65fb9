/*
 * Application subclass that holds process-wide singletons. It installs MultiDex before the base
 * context attaches, publishes itself as a static instance in onCreate, and sets up the analytics
 * tracker and tracking client there. One Volley request queue, and an image loader built on that
 * queue, are created lazily on first use, so every caller of getInstance().getRequestQueue()
 * shares a single queue.
 */
package lk.ideahub.dapp.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tracking.TrackingClient;

public class AppController extends Application {

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static AppController instance;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    public static TrackingClient sdkClient;

    /**
     * Returns null until onCreate has run, since instance is only assigned there.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }


    public static Tracker getTracker() {
        return tracker;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so classes outside the main dex can be loaded by the time onCreate
        // touches them.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    public RequestQueue getRequestQueue() {

        // Built with the application context, so the queue is not tied to any activity's lifetime.
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(getApplicationContext());

        }

        return requestQueue;
    }


    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new ImageLruCache());
        }
        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Obtain the shared Tracker instance.
        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so queued hits go out in batches every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);

        sdkClient = TrackingClient.getInstance();
        sdkClient.init(this, "YOUR_DEV_KEY");

    }
}
