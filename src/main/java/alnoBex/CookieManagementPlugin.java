/*
 * Handles the Cordova bridge action "flush", which writes the WebView's in-memory cookies to
 * persistent storage and then reports success to the JavaScript caller.
 */
package alnoBex;

import android.os.Build;
import android.webkit.CookieManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CookieManagementPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("flush")) {
            this.flush(callbackContext);
            return true;
        }

        // Any other action returns false, which Cordova reports back to JavaScript as an invalid
        // action.
        return false;
    }


    private void flush( CallbackContext callbackContext) {
        // CookieManager.flush exists only from API 21, so older devices skip it but still receive
        // success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
        callbackContext.success();
    }


}
