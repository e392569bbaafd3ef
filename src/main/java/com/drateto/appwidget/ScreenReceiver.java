/*
 * Forwards screen-on, screen-off and configuration-change broadcasts to two optional callbacks.
 * The caller sets the listeners, calls startListening to register this receiver at runtime, and
 * later calls stopListening with the same context.
 */
package com.drateto.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import app.net2.WidgetHelper;

public class ScreenReceiver extends BroadcastReceiver
{
    /**
     * A null listener makes its broadcasts be ignored, not fail.
     */
    private ScreenListener screenListener;

    private OrientationListener orientationListener;

    public interface ScreenListener
    {
        void onScreenStateChanged(boolean screenOn);
    }

    public interface OrientationListener
    {
        void onOrientationChanged(boolean isPortrait);
    }

    public void setScreenListener(ScreenListener screenListener)
    {
        this.screenListener = screenListener;
    }

    public void setOrientationListener(OrientationListener orientationListener)
    {
        this.orientationListener = orientationListener;
    }

    /**
     * 啟動偵測螢幕狀態的監聽事件，利用廣播的方式
     */
    public boolean startListening(Context context)
    {
        try
        {
            IntentFilter stateFilter = new IntentFilter();
            stateFilter.addAction(Intent.ACTION_SCREEN_ON);
            stateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and off broadcasts are delivered only to receivers registered at runtime,
            // so these actions cannot be declared in the manifest instead.
            stateFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            // The return value is a sticky intent, and none of these actions are sticky, so this
            // normally returns null even when registration succeeded. Only an exception means
            // registration failed.
            context.registerReceiver(this, stateFilter, null, null);
            return true;
        } catch (Exception e)
        {
            WidgetHelper.logError("ScreenReceiver.start error", e);
        }
        return false;
    }

    public void stopListening(Context context)
    {
        // Calling this without a successful startListening on the same context makes
        // unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(this);
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts with no action, or with any other action, are ignored.
        if (intent != null && intent.getAction() != null)
        {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                if (screenListener != null)
                {
                    //如果螢幕打開
                    screenListener.onScreenStateChanged(true);
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                if (screenListener != null)
                {
                    //如果螢幕關閉
                    screenListener.onScreenStateChanged(false);
                }
            } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
            {
                if (orientationListener != null)
                {
                    // Orientation is read from the context's current configuration. Any
                    // configuration change triggers the callback, so the same orientation can be
                    // reported more than once in a row.
                    boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    orientationListener.onOrientationChanged(isPortrait);
                }
            }
        }
    }
}
