package com.dravilix.calltracerandlocationtracker;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.dravilix.calltracerandlocationtracker.lookup.StartupHooks;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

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
        File cacheLocation = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "Tracker/Cache");

        // These display options become the loader's defaults through defaultDisplayImageOptions(options) below.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.ic_contact_nopicture);
        optionsBuilder.cacheInMemory();
        optionsBuilder.cacheOnDisc();
        optionsBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        DisplayImageOptions options = optionsBuilder.build();


        // Get singleton instance of ImageLoader
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // Create configuration for ImageLoader
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        builder.threadPoolSize(5);
        builder.threadPriority(4);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache());
        // 10 * 1024 * 1024 = 10,485,760 bytes, i.e. 10 MiB.
        builder.memoryCache(new LRULimitedMemoryCache(10 * 1024 * 1024));
        builder.discCache(new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(cacheLocation, 20));
        builder.discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator());
        builder.defaultDisplayImageOptions(options);

        // Initialize ImageLoader with created configuration. Do it once on Application start.
        imageLoader.init(builder.build());
    }
}
