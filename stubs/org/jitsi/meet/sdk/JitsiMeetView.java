/* Stand-in for the Jitsi Meet SDK's JitsiMeetView (the library is not served here): a plain view
 * that shows the room it joined; leaving reports the end of the conference to its listener. */
package org.jitsi.meet.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {

    // The view in a conference now; JitsiMeetActivityDelegate.onBackPressed leaves it.
    static JitsiMeetView joined;

    private final TextView roomText;
    private JitsiMeetViewListener listener;
    private String url;

    public JitsiMeetView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        roomText = new TextView(context);
        roomText.setTextColor(Color.WHITE);
        roomText.setGravity(Gravity.CENTER);
        addView(roomText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public void join(JitsiMeetConferenceOptions options) {
        // Options without a server take it from the defaults set through JitsiMeet.
        URL serverURL = options.serverURL;
        JitsiMeetConferenceOptions defaults = JitsiMeet.getDefaultConferenceOptions();
        if (serverURL == null && defaults != null) {
            serverURL = defaults.serverURL;
        }
        url = options.room;
        if (serverURL != null) {
            try {
                url = new URL(serverURL, options.room).toString();
            } catch (MalformedURLException e) {
                url = serverURL + options.room;
            }
        }

        if (listener != null) {
            listener.onConferenceWillJoin(urlData());
        }
        roomText.setText("Chamada em andamento\n" + url);
        joined = this;
        if (listener != null) {
            listener.onConferenceJoined(urlData());
        }
    }

    public void leave() {
        if (url == null) {
            return;
        }
        Map<String, Object> data = urlData();
        url = null;
        roomText.setText("");
        if (joined == this) {
            joined = null;
        }
        if (listener != null) {
            listener.onConferenceTerminated(data);
        }
    }

    public void dispose() {
        leave();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private Map<String, Object> urlData() {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        return data;
    }
}
