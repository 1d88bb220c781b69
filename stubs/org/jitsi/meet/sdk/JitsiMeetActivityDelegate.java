/* Stand-in for the Jitsi Meet SDK's JitsiMeetActivityDelegate (the library is not served here):
 * the host activity's events. The stand-in has no engine to tell about lifecycle and results, so
 * those do nothing; back leaves the conference. */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.facebook.react.modules.core.PermissionListener;

public class JitsiMeetActivityDelegate {

    public static void onBackPressed() {
        if (JitsiMeetView.joined != null) {
            JitsiMeetView.joined.leave();
        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode,
                                          PermissionListener listener) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onHostResume(Activity activity) {
    }

    public static void onHostPause(Activity activity) {
    }

    public static void onHostDestroy(Activity activity) {
    }
}
