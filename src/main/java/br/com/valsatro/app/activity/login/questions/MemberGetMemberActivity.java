/*
 * Invite step of the wizard: it logs an optional "screen" extra, titles the page, and wires five
 * share buttons, each of which opens a share or invite flow and then records Analytics.invite with
 * the channel name. A bundled drawable is written once to a public temporary file, and its file
 * Uri is attached by the WhatsApp and mail handlers. The intent field is shared by the handlers:
 * WhatsApp and Twitter change the plain-text send intent in place, while mail and other replace
 * it, so a later button can send an intent shaped by an earlier click. confirm always returns
 * true.
 */
package br.com.valsatro.app.activity.login.questions;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.util.PhotoManager;
import br.com.valsatro.app.util.TNUtil;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.File;

public class MemberGetMemberActivity extends WizardActivity {

    /**
     * Intent extra key, also used as the log tag.
     */
    public static final String SCREEN = "screen";

    private String screen;
    private Intent intent;

    @Override
    int getLayoutResource() {
        return R.layout.activity_member_get_member;
    }

    @Override
    boolean confirm() {
        return true;
    }

    @Override
    void selectCurrent() {
        // A missing extra becomes an empty string so the log call always gets a non-null message.
        screen = getIntent().getStringExtra(SCREEN);
        if (screen == null) {
            screen = "";
        }
        Log.d(SCREEN, screen);

        setTitle(getString(R.string.invite_friends));

        PhotoManager photoManager = new PhotoManager(this);
        File file = photoManager.createPublicTemporaryFile();
        // The drawable is turned into a bitmap and saved to the file before any button can attach
        // its Uri.
        photoManager.saveBitmapToFile(TNUtil.drawableToBitmap(getResources().getDrawable(R.drawable.tn_whats)), file);
        final Uri uri = Uri.fromFile(file);

        // Base plain-text share intent that the WhatsApp and Twitter handlers reuse.
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_to_invite_friends));

        findViewById(R.id.button_social_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
                String previewImageUrl = "https://cdn.example/static/share-preview.jpg";

                // The invite dialog only opens when the Facebook SDK reports it can show, but the
                // analytics event is sent either way.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(MemberGetMemberActivity.this, content);
                }

                Analytics.invite("facebook");
            }
        });

        findViewById(R.id.button_social_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Turns the shared intent into an image share with the saved file and targets
                    // the WhatsApp package; the type, stream and package stay set on the field
                    // afterwards.
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MemberGetMemberActivity.this, R.string.whatsapp_not_installed, Toast.LENGTH_SHORT).show();
                }

                Analytics.invite("whatsapp");
            }
        });

        findViewById(R.id.button_social_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Points the shared intent at a fixed Twitter activity; any exception from
                    // starting it falls back to opening the direct-message web page.
                    intent.setComponent(new ComponentName("com.twitter.android", "com.twitter.android.DMActivity"));
                    startActivity(intent);
                }catch(Exception e){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/direct_messages/create/")));
                }

                Analytics.invite("twitter");
            }
        });

        findViewById(R.id.button_social_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new mailto intent with subject, text and the saved image, replacing the
                // shared field for later clicks.
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.install_valsatro));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.try_valsatro));

                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));

                Analytics.invite("email");
            }
        });

        findViewById(R.id.button_social_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new plain-text intent goes through the system chooser, replacing the
                    // shared field as well.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_1_to_invite_friends));
                    startActivity(Intent.createChooser(intent, getString(R.string.share_with___)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MemberGetMemberActivity.this, R.string.has_no_application_to_share, Toast.LENGTH_SHORT).show();
                }

                Analytics.invite("other");
            }
        });
    }
}
