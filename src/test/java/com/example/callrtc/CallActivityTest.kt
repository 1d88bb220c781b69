/*
 * Robolectric tests of CallActivity. callIntentFor lets CallActivity.initById start the call from
 * a plain host activity and takes the intent Robolectric recorded, so each test opens the activity
 * the way the app does. With camera and microphone granted, the screen must show a text with the
 * room's meeting address, and back must finish it. Without that grant, a permission result holding
 * one denial must show the permissions_needed toast and finish the activity.
 */
package com.example.callrtc

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallActivityTest {

    private fun callIntentFor(id: String): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CallActivity.initById(host, id)
        // Robolectric does not run started activities; it records the intent, which is returned
        // here to build the activity with.
        return shadowOf(host).nextStartedActivity
    }

    @Test
    fun joiningByIdShowsTheRoomAndBackEndsTheCall() {
        // Both permissions are granted on the app before setup; the second test grants none.
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val call = Robolectric.buildActivity(CallActivity::class.java, callIntentFor("sala1")).setup().get()

        // The text is read from the first child of the first view placed in playerContainer.
        val shown = call.findViewById<FrameLayout>(R.id.playerContainer).getChildAt(0) as FrameLayout
        // Expects the room id to appear at the end of the meeting address.
        assertTrue((shown.getChildAt(0) as TextView).text.contains("https://meet.jit.si/sala1"))

        call.onBackPressed()
        assertTrue(call.isFinishing)
    }

    @Test
    fun refusingCameraOrMicrophoneClosesWithAMessage() {
        val call = Robolectric.buildActivity(CallActivity::class.java, callIntentFor("sala1")).setup().get()

        // Passes a result where the microphone is denied and the camera granted, so a single
        // denial must be enough to close.
        call.onRequestPermissionsResult(737, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))

        // Reads the most recent toast Robolectric recorded.
        assertEquals(call.getString(R.string.permissions_needed), ShadowToast.getTextOfLatestToast())
        assertTrue(call.isFinishing)
    }
}
