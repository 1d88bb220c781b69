/*
 * Runs an invite-friends screen whose five share buttons each send an invitation through a
 * different channel and log that channel with Analytics. setupShareButtons runs from onCreateView
 * once root is inflated. It first saves a drawable to a public temporary file for use as an email
 * attachment, then builds a plain-text send intent in the shared intent field. The WhatsApp and
 * Twitter handlers change and launch whatever that field holds when clicked, while the email and
 * other handlers replace it with new intents, so the order of clicks decides what the first two
 * send.
 */
package br.com.valsatro.app.material.screens;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.util.PhotoManager;
import br.com.valsatro.app.util.TNUtil;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.File;

public class MemberGetMemberFragment extends ScreenFragment {

    /**
     * Shared by the click handlers; setPackage and setComponent calls made on it persist across
     * later clicks.
     */
    private Intent intent;
    private View root;

    /**
     * Starts MainDrawerActivity with this fragment's name under fragment_key and with internal_key
     * set to true.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "MemberGetMemberFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    void setupShareButtons() {
        PhotoManager photoManager = new PhotoManager(getActivity());
        // The image file is created and written once per setup, and its file Uri is captured for
        // the email attachment.
        File file = photoManager.createPublicTemporaryFile();
        photoManager.saveBitmapToFile(TNUtil.INSTANCE.drawableToBitmap(getResources()
                .getDrawable(R.drawable.tn_whats)), file);
        final Uri imageUri = Uri.fromFile(file);
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_to_invite_friends));

        root.findViewById(R.id.button_social_facebook).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite dialog appears only when the Facebook SDK reports that it can
                        // show; the facebook event is logged in either case.
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                                    .setPreviewImageUrl("https://static.example/facebook-share.jpg")
                                    .build();
                            AppInviteDialog.show(getActivity(), content);
                        }
                        Analytics.INSTANCE.invite("facebook");
                    }
                });

        root.findViewById(R.id.button_social_whatsapp).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Restricting the intent to the WhatsApp package makes startActivity
                            // throw ActivityNotFoundException when that app is missing, and the
                            // catch turns this into a toast and an error event. The success events
                            // are logged only after startActivity returns.
                            intent.setPackage("com.whatsapp");
                            startActivity(intent);
                            Analytics.INSTANCE.invite("whatsapp");
                            Analytics.INSTANCE.logShareSuccess();

                        } catch (ActivityNotFoundException ex) {
                            Analytics.INSTANCE.invite("error-whatsapp");
                            Toast.makeText(getActivity(), R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        root.findViewById(R.id.button_social_twitter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Targets the Twitter app's direct-message activity explicitly. The
                            // twitter event is logged before launching, so a failure logs both it
                            // and error-twitter before the browser fallback.
                            intent.setComponent(new ComponentName("com.twitter.android",
                                    "com.twitter.android" + ".DMActivity"));
                            Analytics.INSTANCE.invite("twitter");
                            startActivity(intent);
                        } catch (Exception e) { // Twitter app not available, open the web page instead
                            Analytics.INSTANCE.invite("error-twitter");
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    ("https://twitter" + ".com/direct_messages/create/"));
                            startActivity(i);
                        }
                    }
                });

        root.findViewById(R.id.button_social_mail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the shared intent with a mailto-only send that carries the
                        // saved image as an attachment; the recipient array holds a single empty
                        // string.
                        intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.install_valsatro));
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.try_valsatro));
                        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                        Analytics.INSTANCE.invite("email");
                    }
                });

        root.findViewById(R.id.button_social_other).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Replaces the shared intent again and offers it through a chooser.
                            // Any exception shows a toast, and the other event is logged whether
                            // or not launching succeeded.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_1_to_invite_friends));
                            startActivity(Intent.createChooser(intent,
                                    getString(R.string.share_with___)));
                            Analytics.INSTANCE.logShareSuccess();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.has_no_application_to_share, Toast.LENGTH_SHORT).show();
                        }
                        Analytics.INSTANCE.invite("other");
                    }
                });

        root.findViewById(R.id.include).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Enabled before inflation so that AppCompat can resolve vector drawables referenced from
        // resources in this layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setHasOptionsMenu(true);

        // root must be assigned before setupShareButtons runs, because that method finds every
        // button through it.
        root = inflater.inflate(R.layout.activity_member_get_member, container, false);
        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.invite_friends));
        setupShareButtons();

        return root;
    }

    @Override
    protected int getScreenId() {
        // Reuses the invite_friends string id as the screen id; it is the same resource that
        // supplies the toolbar title.
        return R.string.invite_friends;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


}
