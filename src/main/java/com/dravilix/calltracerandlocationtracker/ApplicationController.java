package com.dravilix.calltracerandlocationtracker;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.dravilix.calltracerandlocationtracker.lookup.StartupHooks;
import b.c.a.a.b.d.b_2;
import b.c.a.b.c;
import b.c.a.b.e;
import b.c.a.c.d;

import java.io.File;

public class ApplicationController extends Application {
    /**
     * Called when the application is starting, before any other application objects
     * have been created.  Implementations should be as quick as possible (for example
     * using lazy initialization of state) since the time spent in this function
     * directly impacts the performance of starting the first activity, service, or
     * receiver in a process.
     * If you override this method, be sure to call super.onCreate().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set at start-up, before any activity runs, so compat vector loading applies to every
        // screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        StartupHooks.onStartup(getApplicationContext());

        // Cache directory handed to the loader configuration below.
        File cacheLocation = d.e(getApplicationContext(), "Tracker/Cache");

        // These display options become the loader's defaults through w(options) below.
        c.b_2 optionsBuilder = new c.b_2();
        optionsBuilder.y(R.drawable.ic_contact_nopicture);
        optionsBuilder.u();
        optionsBuilder.v();
        optionsBuilder.x(b.c.a.b.j.d.EXACTLY);
        c options = optionsBuilder.t();


        // Get singleton instance of ImageLoader
        b.c.a.b.d imageLoader = b.c.a.b.d.d();

        // Create configuration for ImageLoader
        e.b_2 builder = new e.b_2(getApplicationContext());
        builder.C(5);
        builder.D(4);
        builder.x();
        builder.B(new b.c.a.a.b.d.d());
        // 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB.
        builder.B(new b_2(10 * 1024 * 1024));
        builder.y(new b.c.a.a.a.d.a_2(cacheLocation, 20));
        builder.z(new b.c.a.a.a.e.b_2());
        builder.w(options);

        // Initialize ImageLoader with created configuration. Do it once on Application start.
        imageLoader.e(builder.v());
    }
}
