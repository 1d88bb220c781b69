/* Stand-in for the Jitsi Meet SDK's JitsiMeetActivityInterface (the library is not served here):
 * an activity that can ask for permissions on the SDK's behalf. */
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface JitsiMeetActivityInterface {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
