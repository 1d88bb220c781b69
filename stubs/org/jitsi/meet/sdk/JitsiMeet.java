/* Stand-in for the Jitsi Meet SDK's JitsiMeet (the library is not served here): holds the
 * process-wide default conference options. */
package org.jitsi.meet.sdk;

public class JitsiMeet {

    private static JitsiMeetConferenceOptions defaultOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultOptions = options;
    }

    static JitsiMeetConferenceOptions getDefaultConferenceOptions() {
        return defaultOptions;
    }
}
