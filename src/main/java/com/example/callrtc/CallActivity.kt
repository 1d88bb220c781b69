/*
 * Hosts a Jitsi Meet video call on one screen, started by the companion helpers with either a room
 * id or a room URL in the intent. onCreate first asks for camera and microphone. Only once both
 * are granted does startByIntent create the meeting view, set SDK-wide default options and join.
 * Lifecycle, back, result and permission callbacks are forwarded to JitsiMeetActivityDelegate.
 * Conference events are reported to CallRTC, and a terminated conference finishes the activity.
 */
package com.example.callrtc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.facebook.react.modules.core.PermissionListener

import java.net.URL

import org.jitsi.meet.sdk.JitsiMeet
import org.jitsi.meet.sdk.JitsiMeetActivityDelegate
import org.jitsi.meet.sdk.JitsiMeetActivityInterface
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetView
import org.jitsi.meet.sdk.JitsiMeetViewListener

import timber.log.Timber

class CallActivity : FragmentActivity(), JitsiMeetActivityInterface, JitsiMeetViewListener {

    /**
     * Assigned only in startByIntent, so it stays uninitialized if permissions are refused. Code
     * that runs later checks isInitialized before touching it, and a new intent replaces it with a
     * fresh view.
     */
    private lateinit var meetView: JitsiMeetView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        // This flag is required for the statusBarColor set on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.primaryCall)

        setBackLogoToolbar()

        // Joining waits for the permission answer, so on a first launch startByIntent runs from
        // onRequestPermissionsResult instead of here.
        if (getCameraOrMicHasNotPermission()) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                MY_PERMISSIONS_REQUEST
            )
        } else {
            startByIntent(intent)
        }
    }

    private fun getCameraOrMicHasNotPermission() : Boolean{
        // True when either permission is missing, so both are requested together even if one is
        // already granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST -> {
                // Both entries must be granted, in request order: camera, then audio. An empty
                // array, as when the dialog is dismissed, or a result such as [GRANTED, DENIED]
                // shows the toast and closes the screen.
                if ((grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startByIntent(intent)
                } else {
                    Toast.makeText(this, R.string.permissions_needed, Toast.LENGTH_LONG).show()
                    finish()
                }
                return
            }
        }
    }

    private fun startByIntent(intent: Intent?) {
        meetView = JitsiMeetView(this)
        meetView.setListener(this)

        val container = findViewById<FrameLayout>(R.id.playerContainer)
        container.addView(meetView)

        // The id extra is checked first, so an intent carrying both extras joins by id. With
        // neither extra, the activity closes without joining.
        if (intent != null && intent.extras != null && intent.extras!!.containsKey(CALL_ID)) {
            val id = intent.getStringExtra(CALL_ID)
            Timber.tag("TAG_CALL_RTC").d("init by id: $id")
            // A null extra value falls back to a fixed room name. The URL branch below does the
            // same with a fixed URL.
            initCallById(id ?: "peldatec")

        } else if (intent != null && intent.extras != null && intent.extras!!.containsKey(CALL_URL)) {
            val url = intent.getStringExtra(CALL_URL)
            Timber.tag("TAG_CALL_RTC").d("init by url: $url")
            initCallByUrl(url ?: "https://meet.jit.si/peldatec")

        } else {
            finish()
        }
    }
    

    private fun initCallByUrl(url: String?) {
        // A fresh builder without a server URL replaces any earlier defaults, including the server
        // set by an earlier join by id. Here the whole URL is passed as the room.
        setOptions(null)
        val options = JitsiMeetConferenceOptions.Builder()
            .setRoom(url)
            .build()

        meetView.join(options)
    }

    private fun initCallById(id: String?) {
        // The server is set in the defaults, and only the bare id is passed as the room.
        setOptions(URL("https://meet.jit.si/"))
        val options = JitsiMeetConferenceOptions.Builder()
            .setRoom(id)
            .build()

        meetView.join(options)
    }

    private fun setOptions(serverURL: URL?) {
        // Builds options that turn off chat, invites, picture-in-picture, captions, call
        // integration, calendar and the welcome page. They are then registered as the SDK defaults
        // used alongside the options passed to join.
        val defaultOptions = JitsiMeetConferenceOptions.Builder().apply {
            if (serverURL != null) {
                setServerURL(serverURL)
            }
            setSubject("")
            setFeatureFlag("chat.enabled", false)
            setFeatureFlag("invite.enabled", false)
            setFeatureFlag("pip.enabled", false)
            setFeatureFlag("close-captions.enabled", false)
            setFeatureFlag("call-integration.enabled", false)
            setFeatureFlag("calendar.enabled", false)
            setWelcomePageEnabled(false)
        }
        JitsiMeet.setDefaultConferenceOptions(defaultOptions.build())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The old conference is left, disposed and taken out of the container before startByIntent
        // reassigns meetView. After that the old view can no longer be reached.
        finisCall()
        // Guarded because no view exists if the earlier launch never reached startByIntent.
        if (this::meetView.isInitialized) {
            findViewById<FrameLayout>(R.id.playerContainer).removeView(meetView)
        }
        JitsiMeetActivityDelegate.onNewIntent(intent)
        startByIntent(intent)
    }

    private fun finisCall() {
        // Only a view that was created is left, disposed and detached from this listener. The
        // delegate's host-destroy signal is sent in either case.
        if (this::meetView.isInitialized) {
            meetView.leave()
            meetView.dispose()
            meetView.setListener(null)
        }
        JitsiMeetActivityDelegate.onHostDestroy(this)
    }

    /**
     * Also reached after finish() from a denied permission, a missing extra or a terminated
     * conference.
     */
    override fun onDestroy() {
        super.onDestroy()
        finisCall()
    }

    override fun onBackPressed() {
        // super is not called, so Back is handled only by the SDK. The toolbar's up arrow routes
        // here as well.
        JitsiMeetActivityDelegate.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        JitsiMeetActivityDelegate.onActivityResult(
            this, requestCode, resultCode, data
        )
    }

    override fun onResume() {
        super.onResume()
        JitsiMeetActivityDelegate.onHostResume(this)
    }

    override fun onStop() {
        super.onStop()
        // The SDK host is told it paused only when the activity stops, not in onPause.
        JitsiMeetActivityDelegate.onHostPause(this)
    }

    override fun requestPermissions(
        strings: Array<String>?, i: Int, permissionListener: PermissionListener?
    ) {
        // Permission requests made by the SDK go through the delegate, separately from the request
        // made in onCreate.
        JitsiMeetActivityDelegate.requestPermissions(this, strings, i, permissionListener)
    }

    override fun onConferenceJoined(map: Map<String, Any>?) {
        // analytics
        CallRTC.customEvent("conference_joined_")
        // The bare event name is always sent; the event with parameters is sent only when the SDK
        // supplies data.
        map?.let { data ->
            CallRTC.customEventWithParameters("conference_joined", data)
        }
    }

    override fun onConferenceTerminated(map: Map<String, Any>?) {
        // analytics
        CallRTC.customEvent("conference_terminated_")
        map?.let { data ->
            CallRTC.customEventWithParameters("conference_terminated", data)
        }

        // Ending the conference closes the screen, which leads to onDestroy and finisCall.
        finish()
    }

    override fun onConferenceWillJoin(map: Map<String, Any>?) {
        // analytics
        CallRTC.customEvent("conference_will_join_")
        map?.let { data ->
            CallRTC.customEventWithParameters("conference_will_join", data)
        }
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        // Re-applied on every focus change, gained or lost, so the bars are hidden again after the
        // system shows them.
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Esconde os botões
                        or View.SYSTEM_UI_FLAG_FULLSCREEN) // Esconde a barra de status
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled by setupToolbar(true) arrives as android.R.id.home and is handled
        // as Back.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Shows the logo and hides the right image and the center title. All three views are looked up
     * inside the toolbar.
     */
    private fun setBackLogoToolbar() {
        setupToolbar(true)
        val defaultToolbar = findViewById<Toolbar>(R.id.defaultToolbar)
        val teaImage = defaultToolbar.findViewById<ImageView>(R.id.teaTitle)
        val rightImage = defaultToolbar.findViewById<ImageView>(R.id.feedImage)
        teaImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tn_logo))
        val title = defaultToolbar.findViewById<TextView>(R.id.centerTitleToolbar)
        teaImage.visibility = View.VISIBLE
        rightImage.visibility = View.GONE
        title.visibility = View.GONE
    }

    /**
     * Unlike setBackLogoToolbar, this looks views up across the whole layout and shows the right
     * button next to the given title.
     */
    private fun setToolbarBackTitle(title: String) {
        setupToolbar(true)

        val centerTitleToolbar = findViewById<TextView>(R.id.centerTitleToolbar)
        centerTitleToolbar.text = title

        val btnRight = findViewById<ImageView>(R.id.rightImage)
        btnRight.visibility = View.VISIBLE

        val feedImage = findViewById<ImageView>(R.id.feedImage)
        feedImage.visibility = View.GONE
    }

    private fun setupToolbar(back: Boolean) {
        // Uses the framework action bar with android.widget.Toolbar, since this is a
        // FragmentActivity rather than an AppCompat one.
        setActionBar(findViewById(R.id.defaultToolbar))

        actionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            if (back) {
                it.setDisplayHomeAsUpEnabled(true)
            } else {
                it.setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    companion object {
        private const val CALL_ID = "call_id"
        private const val CALL_URL = "call_url"
        /**
         * Request code matched in onRequestPermissionsResult; results with any other code are
         * ignored.
         */
        private const val MY_PERMISSIONS_REQUEST = 737

        /**
         * Each helper puts exactly one extra, so the branch taken in startByIntent follows the
         * helper used.
         */
        fun initById(activity: Activity, id: String) {
            val intent = Intent(activity, CallActivity::class.java)
            intent.putExtra(CALL_ID, id)
            activity.startActivity(intent)
        }

        fun initByUrl(activity: Activity, url: String) {
            val intent = Intent(activity, CallActivity::class.java)
            intent.putExtra(CALL_URL, url)
            activity.startActivity(intent)
        }
    }
}
