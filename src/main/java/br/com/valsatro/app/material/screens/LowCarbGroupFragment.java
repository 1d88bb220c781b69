/*
 * Shows a group chat screen. It loads the group and its newest page of messages over HTTP, loads
 * older pages as the user scrolls toward the top, and listens to a Firestore document for messages
 * that other clients push. Text, meal logs and gallery photos are posted through the social API,
 * and each confirmed comment is merged into the same Firestore document so every listener receives
 * it. mData holds the group JSON, and most requests take their id from it, falling back to
 * groupId. The inner MessageAdapter keeps messages oldest first, drops any whose id it already
 * holds, and picks a right, left or system layout for each message; Firestore events are ignored
 * until the first page has been added.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.activity.login.LoginIntroActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.event.UpdateEvent;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.base.activity.drawer.MainFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainView;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.material.renderers.RendererMap;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.storage.StorageHandler;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.PhotoManager;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;
import br.com.valsatro.app.view.ObservableRecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements MainFragment, whose onFragmentBackPressed lets a back press close an open chat input
 * instead of leaving the screen.
 */
public class LowCarbGroupFragment extends ScreenFragment implements MainFragment {

    /**
     * Intent extra key written by open() and read back in onCreateView to decide whether the chat
     * input stays visible.
     */
    private static final String HIDE_BOTTOM = "HIDE_BOTTOM";
    /**
     * View types returned by getItemViewType and mapped to the right, left and system message
     * layouts in onCreateViewHolder.
     */
    private static final int SENDER_TYPE = 1;
    private static final int RECEIVER_TYPE = 2;
    private static final int SYSTEM_TYPE = 3;
    private ObservableRecyclerView mRecyclerView;
    private MessageAdapter mAdapter;
    /**
     * Group JSON: first parsed from the intent's "data" extra, then replaced by the "group" object
     * of every page response, so it can be null before the first response arrives.
     */
    private LinkedTreeMap mData;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set by MessageAdapter.addAll when the first non-empty batch arrives; until then the
     * Firestore listener drops every event.
     */
    private boolean loadedFirstPage = false;

    /**
     * Fallback id used wherever mData is null or has no "id".
     */
    private int groupId;
    /**
     * Index of the last message the user is counted as having seen; the "more messages" button
     * scrolls to the one after it, and it is shifted when older messages are prepended.
     */
    private int lastViewedPosition;
    private View rootView;
    private long time;
    /**
     * Meal log to post once the group loads; zero means nothing to post, and sendMealImage resets
     * it to zero after posting.
     */
    private int mealLogId;
    /**
     * File created on each image pick, filled by the crop step and then uploaded by sendImage.
     */
    private File imageGroup;
    private PhotoManager photoManager;
    private View loadingMore;
    private View moreMessages;

    /**
     * When true, showChatInput keeps the input bar visible even when asked to close it.
     */
    private boolean hideBottom;

    private View layoutInputChat;
    private View buttonShowInput;
    private View textButtonShowInput;
    private View layoutOrangeLoading;
    /**
     * Kept so the 403 branch of refreshData can inflate the join layout later, from a network
     * callback.
     */
    private LayoutInflater mInflater;
    /**
     * Records the last open/close request, so a back press closes the input and onResume reopens
     * it.
     */
    private boolean inputIsOpen = false;
    private EditText addMessage;
    /**
     * Read by onPrepareOptionsMenu to show or hide every menu item; it is false while loading and
     * after a 403.
     */
    private boolean showMenu = true;
    private MainView mainView = null;
    /**
     * Current Firestore registration; it is removed before each new one and in onDestroy, so at
     * most one listener is active.
     */
    private ListenerRegistration firebaseListener;

    @Override
    protected int getScreenId() {
        return R.string.screen_group;
    }

    /**
     * Parses one groups response. Results are reversed and then prepended, so a page given newest
     * first ends up oldest first above what is already shown. Example: results [30, 29, 28] become
     * [28, 29, 30] and are placed before existing [31, 32].
     */
    private void addContentList(String content) {
        Activity activity = getActivity();
        LinkedTreeMap<String, Object> map = new Gson().fromJson(content, LinkedTreeMap.class);
        // success defaults to false, so a body without the key shows the error toast; mData and
        // time are still updated from the body in that case.
        boolean success = JsonUtil.getBoolean(map, "success", false);
        mData = JsonUtil.getObject(map, "group");
        // time comes back from each page and is sent as the "t" query parameter of later page
        // requests.
        time = JsonUtil.getInt(map, "t", 0);
        List<LinkedTreeMap> list = JsonUtil.getList(map, "results");
        if (success) {
            if (list != null) {
                Collections.reverse(list);
                mAdapter.addAll(list);
            }
        } else {
            Toast.makeText(activity, R.string.problem_when_trying_to_retrieve_more_items_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the group JSON passed by the caller. groupId and mealLogId are then assigned fixed
     * values whatever the intent holds.
     */
    private void getIntentParams() {
        Intent it = getActivity().getIntent();
        String group = it.getStringExtra("data");
        if (group != null) {
            mData = new Gson().fromJson(group, LinkedTreeMap.class);
        }
        groupId = 2718;
        mealLogId = 0;

    }

    /**
     * Sets every item to the visibility given by the flag, so it both hides and shows despite its
     * name.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Called by the endless scroll listener with its page counter. OkHttp runs both callbacks off
     * the main thread, so every view change is posted with runOnUiThread, and both paths hide the
     * spinner shown here.
     */
    private void loadMore(final int page) {
        loadingMore.bringToFront();
        loadingMore.setVisibility(View.VISIBLE);
        int id = JsonUtil.getInt(mData, "id", 0);
        // A zero or missing id in mData falls back to groupId. Example: group 2718, time 0, page 3
        // gives "groups/2718?t=0&p=3".
        ClientAPI.getUrl("groups/" + (id == 0 ? groupId : id) + "?t=" + time + "&p=" + page, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                final Activity activity = getActivity();
                // After the fragment is detached these callbacks do nothing, so a late reply
                // cannot touch views or post an error for a screen that is gone.
                if (activity != null && isAdded()) {
                    activity.runOnUiThread(() -> loadingMore.setVisibility(View.GONE));
                    // Network errors are not shown here; they go on the default EventBus under the
                    // error-dialog event name.
                    BusEvent bus = new BusEvent(DialogHelper.errorCode(e), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                    EventBus.getDefault().post(bus);

                }
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                final Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    // The body is read on the callback thread because string() does blocking I/O;
                    // only the finished string is handed to the UI thread.
                    final String body = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                addContentList(body);
                            } else {
                                Toast.makeText(activity, R.string.problem_when_trying_to_retrieve_more_items_try_again_later, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // A response that will not be used is closed so its connection is released.
                    response.body().close();
                }
            }
        });

    }

    public static void open(MainView mainView) {
        open(mainView, false);
    }

    /**
     * Starts MainDrawerActivity with this fragment's key, the internal flag (which makes
     * setupToolbar use a back title) and HIDE_BOTTOM.
     */
    public static void open(MainView mainView, Boolean hideBottom) {
        Intent it = new Intent(mainView.getActivity(), MainDrawerActivity.class);
        it.putExtra("fragment_key", "LowCarbGroupFragment");
        it.putExtra("internal_key", true);
        it.putExtra(HIDE_BOTTOM, hideBottom);
        mainView.getActivity().startActivity(it);
    }

    /**
     * Loads the group's first page. A 200 fills the list and starts the live listener, a 403 swaps
     * in a join screen, and any other code shows a toast. The menu is refreshed once right away
     * (still hidden, since onCreateView cleared showMenu) and again when the response arrives.
     */
    private void refreshData() {
        int id = 0;
        if (mData != null) {
            id = JsonUtil.getInt(mData, "id", 0);
        }
        if (id == 0) id = groupId;
        // With no positive id, no request is made and the orange loading overlay stays visible.
        if (id > 0) {
            ClientAPI.getUrl("groups/" + id, new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (getActivity() == null) return;
                    BusEvent bus = new BusEvent(DialogHelper.errorCode(e), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                    EventBus.getDefault().post(bus);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity == null || !isAdded()) {
                        response.body().close();
                        return;
                    }
                    // The title is read before the body is parsed, so the name comes from mData as
                    // it stood before this response, for example from the intent's "data" extra.
                    String title = getString(R.string.menu_label_lowcarbgroup);
                    if (JsonUtil.getString(mData, "name") != null) {
                        title = JsonUtil.getString(mData, "name");
                    }
                    final String toolbarTitle = title;
                    if (response.code() == 200) {
                        if (mainView != null) {
                            mainView.getActivity().runOnUiThread(() -> layoutOrangeLoading.setVisibility(View.GONE));
                        }
                        // Set before invalidateOptionsMenu at the end of the callback, so the
                        // rebuilt menu shows its items.
                        showMenu = true;
                        final String body = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // addContentList runs first because it replaces mData with the
                                // returned group, and both the Firestore listener and
                                // sendMealImage take the group id from mData.
                                addContentList(body);
                                startFirebaseListener();
                                if (getActivity() != null) {
                                    setupToolbar(toolbarTitle);
                                }
                                sendMealImage();
                            }
                        });
                    } else if (response.code() == 403) {
                        showMenu = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Not a member: replace the chat with the join screen
                                final View myView = mInflater.inflate(R.layout.fragment_group_join, null);

                                // The whole chat layout is removed and the join view is added
                                // centred horizontally; rootView is cast because the inflated root
                                // is used as a container.
                                if (((ViewGroup) rootView).getChildCount() > 0) {
                                    ((ViewGroup) rootView).removeAllViews();
                                }
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // -1 is RelativeLayout.TRUE, which turns the rule on.
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                                ((ViewGroup) rootView).addView(myView, lp);

                                Button btnJoinGroup = (Button) myView.findViewById(R.id.button_group_join);
                                getAppCompatActivity().setTitle(R.string.to_participate);
                                // The join target comes from the activity's "group_id" extra with
                                // a fixed default, not from mData.
                                final int idGroup = getAppCompatActivity().getIntent().getIntExtra("group_id", 2718);
                                btnJoinGroup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClientAPI.getSocialProtocol().joinGroup(idGroup, "", new Callback<LinkedTreeMap>() {
                                            @Override
                                            public void failure(RetrofitError error) {
                                                Log.e("join", error.getMessage(), error);
                                            }

                                            @Override
                                            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                                // On a successful join the group screen is routed to
                                                // and this activity is finished, so the freshly
                                                // opened screen replaces this one.
                                                RouTN.route(getAppCompatActivity(), "group/" + idGroup);
                                                getAppCompatActivity().invalidateOptionsMenu();
                                                getAppCompatActivity().finish();
                                            }
                                        });
                                        // Logged when the button is tapped, before the join result
                                        // is known.
                                        Analytics.INSTANCE.groupJoin();
                                    }
                                });
                            }
                        });
                    } else {
                        // Any code other than 200 or 403 hides the overlay and leaves an empty
                        // chat with a toast.
                        activity.runOnUiThread(() -> {
                            layoutOrangeLoading.setVisibility(View.GONE);
                            Toast.makeText(activity, R.string.an_error_occurred_on_the_server_try_again, Toast.LENGTH_SHORT).show();
                        });
                    }
                    Log.i("Response", "code - " + response.code());
                    // Runs after every status code, so the menu reflects the showMenu value set in
                    // the branch above.
                    getAppCompatActivity().invalidateOptionsMenu();
                }
            });
        }
        getAppCompatActivity().invalidateOptionsMenu();
    }

    /**
     * Each call replaces the previous snapshot listener, and it is called after every successful load
     * and on every resume. Repeated deliveries of the same message are dropped by
     * MessageAdapter.add's id check.
     */
    private void registerFirebase(final int groupId) {
        // Detaching the old registration first keeps two snapshot listeners from adding each
        // message twice to the screen.
        if (firebaseListener != null) {
            firebaseListener.remove();
            firebaseListener = null;
        }
        // A non-positive id leaves no listener at all, because the old one was already removed
        // above.
        if (groupId > 0) {
            firebaseListener = FirebaseFirestore.getInstance().collection("groups").document(String.valueOf(groupId)).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    // Events before the first page and empty or missing snapshots are dropped; the
                    // Firestore error argument is not read.
                    if (!loadedFirstPage || documentSnapshot == null || documentSnapshot.getData() == null || documentSnapshot.getData().isEmpty()) {
                        return;
                    }
                    // The whole document is one message, since sendMessageToFirestore merges each
                    // new comment into this single document; converting it gives the same map
                    // shape as the HTTP results.
                    LinkedTreeMap<String, Object> map = JsonUtil.mapToLinkedTreeMap(documentSnapshot.getData());
                    mAdapter.add(map);
                    // Each delivered message is reported as read; both outcomes are ignored.
                    ClientAPI.getSocialProtocol().notifyRead(groupId, "", new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(LinkedTreeMap linkedTreeMap, Response response) {
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a photo in three steps: sendPendingImage returns a message id, the picked file is
     * uploaded to the "group_images" storage as "<id>.jpg", and confirmSendImage passes the stored
     * URL. The returned comment is then merged into Firestore. Example: an id of 812 uploads
     * "812.jpg" and confirms message 812.
     */
    private void sendImage() {
        int groupId = JsonUtil.getInt(mData, "id", 0);
        ClientAPI.getSocialProtocol().sendPendingImage(groupId, "", new Callback<LinkedTreeMap>() {
            @Override
            public void failure(RetrofitError error) {
                Log.e("Error-Upload", error.getMessage(), error.getCause());
                Toast.makeText(getContext(), R.string.an_error_occurred_on_the_server_try_again, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                final int lastId = JsonUtil.getInt(linkedTreeMap, "id", 0);
                final String imageNameOrigin = lastId + ".jpg";

                StorageHandler storageHandler = StorageHandler.get(ValsaTroApplication.context, "group_images");

                // If no storage handler is returned, the upload and confirm steps are skipped.
                if (storageHandler != null) {
                    storageHandler.upload(imageNameOrigin, imageGroup, new StorageHandler.OnUploadCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (success == true) {
                                LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
                                params.put("url", storageHandler.getUrl(imageNameOrigin));
                                ClientAPI.getSocialProtocol().confirmSendImage(JsonUtil.getInt(mData, "id", 0), lastId, params, new Callback<LinkedTreeMap>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e("Error-Upload", error.getMessage(), error.getCause());
                                        Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                        Analytics.INSTANCE.logLowCarbGroupSendPhoto();
                                        LinkedTreeMap comment = JsonUtil.getObject(linkedTreeMap, "comment");
                                        sendMessageToFirestore(comment, JsonUtil.getInt(mData, "id", 0));
                                        Log.i("Info-Upload", linkedTreeMap.toString());
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
                // Shown as soon as the pending image is registered, while the upload still runs in
                // the background.
                Toast.makeText(getContext(), R.string.your_photo_will_be_uploaded_soon, Toast.LENGTH_SHORT).show();
            }
        });
        // Logged when the send starts, before any server reply.
        Analytics.INSTANCE.groupSendImage();
    }

    /**
     * Closes the input, then posts the pending meal log by its date and the meal's enum ordinal.
     * refreshData calls this after every successful load, so mealLogId is cleared right after the
     * request starts to keep the meal from being sent twice.
     */
    private void sendMealImage() {
        showChatInput(false);
        if (mealLogId != 0) {
            LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
            MealLog mealLog = MealLog.getById(mealLogId);
            params.put("date", TNUtil.INSTANCE.dateToRequestParam(mealLog.date));
            params.put("meal", mealLog.meal.ordinal());
            ClientAPI.getSocialProtocol().sendMeal(JsonUtil.getInt(mData, "id", 0), params, new Callback<LinkedTreeMap>() {

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Error-Upload", error.getMessage(), error.getCause());
                    Toast.makeText(getContext(), R.string.an_error_occurred_on_the_server_try_again, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(LinkedTreeMap linkedTreeMap, Response response) {
                    Log.i("Info-Upload", linkedTreeMap.toString());
                    Analytics.INSTANCE.logLowCarbGroupSendMeal();
                    LinkedTreeMap comment = JsonUtil.getObject(linkedTreeMap, "comment");
                    sendMessageToFirestore(comment, JsonUtil.getInt(mData, "id", 0));
                }
            });
            mealLogId = 0;
            Analytics.INSTANCE.groupSendMeal();
        }

    }

    /**
     * A merge write adds the comment's fields to the group's one document; the write also reaches
     * this fragment's own listener, and MessageAdapter.add drops that copy by id. A null comment
     * writes nothing.
     */
    private void sendMessageToFirestore(LinkedTreeMap msg, int groupId) {
        if (msg != null) {
            FirebaseFirestore.getInstance().collection("groups").document(String.valueOf(groupId)).set(msg, SetOptions.merge());
        }
    }

    /**
     * stackFromEnd anchors the list to the bottom like a chat, so new messages appear at the
     * bottom and older pages extend it upward.
     */
    private void setupRecyclerView() {
        mRecyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.cardList);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MessageAdapter();
        // The adapter receives UpdateEvent posts; the check avoids registering the same object
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().register(mAdapter);
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager, true) {
            @Override
            public void onLoadMore(int currentPage) {
                loadMore(currentPage);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // lastCount is the number of items up to and including the last visible one.
                int lastCount = mLayoutManager.findLastVisibleItemPosition() + 1;
                // dx is horizontal movement, normally zero in this vertical list, so
                // lastViewedPosition can only grow here as the user scrolls down.
                if (dx >= 0) {
                    if (lastViewedPosition < lastCount)
                        lastViewedPosition =
                                mLayoutManager.findLastVisibleItemPosition();
                }

                // Reaching the last item hides the "more messages" indicator and marks every
                // message as seen.
                if (mLayoutManager.findLastVisibleItemPosition() + 1 ==
                        mLayoutManager.getItemCount()) {
                    moreMessages.setVisibility(View.GONE);
                    lastViewedPosition = mAdapter.getList().size() - 1;
                }

                // The show-input text is shown only within one item of the end. Example: 20 items
                // with index 18 the last visible gives lastCount 19, and 20 >= 20 shows it; with
                // index 17 the check is 19 >= 20, which hides it.
                if (lastCount + 1 >= mLayoutManager.getItemCount()) {
                    textButtonShowInput.setVisibility(View.VISIBLE);
                } else {
                    textButtonShowInput.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Screens opened through open() carry the internal flag and get a title with a back arrow;
     * others get a plain title.
     */
    private void setupToolbar(String title) {
        if (mainView != null) {
            if (mainView.isInternal()) {
                mainView.getActivity().setToolbarBackTitle(title);
            } else {
                mainView.getActivity().setToolbarTitle(title);
            }
        }
    }

    /**
     * The bar is shown when hideBottom or open is true, but inputIsOpen stores only open. Example:
     * with hideBottom true and open false the bar stays visible while inputIsOpen becomes false,
     * so a back press no longer closes it.
     */
    private void showChatInput(boolean open) {
        boolean show = hideBottom || open ? true : false;
        inputIsOpen = open;
        if (show) {
            layoutInputChat.setVisibility(View.VISIBLE);
            buttonShowInput.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
            addMessage.requestFocus();

            if (mainView != null) {
                mainView.showKeyboard();
                mainView.hideBottomBar();
            }
        } else {
            layoutInputChat.setVisibility(View.GONE);
            buttonShowInput.setVisibility(View.VISIBLE);
            // While the input is closed, 55 dp of bottom padding keeps the last message clear of
            // the show-input button.
            mRecyclerView.setPadding(0, 0, 0, ViewUtils.dpToPx(55));
            addMessage.clearFocus();
            if (mainView != null) {
                mainView.hideKeyboard();
                mainView.showBottomBar();
            }
        }
    }

    /**
     * The id in mData is preferred. If mData exists but has no "id", zero is passed, and
     * registerFirebase then drops the old listener without adding a new one.
     */
    private void startFirebaseListener() {
        if (mData != null) {
            registerFirebase(JsonUtil.getInt(mData, "id", 0));
        } else {
            registerFirebase(groupId);
        }
    }

    /**
     * Returning true consumes the back press, so the first press only closes the open input.
     */
    @Override
    public boolean onFragmentBackPressed() {
        if (inputIsOpen) {
            showChatInput(false);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 22223) {
            final Uri sourceUri = data.getData();
            // try-with-resources closes the file descriptor after the bitmap has been decoded from
            // it.
            try (ParcelFileDescriptor parcelFileDescriptor =
                         ValsaTroApplication.context.getContentResolver().openFileDescriptor(sourceUri, "r")) {
                Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                File mTemporaryImage = photoManager.createTemporaryImage();
                photoManager.saveBitmapToFile(image, mTemporaryImage);
                photoManager.crop(JsonUtil.getString(mData, "name"), mTemporaryImage.getAbsolutePath(), imageGroup.getAbsolutePath(), false);
            } catch (IOException e) {
                Log.e("TN-Error", e.getMessage(), e);
                // An IOException here ends the activity result handling with a message.
                Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 22224) {
            sendImage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_discussion_group_lowcarb, menu);
        if (mData != null) {
            if (JsonUtil.getBoolean(mData, "notify", true)) {
                menu.findItem(R.id.item_mute_group).setTitle(R.string.mute_notifications);
            } else {
                menu.findItem(R.id.item_mute_group).setTitle(R.string.enable_notifications);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Analytics.INSTANCE.customEvent("Low Carb Group Viewed");
        // mainView stays null when the host is not a MainView, and every keyboard, bottom-bar and
        // toolbar call checks for that.
        mainView = getActivity() instanceof MainView ? (MainView) getActivity() : null;

        // Must run before anything reads mData or groupId.
        getIntentParams();
        showMenu = false;
        setHasOptionsMenu(true);
        mInflater = inflater;
        rootView = inflater.inflate(R.layout.activity_group_discussion, null);

        layoutInputChat = rootView.findViewById(R.id.layoutInputChat);
        buttonShowInput = rootView.findViewById(R.id.buttonShowInput);
        textButtonShowInput = rootView.findViewById(R.id.textButtonShowInput);
        layoutOrangeLoading = rootView.findViewById(R.id.layoutOrangeLoading);
        buttonShowInput.setVisibility(View.VISIBLE);
        layoutOrangeLoading.setVisibility(View.VISIBLE);
        layoutInputChat.setVisibility(View.GONE);
        hideBottom = false;
        // hideBottom is read from ValsaTroApplication.activity's intent, not from getActivity().
        // The HIDE_BOTTOM extra is put there by open().
        if (ValsaTroApplication.activity.getIntent() != null &&
                ValsaTroApplication.activity.getIntent().getExtras() != null) {
            hideBottom = ValsaTroApplication.activity.getIntent().getExtras().getBoolean(HIDE_BOTTOM, false);
        }

        ImageView sendImage = (ImageView) rootView.findViewById(R.id.image_send_image);
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new temporary file is made on each pick, and the crop result for this pick is
                // written into it.
                imageGroup = photoManager.createTemporaryImage();
                photoManager.getFromGallery();
                showChatInput(false);
            }
        });

        buttonShowInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChatInput(true);
            }
        });

        // Assigned before setupRecyclerView because the endless scroll listener calls loadMore,
        // which uses this view.
        loadingMore = rootView.findViewById(R.id.linear_loading_more);
        setupRecyclerView();
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).showSellPoint("lowcarbgroup");
        }

        addMessage = (EditText) rootView.findViewById(R.id.edit_add_message);
        rootView.findViewById(R.id.button_add_message).setOnClickListener((View view) -> {
            String message = addMessage.getText().toString();
            // Empty text is ignored; otherwise the field is cleared as soon as the request starts,
            // even if the group id is not positive or the request later fails.
            if (!message.isEmpty()) {
                final int groupId = JsonUtil.getInt(mData, "id", 0);
                if (groupId > 0) {
                    LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
                    params.put("comment", message);
                    ClientAPI.getSocialProtocol().commentGroup(groupId, params, new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            // An HTTP error is logged and only a 403 gets a toast; a failure with
                            // no response (for example no network) becomes a generic error event.
                            if (error != null && error.getResponse() != null) {
                                Log.e("comment", error.getMessage(), error);
                                if (error.getResponse().getStatus() == 403) {
                                    Toast.makeText(getActivity(), R.string.you_are_not_part_of_this_group, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                BusEvent bus = new BusEvent(DialogHelper.errorCode(new Throwable()), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                                EventBus.getDefault().post(bus);
                            }
                        }

                        @Override
                        public void success(LinkedTreeMap linkedTreeMap, Response response) {
                            Analytics.INSTANCE.logGroupLowCarbSend();
                            // The comment is shown at once and also merged into Firestore; the
                            // copy that comes back through the listener is dropped by
                            // MessageAdapter.add.
                            mAdapter.add(JsonUtil.getObject(linkedTreeMap, "comment"));
                            LinkedTreeMap comment = JsonUtil.getObject(linkedTreeMap, "comment");
                            sendMessageToFirestore(comment, groupId);
                        }
                    });
                    Analytics.INSTANCE.groupComment();
                }
                addMessage.setText("");
            }
        });

        moreMessages = rootView.findViewById(R.id.text_more_messages);
        moreMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first message after the last one counted as seen.
                mRecyclerView.scrollToPosition(lastViewedPosition + 1);
                moreMessages.setVisibility(View.GONE);
            }
        });


        photoManager = new PhotoManager(getAppCompatActivity());
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (firebaseListener != null) {
            firebaseListener.remove();
            firebaseListener = null;
        }
        if (EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This id, with its groupId fallback, feeds the members screen and the join/leave guards,
        // while the join, leave and mute requests themselves send mData's id.
        final int id = JsonUtil.getInt(mData, "id", 0) == 0 ? groupId : JsonUtil.getInt(mData, "id", 0);
        switch (item.getItemId()) {
            case R.id.item_list_users_group:
                GroupMembersFragment.open(getAppCompatActivity(), id, JsonUtil.getInt(mData, "members_count", 0));
                break;
            case R.id.item_join_group:
                // A signed-out user is sent to the login screen, and the click is consumed.
                if (!Profile.getProfile().isLogged()) {
                    Toast.makeText(ValsaTroApplication.context, R.string.sign_in_to_join_a_group, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginIntroActivity.class);
                    startActivity(intent);
                    return true;
                }
                // A "state" value means the user is already a member, so the item leaves after a
                // confirmation; with no state it joins directly.
                if (JsonUtil.getString(mData, "state") != null) {
                    if (id > 0) {
                        AlertDialog alerta = new AlertDialog.Builder(getActivity(), R.style.TNDialogStyle).create();
                        alerta.setMessage(getActivity().getString(R.string.sure_you_want_to_leave_the_group));
                        alerta.setCancelable(false);
                        alerta.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClientAPI.getSocialProtocol().leaveGroup(JsonUtil.getInt(mData, "id", 0), "", new Callback<LinkedTreeMap>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e("join", error.getMessage(), error);
                                    }

                                    @Override
                                    public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        Toast.makeText(activity,
                                                activity.getString(R.string.you_left) + " " + JsonUtil.getString(mData, "name"),
                                                Toast.LENGTH_SHORT).show();
                                        // After leaving, the activity is closed, since the group
                                        // chat is no longer readable.
                                        activity.finish();
                                    }
                                });
                                Analytics.INSTANCE.groupLeave();

                            }
                        });
                        alerta.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // The dialog is shown only while attached to a live activity, to avoid
                        // showing a window for a finishing activity.
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            alerta.show();
                        }
                    }
                } else {
                    if (id > 0) {
                        ClientAPI.getSocialProtocol().joinGroup(JsonUtil.getInt(mData, "id", 0), "", new Callback<LinkedTreeMap>() {
                            @Override
                            public void failure(RetrofitError error) {
                                Log.e("join", error.getMessage(), error);
                            }

                            @Override
                            public void success(LinkedTreeMap linkedTreeMap, Response response) {
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // The title change is immediate; invalidateOptionsMenu then
                                // rebuilds the menu.
                                item.setTitle(R.string.participating);
                                Toast.makeText(activity, R.string.now_you_are_participating, Toast.LENGTH_SHORT).show();
                                activity.invalidateOptionsMenu();
                            }
                        });
                        Analytics.INSTANCE.groupJoin();
                    }
                }
                break;
            case R.id.item_mute_group:
                // "notify" defaults to true. Each success flips the local flag so the rebuilt menu
                // shows the opposite action.
                if (JsonUtil.getBoolean(mData, "notify", true)) {
                    ClientAPI.getSocialProtocol().muteGroup(JsonUtil.getInt(mData, "id", 0), "", new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("mute", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap linkedTreeMap, Response response) {
                            Analytics.INSTANCE.logMuteLowCarbGroup();
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            mData.put("notify", false);
                            Toast.makeText(activity, R.string.the_group_was_muted, Toast.LENGTH_SHORT).show();
                            activity.invalidateOptionsMenu();
                        }
                    });
                    Analytics.INSTANCE.groupMute();

                } else {
                    ClientAPI.getSocialProtocol().unmuteGroup(JsonUtil.getInt(mData, "id", 0), "", new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("mute", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap linkedTreeMap, Response response) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            mData.put("notify", true);
                            Toast.makeText(activity, R.string.you_will_be_notified_of_conversation_group, Toast.LENGTH_SHORT).show();
                            activity.invalidateOptionsMenu();
                        }
                    });
                    Analytics.INSTANCE.groupUnmute();
                }
                break;

            case R.id.item_invite:
                RouTN.route(getAppCompatActivity(), "invite_friends");
                break;

            // The toolbar's home arrow acts like a back press.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (showMenu) {
            hideMenuItems(menu, true);
        } else {
            hideMenuItems(menu, false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        startFirebaseListener();
        if (inputIsOpen) {
            showChatInput(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar("");
        mRecyclerView.setPadding(0, 0, 0, ViewUtils.dpToPx(55));
        addMessage.setOnFocusChangeListener((view1, b) -> {
            if (!b) {
                showChatInput(false);
            }
        });
    }

    /**
     * Holds messages oldest first: older pages are prepended and live or sent messages are
     * appended. All view types are drawn by the same renderer and differ only in layout.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LinkedTreeMap> list = new LinkedList<>();

        public MessageAdapter() {
            notifyDataSetChanged();
        }

        /**
         * Appends one message unless its id is already present; a missing id counts as 0, so two
         * messages without ids are treated as the same one. The position checks read the layout
         * from before the insert has been laid out. Example: size 10 after the insert with index 8
         * last visible gives 8 >= 8, so the list scrolls to index 9; with index 5 last visible,
         * the "more messages" indicator appears.
         */
        public void add(LinkedTreeMap map) {
            boolean match = false;
            for (LinkedTreeMap msg : list) {
                if (JsonUtil.getInt(msg, "id", 0) ==
                        JsonUtil.getInt(map, "id", 0)
                ) {
                    match = true;
                }
            }
            if (match) return;

            // Adding at list.size() appends to the end, the bottom of the stacked-from-end list.
            list.add(list.size(), map);
            notifyItemInserted(list.size() - 1);

            if (mLayoutManager.findLastVisibleItemPosition() >= list.size() - 2) {
                mRecyclerView.scrollToPosition(list.size() - 1);
                moreMessages.setVisibility(View.GONE);
            }
            if (mLayoutManager.findLastVisibleItemPosition() < list.size() - 2) {
                moreMessages.bringToFront();
                moreMessages.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Prepends a batch of older messages. If any incoming id is already present, the whole
         * batch is dropped, so a repeated page adds nothing.
         */
        public void addAll(List<LinkedTreeMap> messages) {
            boolean match = false;
            loop:
            for (LinkedTreeMap msgList : list) {
                for (LinkedTreeMap msgMessages : messages) {
                    if (JsonUtil.getInt(msgList, "id", 0) ==
                            JsonUtil.getInt(msgMessages, "id", 0)
                    ) {
                        match = true;
                        break loop;
                    }
                }
            }
            if (match) return;
            if (messages.size() > 0) {
                // Existing indexes move down by the batch size. Example: seen index 4 with 10
                // older messages prepended becomes 14.
                lastViewedPosition += messages.size();
                list.addAll(0, messages);
                notifyItemRangeInserted(0, messages.size());
                // Only a non-empty batch opens the gate for Firestore events; an empty page
                // changes no state.
                loadedFirstPage = true;
                if (mLayoutManager.findLastVisibleItemPosition() >= list.size() - 2) {
                    mRecyclerView.scrollToPosition(list.size() - 1);
                    moreMessages.setVisibility(View.GONE);
                }
            }
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            String contentType = JsonUtil.getString(list.get(position), "content_type");
            if (contentType != null) {
                switch (contentType) {
                    case "comment":
                        LinkedTreeMap author = JsonUtil.getObject(list.get(position), "author");
                        if (Profile.getProfile().id == JsonUtil.getInt(author, "id", -1)) {
                            return SENDER_TYPE;
                        } else {
                            return RECEIVER_TYPE;
                        }
                    case "system":
                        return SYSTEM_TYPE;
                }
            }
            return SYSTEM_TYPE;
        }

        public List<LinkedTreeMap> getList() {
            return list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RendererMap.renderFromName("group_discussion_item", (AppCompatActivity) getActivity(), holder.itemView, list.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case SYSTEM_TYPE:
                    holder = new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system, parent, false));
                    break;
                case SENDER_TYPE:
                    holder = new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_right, parent, false));
                    break;
                case RECEIVER_TYPE:
                    holder = new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_left, parent, false));
                    break;
                default:
                    holder = new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system, parent, false));
                    break;
            }

            return holder;
        }

        @Subscribe
        public void onEvent(UpdateEvent updateEvent) {
            Log.i("eventBus", updateEvent.category);
            for (LinkedTreeMap item : list) {
                LinkedTreeMap author = JsonUtil.getObject(item, "author");
                if (updateEvent.category.equals("profile") && updateEvent.id == JsonUtil.getInt(author, "id", 0)) {

                    if (updateEvent.event.equals("follow")) {
                        ProfileRenderer.updateFollow(author, true);
                    } else if (updateEvent.event.equals("unfollow")) {
                        ProfileRenderer.updateFollow(author, false);
                    }
                    item.put("author", author);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Message views are made non-clickable, so a tap on a row does nothing at the row level.
         */
        public class MyListViewHolder extends RecyclerView.ViewHolder {

            public MyListViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(false);
            }
        }
    }


}
