/*
 * Shows the comments of one feed item and lets the logged-in user post a comment or delete one.
 * onCreateView builds either a sign-in prompt for logged-out users or the comment form.
 * updateContent must run after onCreateView, because it needs the comment list, the feed hash and
 * the owner id. It parses the entries on a background AsyncTask and adds one card per comment to a
 * vertical layout. Send and delete requests go through the social API and report back only to the
 * optional RequestListener; the fragment itself never asks for the list again after either call.
 */
package br.com.valsatro.app.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.Fragment;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentFragment extends Fragment {


    /**
     * Stays null for logged-out users, since only the comment-form layout sets it.
     */
    private EditText insertComment;

    private ProgressBar loadingSend;

    /**
     * Both callbacks are used for insert requests and for delete requests alike.
     */
    public interface RequestListener {
        void doneRequestSuccess();

        void doneRequestError(RetrofitError error);
    }

    private RequestListener requestListener;


    /**
     * Profile id of the feed item's owner, set by updateContent; when it equals the current user's
     * id, every comment gets a delete button.
     */
    private int ownerId;
    /**
     * Identifies the feed item in insert and delete requests; it is null until updateContent runs,
     * so a send before that passes null.
     */
    private String mFeedHash;

    private View view;

    /**
     * Set only for logged-in users; updateContent returns early while it is null.
     */
    private LinearLayout layout;

    public boolean isFocus() {
        return focus;
    }

    /**
     * When true, each successful load taps the input field after a 100 ms delay.
     */
    private boolean focus = false;

    public boolean isKeyboardOpened() {
        return keyboardOpened;
    }

    /**
     * Set true after a successful send and after the first delayed tap; while it is false, the
     * delayed tap is followed by hiding the soft keyboard.
     */
    private boolean keyboardOpened = false;

    public CommentFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In the logged-out branch layout, insertComment and loadingSend are never assigned.
        if (!Profile.getProfile().isLogged()) {
            view = inflater.inflate(R.layout.card_need_register_comment, null);
            view.findViewById(R.id.button_to_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), LoginIntroActivity.class));
                }
            });
            return view;
        }

        view = inflater.inflate(R.layout.fragment_comment, null);

        layout = (LinearLayout) view.findViewById(R.id.linear_comments);

        insertComment = (EditText) view.findViewById(R.id.edit_insert_comment);

        ImageView photo = (ImageView) view.findViewById(R.id.image_photo);

        loadingSend = (ProgressBar) view.findViewById(R.id.loading_send);

        // Skipping both the disk cache and the memory cache makes each load fetch the current
        // profile image; users without an image get the bundled avatar.
        if (Profile.getProfile().image) {
            Glide.with(this).load(Profile.getProfile().profileImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.circleCropTransform()).into(photo);
        } else {
            Glide.with(getActivity()).load(R.drawable.avatar).apply(RequestOptions.circleCropTransform()).into(photo);
        }

        final View sendButton = view.findViewById(R.id.image_send_comment);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is ignored, so text made only of spaces is still sent.
                if (!insertComment.getText().toString().isEmpty()) {
                    // The spinner replaces the send button and both controls are disabled, so a
                    // second tap cannot post the same text again while the request runs.
                    loadingSend.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    sendButton.setEnabled(false);
                    insertComment.setEnabled(false);
                    // The request body is a map with a single "comment" key.
                    Map obj = new LinkedTreeMap();
                    obj.put("comment", insertComment.getText().toString());

                    ClientAPI.getSocialProtocol().insertComment(mFeedHash, obj, new Callback<LinkedTreeMap>() {
                        @Override
                        public void success(LinkedTreeMap map, Response response) {
                            Analytics.INSTANCE.mealComment();
                            insertComment.setText("");
                            keyboardOpened = true;
                            insertComment.setEnabled(true);
                            sendButton.setEnabled(true);
                            if (requestListener != null) {
                                requestListener.doneRequestSuccess();
                            }
                            keyboardOpened = true;
                            loadingSend.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("TN-COMMENT", error.getMessage(), error);
                            if (requestListener != null) {
                                requestListener.doneRequestError(error);
                            }
                            insertComment.setEnabled(true);
                            sendButton.setEnabled(true);
                            loadingSend.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                            Toast.makeText(ValsaTroApplication.context, R.string.error_sending_the_comment, Toast.LENGTH_SHORT).show();
                        }

                    });

                }
            }
        });

        return view;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public void setKeyboardOpened(boolean keyboardOpened) {
        this.keyboardOpened = keyboardOpened;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Each call starts a new parse task, and that task's onPreExecute clears the cards already
     * shown.
     */
    public void updateContent(List<LinkedTreeMap> obj, String feedHash, int ownerId) {
        if (!Profile.getProfile().isLogged() || layout == null) {
            return;
        }
        this.ownerId = ownerId;
        mFeedHash = feedHash;


        CarregaComments carregaComments = new CarregaComments();
        carregaComments.execute(obj);
    }

    /**
     * Parses in doInBackground off the main thread, then builds the card views in onPostExecute on
     * the main thread.
     */
    private class CarregaComments extends AsyncTask<List<LinkedTreeMap>, Void, LinkedList<Comment>> {
        /**
         * Each entry is read for its "id", "comment" and "at" values, plus the "profile" object's
         * id, name and image. A missing id becomes 0. The raw map is kept as the comment's data
         * for the profile renderer.
         */
        private LinkedList<Comment> parseResponseToListComments(List<LinkedTreeMap> obj) {
            LinkedList<Comment> list = new LinkedList<>();

            for (LinkedTreeMap json : obj) {

                Comment comment = new Comment();
                ProfileFeed pFeed = new ProfileFeed();

                LinkedTreeMap profile = JsonUtil.getObject(json, "profile");

                pFeed.setId(JsonUtil.getInt(profile, "id", 0));
                pFeed.setName(JsonUtil.getString(profile, "name"));
                pFeed.setImage(JsonUtil.getString(profile, "image"));



                comment.setData(json);
                comment.setId(JsonUtil.getInt(json, "id", 0));
                comment.setName(JsonUtil.getString(JsonUtil.getObject(json, "profile"), "name"));
                comment.setPhoto(JsonUtil.getString(JsonUtil.getObject(json, "profile"), "image"));
                comment.setProfileFeed(pFeed);

                comment.setComment(JsonUtil.getString(json, "comment"));

                // The "at" date is turned into the displayed time string here, on the background
                // thread.
                comment.setTime(TNUtil.INSTANCE.dateTimeFormatLocalUser(JsonUtil.getDate(json, "at")));

                list.add(comment);
            }

            return list;
        }

        @Override
        protected LinkedList<Comment> doInBackground(List<LinkedTreeMap>... objs) {
            try {
                return parseResponseToListComments(objs[0]);
            } catch (Exception e) {
                Log.e("Feed", e.getMessage(), e);
                // Null is returned, so a single bad entry makes this load fail and
                // onPostExecute adds no views for it.
                return null;
            }
        }

        @Override
        protected void onPostExecute(LinkedList<Comment> list) {
            super.onPostExecute(list);
            if (list != null) {
                // onPreExecute has already cleared the layout; this second clear drops any cards
                // added by another task that finished in between.
                if (layout.getChildCount() > 0) {
                    layout.removeAllViews();
                }
                for (final Comment comment : list) {
                    View commentView = LayoutInflater.from(ValsaTroApplication.context).inflate(R.layout.card_comment, null);
                    TextView tvComment = (TextView) commentView.findViewById(R.id.text_comment);
                    TextView tvAt = (TextView) commentView.findViewById(R.id.text_at);
                    // The feed owner gets a delete button on every comment; other users get one
                    // only on comments whose profile id matches their own.
                    if (ownerId == Profile.getProfile().id || Profile.getProfile().id == comment.getProfileFeed().getId()) {
                        ImageView deleteComment = (ImageView) commentView.findViewById(R.id.image_delete_comment);
                        deleteComment.setImageDrawable(AppCompatDrawableManager.get().getDrawable(ValsaTroApplication.context, R.drawable.close));

                        deleteComment.setVisibility(View.VISIBLE);

                        deleteComment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TNDialogConfirm tnDialogConfirm = new TNDialogConfirm(getActivity());
                                tnDialogConfirm.setTitle(ValsaTroApplication.context.getString(R.string.are_you_sure));
                                tnDialogConfirm.setMsg(ValsaTroApplication.context.getString(R.string.delete_this_comment_the_action_can_not_be_undone));
                                tnDialogConfirm.setConfirmTxt(getString(R.string.profile_diet_alert_confirm));

                                tnDialogConfirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                                    @Override
                                    public boolean onConfirm(TNDialogConfirm tnDialogConfirm) {
                                        // The comment id is sent as a string. On success the card
                                        // is not removed here; only the listener is told.
                                        ClientAPI.getSocialProtocol().deleteComment(mFeedHash, String.valueOf(comment.getId()), new Callback<LinkedTreeMap>() {
                                            @Override
                                            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                                if (requestListener != null) {
                                                    requestListener.doneRequestSuccess();
                                                }
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                if (requestListener != null) {
                                                    requestListener.doneRequestError(error);
                                                }
                                            }
                                        });

                                        return true;
                                    }

                                    @Override
                                    public void onCancel(TNDialogConfirm tnDialogConfirm) {

                                    }
                                });

                                tnDialogConfirm.show();


                            }
                        });

                    }

                    // Fills the card's author header from the raw "profile" map of the entry.
                    ProfileRenderer.render((AppCompatActivity) getActivity(), commentView, JsonUtil.getObject(comment.getData(),"profile"), true, false, false);

                    // Both the comment text and the time go through setTNText before they are
                    // displayed.
                    tvComment.setText(TNtextUtil.Companion.setTNText(comment.getComment()));

                    tvAt.setText(TNtextUtil.Companion.setTNText(comment.getTime()));
                    layout.addView(commentView);
                }
                // The delay runs after all cards are added, so the tap lands on the field once the
                // layout holds the new list.
                if (focus) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A synthetic down event and up event at (0,0) on the input field act
                            // as a tap, which focuses it.
                            insertComment.dispatchTouchEvent(MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN, 0, 0, 0));
                            insertComment.dispatchTouchEvent(MotionEvent.obtain(
                                    SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP, 0, 0, 0));

                            // Runs only while keyboardOpened is false; the keyboard is hidden
                            // right after the tap, and the flag is then set so later loads skip
                            // this step.
                            if (!keyboardOpened) {
                                if (getActivity() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(insertComment.getWindowToken(), 0);
                                }

                                keyboardOpened = true;
                            }
                        }
                    }, 100);

                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before parsing starts, so the old cards vanish while the new
            // list loads.
            layout.removeAllViews();
        }
    }
}
