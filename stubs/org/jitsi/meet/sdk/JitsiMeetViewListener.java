/* Stand-in for the Jitsi Meet SDK's JitsiMeetViewListener (the library is not served here):
 * conference events of a JitsiMeetView. */
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {

    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);
}
