/*
 * Tests the app's Cordova plugins by building a real PluginManager from the app's config.xml and
 * running exec calls under Robolectric, with a mocked activity and WebView. Each test goes through
 * the exec helper, which captures the result the manager sends to the mocked WebView under
 * callback id "cb" and checks its status. The test then inspects the intents recorded by the
 * shadow application, through started or assertError.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Xml;
import androidx.appcompat.app.AppCompatActivity;
import java.io.FileReader;
import org.apache.cordova.*;
import org.apache.cordova.PluginResult.Status;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Runs each job as the bridge does; the app's activity and the WebView's JavaScript side are mocks. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CordovaWebView webView = mock(CordovaWebView.class);
    private PluginManager host;

    @Before
    public void setUp() throws Exception {
        AppCompatActivity activity = mock(AppCompatActivity.class);
        // Plugins reach the Robolectric application through this context, so any activity they
        // start is recorded by shadowOf(app).
        when(activity.getApplicationContext()).thenReturn(app);
        when(webView.getPreferences()).thenReturn(new CordovaPreferences());
        XmlPullParser xml = Xml.newPullParser();
        // The path is relative to the working directory, so tests must run from the module root.
        xml.setInput(new FileReader("src/main/res/xml/config.xml"));
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(xml);
        // Service names such as "CDVRogueNative" resolve only to plugins declared in the parsed
        // config.xml.
        host = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
    }

    /**
     * getStatus returns an int, so the expected Status is compared by ordinal; getValue yields the
     * last captured result if several were sent.
     */
    private PluginResult exec(String service, String action, String args, Status expected) {
        host.exec(service, action, "cb", args);
        ArgumentCaptor<PluginResult> result = ArgumentCaptor.forClass(PluginResult.class);
        verify(webView, atLeastOnce()).sendPluginResult(result.capture(), eq("cb"));
        assertEquals(expected.ordinal(), result.getValue().getStatus());
        return result.getValue();
    }

    /**
     * Pops the next recorded activity start; masking the flags checks that NEW_TASK is set
     * whatever other flags are present.
     */
    private Intent started(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * getNextStartedActivity returns null once the queue is empty, so a failed action must have
     * started nothing.
     */
    private void assertError(PluginResult result) {
        assertEquals("error", result.getStrMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void flushSucceeds() {
        exec("CookieManagementPlugin", "flush", "[]", Status.OK);
    }

    @Test
    public void canOpenViewsTheUriWhenFacebookIsInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        exec("CDVRogueNative", "canOpen", "[\"fb://page/1\"]", Status.OK);
        assertEquals("fb://page/1", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void canOpenFailsWithoutFacebookOrArgument() {
        // With no package installed canOpen fails; with "[]" reading argument 0 throws
        // JSONException, which PluginManager reports as JSON_EXCEPTION.
        assertError(exec("CDVRogueNative", "canOpen", "[\"fb://page/1\"]", Status.ERROR));
        exec("CDVRogueNative", "canOpen", "[]", Status.JSON_EXCEPTION);
    }

    @Test
    public void openLocationSettingsStartsThem() {
        exec("CDVRogueNative", "openLocationSettings", "[]", Status.OK);
        started(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    @Test
    public void openAppSettingsShowsThisApp() {
        exec("CDVRogueNative", "openAppSettings", "[]", Status.OK);
        Intent intent = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void settingsFailWhenNoActivityHandlesThem() {
        // Makes the shadow application throw ActivityNotFoundException for intents no installed
        // activity can resolve.
        shadowOf(app).checkActivities(true);
        assertError(exec("CDVRogueNative", "openAppSettings", "[]", Status.ERROR));
    }

    @Test
    public void unknownActionsAreInvalid() {
        // An action the plugin does not handle makes execute return false, which PluginManager
        // reports as INVALID_ACTION.
        exec("CookieManagementPlugin", "clear", "[]", Status.INVALID_ACTION);
        exec("CDVRogueNative", "close", "[]", Status.INVALID_ACTION);
    }
}
