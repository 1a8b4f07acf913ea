/*
 * Application subclass that runs once per process: it records itself and its context in static
 * fields, sets up the analytics library and configures the shared download engine. It also carries
 * the ServiceConnection that binds to the download service and caches the service instance, so
 * other code can reach the service through getInstance().downloadService once binding has
 * completed. The static accessors return null if they are called before onCreate has run.
 */
package com.zenrolin.main.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenrolin.main.R;
import com.zenrolin.main.downloadmanager.DownLoadServiceKK;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.ConnectionConfig;
import unnamed.DownloadEngine;
import unnamed.HttpClient;

public class PWApplication extends Application {

    /**
     * Set in onCreate and read through getInstance.
     */
    private static PWApplication instance;
    private static Context sAppContext;
    private static GoogleAnalytics analyticsFactory;
    private static Tracker tracker;
    public DownLoadServiceKK downloadService;
    public boolean bound = false;
    public Intent intent;
    /**
     * The cast only works when the bound service returns a
     * DownLoadServiceKK.DownloadServiceBinder. downloadService and bound stay unset until the
     * system calls onServiceConnected.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            DownLoadServiceKK.DownloadServiceBinder serviceBinder = (DownLoadServiceKK.DownloadServiceBinder) binder;
            downloadService = serviceBinder.getService();
            bound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // Keeps the service's ongoing notification while leaving the foreground state. The
            // cached downloadService reference is kept rather than cleared.
            downloadService.stopForeground(false);
            bound = false;
        }
    };
    public ArrayList<Object> pendingItems = new ArrayList<>();
    public String pendingText = "";

    public static PWApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        sAppContext = getApplicationContext();
        analyticsFactory = GoogleAnalytics.getInstance(this);
        // Every HttpClient the engine asks for is built here.
        DownloadEngine.init(sAppContext, new ConnectionConfig.ClientProvider() {
            @Override
            public HttpClient createClient() {

                HttpClient.Builder builder = new HttpClient.Builder();
                // 2 * 60 * 1000 = 120000 ms, a two-minute timeout.
                builder.timeout(2 * 60 * 1000, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);
                return builder.build();
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Creates the tracker lazily, on the first call after onCreate has set analyticsFactory. The
     * method is synchronized so that two first calls cannot both create one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analyticsFactory.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
}
