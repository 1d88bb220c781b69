/* Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (the library is not served here):
 * the server and room of a conference. */
package org.jitsi.meet.sdk;

import java.net.URL;

public class JitsiMeetConferenceOptions {

    final URL serverURL;
    final String room;

    private JitsiMeetConferenceOptions(Builder builder) {
        serverURL = builder.serverURL;
        room = builder.room;
    }

    public static class Builder {

        private URL serverURL;
        private String room;

        public Builder setServerURL(URL serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        // The stand-in has no subject bar, feature toggles or welcome page: these settings are
        // accepted and have nothing to change.
        public Builder setSubject(String subject) {
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            return this;
        }

        public Builder setWelcomePageEnabled(boolean enabled) {
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
