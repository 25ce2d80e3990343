/*
 * Dispatches three Cordova actions from JavaScript to Android intents: opening a given URI when a
 * fixed package is installed, opening the system location settings, and opening this app's details
 * page in settings. Each handler takes the application context, starts an activity and answers the
 * callback with success or the fixed string "error".
 */
package com.obtavel.general;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CDVRogueNative extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("canOpen")) {
            // If args has no element 0, getString throws JSONException out of execute instead of
            // reaching the error callback.
            String message = args.getString(0);
            this.canOpen(message, callbackContext);
            return true;
        }else if (action.equals("openLocationSettings")) {
            this.openLocationSettings(callbackContext);
            return true;
        }else if (action.equals("openAppSettings")) {
            this.openAppSettings(callbackContext);
            return true;
        }
        return false;
    }

    public void canOpen(String message, CallbackContext callbackContext) {
        try {
            // The application context is not an activity, so each intent started from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            Context ctx = this.cordova.getActivity().getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            String packageName = "com.facebook.katana";
            try {
                // getPackageInfo throws when the package is not installed; the inner catch turns
                // that into an error callback, and the return skips the launch.
                pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                callbackContext.error("error");
                return;
            }
            // The URI string comes straight from JavaScript; if no activity can handle it,
            // startActivity throws and the outer catch reports the error.
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(launchIntent);
            // Success only means startActivity returned without throwing, not that the target
            // screen was shown.
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error("error");
        }
    }

    public void openLocationSettings(CallbackContext callbackContext) {
        try {
            Context ctx = this.cordova.getActivity().getApplicationContext();
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(settingsIntent);
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error("error");
        }
    }

    public void openAppSettings(CallbackContext callbackContext) {
        try {
            Context ctx = this.cordova.getActivity().getApplicationContext();
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI carrying this app's package name selects which app's details page
            // opens; without it the intent does not name an app.
            settingsIntent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(settingsIntent);
            callbackContext.success();

        } catch (Exception e) {
            callbackContext.error("error");
        }
    }
}
