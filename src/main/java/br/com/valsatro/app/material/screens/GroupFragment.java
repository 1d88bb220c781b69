/*
 * Shows a group chat screen. On view creation it reads the launching intent and builds the message
 * list, then fetches "groups/{id}". A 200 response fills the list, starts a Firestore snapshot
 * listener on the group's document, sets the toolbar title and posts a pending meal; a 403
 * response replaces the whole view with a join prompt. Text, gallery images and meals go out
 * through the REST API, and the returned comment is merged into the Firestore document, whose
 * listener appends it to the adapter. mData holds the group JSON that the menu, the send paths and
 * the requests share, and groupId from the intent is the fallback id whenever mData gives no "id".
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
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.material.renderers.RendererMap;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.storage.StorageHandler;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.PhotoManager;
import br.com.valsatro.app.view.ObservableRecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

public class GroupFragment extends ScreenFragment {

    /**
     * View types returned by getItemViewType and turned into the right, left or system layout by
     * onCreateViewHolder.
     */
    private static final int SENDER_TYPE = 1;

    private static final int RECEIVER_TYPE = 2;

    private static final int SYSTEM_TYPE = 3;
    /**
     * Intent extra keys written by open() and read back by getIntentParams(), so both sides must
     * use the same strings.
     */
    private static String MEAL_ORDINAL = "meal_log_ordinal";
    private static String MEAL_LOG_DATE = "meal_log_date";
    private ObservableRecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MessageAdapter mAdapter;
    /**
     * Read from the "group_id" extra (0 when absent) and used wherever mData yields no "id", since
     * JsonUtil.getInt falls back to 0.
     */
    private int groupId;

    /**
     * Group JSON, seeded from the optional "data" extra and replaced by the "group" object of
     * every page response in addContentList. Join and mute successes write "state" and "notify"
     * into it, and onCreateOptionsMenu reads those keys to choose its titles.
     */
    private LinkedTreeMap mData;
    private EditText addMessage;

    private View loadingMore;

    private LayoutInflater mInflater;

    private PhotoManager photoManager;

    /**
     * Stays false until refreshData gets a 200 response; onPrepareOptionsMenu hides every menu
     * item while it is false.
     */
    private boolean showMenu = true;

    /**
     * Created each time the send-image icon is tapped. The crop step writes into it, and sendImage
     * uploads it.
     */
    private File imageGroup;

    /**
     * Meal index taken from the intent. The single-id open overload passes -1, which makes
     * sendMealImage skip the post, because that method only sends when the value is >= 0.
     */
    private int mealOrdinal;

    /**
     * The "t" value from the latest page response, sent back as the t query parameter of every
     * older-page request.
     */
    private long time;

    /**
     * Highest last-visible index the user has scrolled to. addAll shifts it by the number of
     * prepended items so it keeps pointing at the same message, and the "more messages" banner
     * jumps to the index just below it.
     */
    private int lastViewedPosition;

    /**
     * Banner that add() shows when a new message arrives while the list is not near its bottom.
     */
    private View moreMessages;

    private String mealLogDate;

    private View rootView;

    private boolean loadedFirstPage = false;

    /**
     * Handle for the Firestore snapshot listener; onDestroy removes it so snapshots stop reaching
     * the adapter.
     */
    private ListenerRegistration firestoreRegistration;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled gallery picks or crops end here, leaving imageGroup untouched and nothing
        // sent.
        if (resultCode != Activity.RESULT_OK) return;

        // image picked from the gallery
        if (requestCode == 22223) {
            Uri inputFileUri = data.getData();
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // Opens the picked content read-only and decodes it into a full bitmap.
                parcelFileDescriptor = ValsaTroApplication.context.getContentResolver().openFileDescriptor(inputFileUri, "r");
                Bitmap image = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());

                // Copies the bitmap to a temporary file so the crop can work on a file path. The
                // crop reads that copy and writes its output into imageGroup, the file sendImage
                // uploads later.
                File imageFile = photoManager.createTemporaryImage();

                photoManager.saveBitmapToFile(image, imageFile);

                photoManager.crop(JsonUtil.getString(mData, "name"),  imageFile.getAbsolutePath(),  imageGroup.getAbsolutePath(), false);
            } catch (IOException e) {
                Log.e("TN-Error", e.getMessage(), e);
                // A failure to read or write the picked image is shown to the user.
                Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
            } finally {
                // Runs after both success and IOException, so the descriptor is closed on either
                // path.
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        Log.e("TN-Error", e.getMessage(), e);
                    }
                }
            }
        }
        // cropped image is ready to be sent
        if (requestCode == 22224){
            // Uploads imageGroup, which by this point holds the cropped output.
            sendImage();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_discussion_group, menu);
        // Before the group loads, the titles stay as the menu resource defines them.
        if (mData != null) {
            // Any non-null "state" string counts as joined, so the item offers leaving; otherwise
            // it offers joining.
            boolean joined = JsonUtil.getString(mData, "state") != null;
            if (joined) {
                menu.findItem(R.id.item_join_group).setTitle(R.string.leave_the_group);
            } else {
                menu.findItem(R.id.item_join_group).setTitle(R.string.to_participate);
            }
            // A missing "notify" key counts as true, so the item then offers muting.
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
        // Must run first: refreshData, the send button and the menu all read mData and groupId.
        getIntentParams();
        // Menu items stay hidden until refreshData sees a 200 response and sets this back to true.
        showMenu = false;

        setHasOptionsMenu(true);
        mInflater = inflater;

        // Inflated with no parent. The 403 path later casts rootView to ViewGroup, clears its
        // children and adds the join layout.
        rootView = inflater.inflate(R.layout.activity_group_discussion, null);

        ((ImageView)rootView.findViewById(R.id.image_send_image)).setOnClickListener(
                (view) -> {
                    // A fresh temp file per tap becomes the crop target. photoManager is assigned
                    // at the end of this method, before any tap can reach this listener.
                    imageGroup = photoManager.createTemporaryImage();

                    photoManager.getFromGallery();
                });

        loadingMore = rootView.findViewById(R.id.linear_loading_more);

        setupRecyclerView();

        addMessage = (EditText) rootView.findViewById(R.id.edit_add_message);

        View sendMessageButton = rootView.findViewById(R.id.button_add_message);
        sendMessageButton.setOnClickListener(
                (view) -> {
                    String message = addMessage.getText().toString();

                    // Empty text is ignored. The text is sent only when mData carries an id above
                    // 0, but the field is cleared in either case.
                    if (!message.isEmpty()) {
                        int id = JsonUtil.getInt(mData, "id", 0);
                        if (id > 0) {
                            LinkedTreeMap comment = new LinkedTreeMap();
                            comment.put("comment", message);
                            // On success the returned comment is appended locally and merged into
                            // Firestore. The snapshot listener then receives the same comment, and
                            // add() drops it because its "id" is already in the list.
                            ClientAPI.getSocialProtocol().commentGroup(id, comment, new retrofit.Callback<LinkedTreeMap>() {
                                @Override
                                public void failure(RetrofitError error) {
                                    // An HTTP response with status 403 means the user is not a
                                    // member and gets a toast; other statuses are only logged. A
                                    // failure with no response posts the generic error-dialog bus
                                    // event.
                                    if (error != null && error.getResponse() != null) {
                                        Log.e("comment", error.getMessage(), error);
                                        if (error.getResponse().getStatus() == 403) {
                                            Toast.makeText(getActivity(), R.string.you_are_not_part_of_this_group, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        BusEvent busEvent = new BusEvent(DialogHelper.Companion.errorCode(new Throwable()), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                                        EventBus.getDefault().post(busEvent);
                                    }
                                }
                                @Override
                                public void success(LinkedTreeMap resultMessage, retrofit.client.Response response) {
                                    Analytics.INSTANCE.logGroupSend();
                                    mAdapter.add(JsonUtil.getObject(resultMessage,"comment"));
                                    LinkedTreeMap commentGroup = JsonUtil.getObject(resultMessage,"comment");
                                    sendMessageToFirestore(commentGroup, id);

                                }
                            });
                            // Logged as soon as the request is issued, whatever its outcome.
                            Analytics.INSTANCE.groupComment();
                        }

                        addMessage.setText("");
                    }
                });

        moreMessages = rootView.findViewById(R.id.text_more_messages);
        moreMessages.setOnClickListener(
                (v) -> {
                    // Jumps to the first message after the last one the user had seen, then hides
                    // the banner.
                    mRecyclerView.scrollToPosition(lastViewedPosition + 1);
                    moreMessages.setVisibility(View.GONE);
                }
        );

        photoManager = new PhotoManager(getAppCompatActivity());

        refreshData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter was registered on EventBus in setupRecyclerView. Unregistering it and
        // removing the Firestore listener stops both from updating the adapter after destruction.
        if (EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().unregister(mAdapter);
        }
        if (firestoreRegistration != null) {
            firestoreRegistration.remove();
            firestoreRegistration = null;
        }
        super.onDestroy();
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

    /**
     * Sets each menu item's visibility to the flag: true shows all items, false hides all.
     */
    private void hideMenuItems(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Parses one page response on the UI thread. mData and time are overwritten before success is
     * checked, with the "t" value defaulting to 0. When "success" is false or missing, only a
     * toast appears and the list is left unchanged.
     */
    private void addContentList(String json) {
        final Activity activity = getActivity();

        Gson gson = new Gson();
        LinkedTreeMap receive = gson.fromJson(json, LinkedTreeMap.class);
        boolean success = JsonUtil.getBoolean(receive, "success", false);

        mData = JsonUtil.getObject(receive, "group");

        time = JsonUtil.getInt(receive, "t", 0);

        List<LinkedTreeMap> resultMessages = JsonUtil.getList(receive, "results");

        if (!success) {
            Toast.makeText(activity, R.string.problem_when_trying_to_retrieve_more_items_try_again_later, Toast.LENGTH_SHORT).show();
            return;
        }

        if (resultMessages != null) {
            // Reversed so that, once addAll inserts the page at index 0, the response's last
            // element sits at the top; for example, results [c, b, a] show above the existing
            // messages as a, b, c.
            Collections.reverse(resultMessages);
            mAdapter.addAll(resultMessages);
        }

    }

    private void getIntentParams() {
        // "data" is optional group JSON. A missing meal ordinal reads as 0, which sendMealImage
        // treats as a meal to post, and a missing date reads as null.
        String data = getActivity().getIntent().getStringExtra("data");

        if (data != null) {
            mData = new Gson().fromJson(data, LinkedTreeMap.class);
        }
        groupId = getActivity().getIntent().getIntExtra("group_id", 0);
        mealOrdinal = getActivity().getIntent().getIntExtra(MEAL_ORDINAL, 0);
        mealLogDate = getActivity().getIntent().getStringExtra(MEAL_LOG_DATE);
    }

    /**
     * Shows the spinner, then requests an older page. The mData id is preferred and groupId is the
     * fallback; for example, with mData id 0, groupId 42, time 1700 and page 3, the URL is
     * "groups/42?t=1700&p=3".
     */
    private void loadMore(int currentPage) {
        loadingMore.bringToFront();
        loadingMore.setVisibility(View.VISIBLE);
        int id = JsonUtil.getInt(mData, "id", 0);

        ClientAPI.getUrl("groups/" + (id == 0 ? groupId : id) + "?t=" + time + "&p=" + currentPage, new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                final Activity activity = getActivity();
                // Callbacks run off the UI thread and may arrive after the fragment is detached,
                // so they stop early when it is gone and post UI work through runOnUiThread.
                if (activity == null || !isAdded()) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.problem_trying_to_recover_more_groups_try_again_later, Toast.LENGTH_SHORT).show();
                        loadingMore.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final GroupFragment groupFragment = GroupFragment.this;
                final Activity activity = groupFragment.getActivity();
                if (activity == null || !isAdded()) {
                    // A detached fragment still closes the body so the connection is released.
                    response.body().close();
                    return;
                }
                // string() reads the network stream, so it runs here on the callback thread and
                // only the parsed text is handed to the UI thread.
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
            }
        });
    }

    /**
     * The overloads all launch MainDrawerActivity with "fragment_key" set to this screen. This one
     * passes -1 as the meal ordinal so no meal is posted.
     */
    public static void open(AppCompatActivity currentActivity, int id) {
        open(currentActivity, id, null, -1, "");
    }

    public static void open(AppCompatActivity currentActivity, int id, int mealOrdinal, String createdAt) {
        open(currentActivity, id, null, mealOrdinal, createdAt);
    }

    public static void open(AppCompatActivity currentActivity, int id, LinkedTreeMap data, int mealOrdinal, String createdAt) {
        Intent i = new Intent(currentActivity, MainDrawerActivity.class);
        i.putExtra("fragment_key", "GroupFragment");
        i.putExtra("internal_key", true);
        i.putExtra("group_id", id);
        i.putExtra(MEAL_ORDINAL, mealOrdinal);
        i.putExtra(MEAL_LOG_DATE, createdAt);

        if (data != null) {
            // Serialized to a JSON string here and parsed back into a LinkedTreeMap by
            // getIntentParams.
            i.putExtra("data", JsonUtil.toString(data));
        }

        currentActivity.startActivity(i);
    }

    /**
     * Picks the mData id, or else groupId. When neither is above 0 no request is made, and only
     * the menu is rebuilt, with items still hidden.
     */
    private void refreshData () {
        int id = 0;

        if (mData != null) {
            id = JsonUtil.getInt(mData, "id", 0);
        }

        if (id == 0){
            id = groupId;
        }

        if (id > 0) {
            ClientAPI.getUrl("groups/" + id, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    BusEvent busEvent = new BusEvent(DialogHelper.Companion.errorCode(new Throwable()), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
                    EventBus.getDefault().post(busEvent);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity == null || !isAdded()) {
                        response.body().close();
                        return;
                    }
                    if (response.code() == 200) {
                        // Set on the callback thread before the UI work is posted, so the
                        // invalidation at the end of this callback shows the items.
                        showMenu = true;
                        final String body = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: addContentList replaces mData with the server's
                                // "group", and the listener, the title and the meal post all read
                                // the id and name from that new value.
                                addContentList(body);
                                startFirebaseListener();
                                ((MainDrawerActivity) (getActivity())).setToolbarBackTitle(JsonUtil.getString(mData, "name").toLowerCase());
                                sendMealImage();
                            }
                        });
                    } else if (response.code() == 403) {
                        // Not a member: the chat layout is cleared and replaced by a centered join
                        // prompt.
                        showMenu = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View joinGroupView = mInflater.inflate(R.layout.fragment_group_join, null);
                                if (((ViewGroup)rootView).getChildCount() > 0) {
                                    ((ViewGroup)rootView).removeAllViews();
                                }
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                ((ViewGroup)rootView).addView(joinGroupView, params);
                                Button joinButton = joinGroupView.findViewById(R.id.button_group_join);
                                getAppCompatActivity().setTitle(R.string.to_participate);
                                // Joining here uses the intent's group_id, not mData. On success
                                // it routes to "group/<id>" and finishes this activity, so a new
                                // screen loads the group as a member.
                                final int intExtra = getAppCompatActivity().getIntent().getIntExtra("group_id", 0);
                                joinButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        /* Join Group */
                                        ClientAPI.getSocialProtocol().joinGroup(intExtra, "", new retrofit.Callback<LinkedTreeMap>() {
                                            @Override
                                            public void failure(RetrofitError error) {
                                                Log.e("join", error.getMessage(), error);
                                            }

                                            @Override
                                            public void success(LinkedTreeMap commentId, retrofit.client.Response response) {
                                                RouTN.route(getAppCompatActivity(), "group/" + intExtra);
                                                getAppCompatActivity().invalidateOptionsMenu(); /* update options menu */
                                                getAppCompatActivity().finish();
                                            }
                                        });
                                        Analytics.INSTANCE.groupJoin();
                                    }
                                });
                            }
                        });
                    }
                    // The 200 branch consumed the body with string(); every other status closes it
                    // here.
                    if (response.code() != 200) {
                        response.body().close();
                    }
                    Log.i("Response", "code - " + response.code());
                    // Rebuilds the menu so item visibility follows the showMenu value just set.
                    getAppCompatActivity().invalidateOptionsMenu();
                }
            });
        }
        // Runs immediately as well, while showMenu is still false, so items are hidden during
        // loading.
        getAppCompatActivity().invalidateOptionsMenu();
    }

    /**
     * Listens to the single document groups/{id}; ids of 0 or less register nothing. Each snapshot
     * with non-empty data goes to add(), which skips ids already listed, and then notifyRead is
     * sent with its result ignored. Firestore delivers the document's current contents first,
     * which add() drops when that message already came with the first page.
     */
    private void registerFirebase(int id) {
        if (id > 0) {
            firestoreRegistration = FirebaseFirestore.getInstance().collection("groups").document(String.valueOf(id))
                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot message, @Nullable FirebaseFirestoreException error) {
                            if (message != null && message.getData() != null && !message.getData().isEmpty()) {
                                LinkedTreeMap messageList = JsonUtil.mapToLinkedTreeMap(message.getData());
                                mAdapter.add(messageList);
                                ClientAPI.getSocialProtocol().notifyRead(id, "", new retrofit.Callback<LinkedTreeMap>() {
                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                    @Override
                                    public void success(LinkedTreeMap commentId, retrofit.client.Response response) {

                                    }
                                });
                            }
                        }
                    });
        }

    }

    /**
     * Prefers the id in mData. If mData exists but has no "id", 0 is passed and no listener is
     * registered.
     */
    private void startFirebaseListener() {
        if (mData != null) {
            registerFirebase(JsonUtil.getInt(mData, "id", 0));
        } else {
            registerFirebase(groupId);
        }
    }

    private void setupRecyclerView() {
        mRecyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.cardList);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the list anchored at the bottom, with the newest items
        // visible.
        mLayoutManager.setStackFromEnd(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MessageAdapter();
        if (!EventBus.getDefault().isRegistered(mAdapter)) {
            EventBus.getDefault().register(mAdapter);
        }

        mRecyclerView.setAdapter(mAdapter);
        // The page number comes from EndlessRecyclerOnScrollListener and goes straight into
        // loadMore's "p" parameter.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager, true) {
            @Override
            public void onLoadMore(int currentPage) {
                loadMore(currentPage);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // dx is horizontal movement, normally 0 in this vertical list, so the else branch
                // usually runs.
                if (dx < 0) {

                } else {
                    // Only moves forward. With lastViewedPosition 10, a last visible item of 12
                    // sets it to 12, while 8 leaves it at 10.
                    if (lastViewedPosition < mLayoutManager.findLastVisibleItemPosition() + 1) {
                        lastViewedPosition = mLayoutManager.findLastVisibleItemPosition();
                    }
                }

                // At the bottom the banner hides and every message counts as seen.
                if (mLayoutManager.findLastVisibleItemPosition() + 1 == mLayoutManager.getItemCount()) {
                    moreMessages.setVisibility(View.GONE);
                    lastViewedPosition = mAdapter.getList().size() - 1;
                }
            }
        });
    }

    /**
     * Holds the messages in display order, top to bottom: add() appends new ones and addAll()
     * prepends older pages. Duplicates are detected by the "id" field.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LinkedTreeMap> list;

        public MessageAdapter() {
            list = new LinkedList<>();
            notifyDataSetChanged();
        }

        /**
         * On a "profile" UpdateEvent, updates the follow flag of every message whose author id
         * matches, then redraws the whole list.
         */
        @Subscribe
        public void onEvent(final UpdateEvent event) {
            Log.i("eventBus", event.category);
            for (LinkedTreeMap obj : list) {
                LinkedTreeMap author = JsonUtil.getObject(obj, "author");
                if (event.category.equals("profile") && event.id == JsonUtil.getInt(author, "id", 0)) {
                    if (event.event.equals("follow")) {
                        ProfileRenderer.updateFollow(author, true);
                    } else if (event.event.equals("unfollow")) {
                        ProfileRenderer.updateFollow(author, false);
                    }
                    obj.put("author", author);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Rejects a message whose "id" equals one already listed; two messages with no id both
         * read as 0 and so also collide.
         */
        public void add(LinkedTreeMap message) {
            if (message == null) return;
            boolean stop = false;

            for (LinkedTreeMap item : list) {
                if (JsonUtil.getInt(item, "id", 0) == JsonUtil.getInt(message, "id", 0)) {
                    stop = true;
                }
            }

            if (stop) return;

            list.add(list.size(), message);
            notifyItemInserted(list.size() - 1);
            // Auto-scrolls when the viewer was within two items of the end. For example, with 20
            // items after the insert, a last visible index of 18 scrolls to 19 and hides the
            // banner, while 15 shows the banner.
            if (mLayoutManager.findLastVisibleItemPosition() >= (list.size() - 2)) {
                mRecyclerView.scrollToPosition(list.size() - 1);
                moreMessages.setVisibility(View.GONE);
            }
            if (mLayoutManager.findLastVisibleItemPosition() < (list.size() - 2)) {
                moreMessages.bringToFront();
                moreMessages.setVisibility(View.VISIBLE);
            }
        }

        /**
         * If any id in the page is already listed, the whole page is dropped. An empty page
         * changes nothing.
         */
        public void addAll(List<LinkedTreeMap> list) {
            boolean stop = false;

            for (LinkedTreeMap item : list) {
                for (LinkedTreeMap obj : this.list) {
                    if (JsonUtil.getInt(item, "id", 0) == JsonUtil.getInt(obj, "id", 0)) {
                        stop = true;
                    }
                }
            }

            if (stop) return;

            if (list.size() > 0) {
                // Shifted by the page size so it still marks the same message; for example, 5
                // becomes 25 after a 20-item page.
                lastViewedPosition += list.size();
                this.list.addAll(0, list);
                notifyItemRangeInserted(0, list.size());
                loadedFirstPage = true;
                if (mLayoutManager.findLastVisibleItemPosition() >= (this.list.size() - 2)) {
                    mRecyclerView.scrollToPosition(this.list.size() - 1);
                    moreMessages.setVisibility(View.GONE);
                }
            }
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // A "comment" whose author id matches the current profile uses the right-side layout,
            // and any other comment the left. A comment with no author id reads as -1. "system",
            // other types and a missing type all fall to SYSTEM_TYPE.
            String messageType = JsonUtil.getString(list.get(position), "content_type");
            if (messageType != null) {
                if (messageType.equals("comment")) {
                    LinkedTreeMap author = JsonUtil.getObject(list.get(position), "author");
                    return Profile.getProfile().id == JsonUtil.getInt(author, "id", -1) ? SENDER_TYPE : RECEIVER_TYPE;
                } else if (messageType.equals("system")) {

                } else {
                    return SYSTEM_TYPE;
                }

            }
            return SYSTEM_TYPE;
        }

        public List<LinkedTreeMap> getList() {
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case SENDER_TYPE:
                    return new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_right, parent, false));
                case RECEIVER_TYPE:
                    return new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_left, parent, false));
                case SYSTEM_TYPE:
                    return new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system, parent, false));
                default:
                    return new MyListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_system, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every view type is filled by the same named renderer; only the inflated layout
            // differs.
            RendererMap.renderFromName("group_discussion_item", (AppCompatActivity) getActivity(), holder.itemView, list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyListViewHolder extends RecyclerView.ViewHolder {

            public MyListViewHolder(View itemView) {
                super(itemView);
                itemView.setClickable(false);
            }

        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_group;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The fallback id guards the join and leave branches and opens the member list; the join,
        // leave and mute requests themselves read the id from mData again.
        int id = JsonUtil.getInt(mData, "id", 0);

        if (id == 0) {
            id = groupId;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_join_group:
                // Users who are not logged in get a toast and the login screen, and the method
                // returns without calling super.
                if (!Profile.getProfile().isLogged()) {
                    Toast.makeText(ValsaTroApplication.context, R.string.sign_in_to_join_a_group, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginIntroActivity.class);
                    startActivity(intent);
                    return true;
                }
                boolean state = JsonUtil.getString(mData, "state") != null;

                // On a successful join, "state" is stored in mData so the menu rebuild shows the
                // leave title.
                if (!state) {
                    if (id > 0) {
                        ClientAPI.getSocialProtocol().joinGroup(JsonUtil.getInt(mData, "id", 0), "", new retrofit.Callback<LinkedTreeMap>() {
                            @Override
                            public void failure(RetrofitError error) {
                                Log.e("join", error.getMessage(), error);
                            }

                            @Override
                            public void success(LinkedTreeMap commentId, retrofit.client.Response response) {

                                Analytics.INSTANCE.logGroupSubscribe();

                                Activity activity = getActivity();
                                if (activity == null) return;
                                item.setTitle(R.string.participating);
                                if (mData != null) {
                                    mData.put("state", "participating");
                                }
                                Toast.makeText(activity, R.string.now_you_are_participating, Toast.LENGTH_SHORT).show();
                                activity.invalidateOptionsMenu();
                            }
                        });
                        Analytics.INSTANCE.groupJoin();
                    }
                } else {
                    if (id > 0) {
                        // Asks for confirmation first. The dialog cannot be cancelled, is shown
                        // only while the fragment is attached and the activity is not finishing,
                        // and a successful leave finishes the activity.
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.TNDialogStyle).create();
                        alertDialog.setMessage(getActivity().getString(R.string.sure_you_want_to_leave_the_group));
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* Leave Group */
                                ClientAPI.getSocialProtocol().leaveGroup(JsonUtil.getInt(mData, "id", 0), "", new retrofit.Callback<LinkedTreeMap>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e("join", error.getMessage(), error);
                                    }
                                    @Override
                                    public void success(LinkedTreeMap commentId, retrofit.client.Response response) {
                                        Activity activity = getActivity();
                                        if (activity == null) return;
                                        Toast.makeText(activity, "2131952426 " + JsonUtil.getString(mData, "name"), Toast.LENGTH_SHORT).show();
                                        activity.finish();
                                    }
                                });
                                Analytics.INSTANCE.groupLeave();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (isAdded() && !getActivity().isFinishing()) alertDialog.show();
                    }
                }
                break;
            case R.id.item_list_users_group:
                // Passes the member count from mData, 0 when absent.
                GroupMembersFragment.open(getAppCompatActivity(), id, JsonUtil.getInt(mData, "members_count", 0));
                break;
            case R.id.item_mute_group:
                // A missing flag counts as notifying, so the request mutes. Each success writes
                // the opposite flag into mData and rebuilds the menu so the title flips.
                if (JsonUtil.getBoolean(mData, "notify", true)) {
                    ClientAPI.getSocialProtocol().muteGroup(JsonUtil.getInt(mData, "id", 0), "", new retrofit.Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("mute", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap commentId, retrofit.client.Response response) {

                            Analytics.INSTANCE.logMuteGroups();

                            Activity activity = getActivity();
                            if (activity == null) return;
                            mData.put("notify", Boolean.FALSE);
                            Toast.makeText(activity, R.string.the_group_was_muted, Toast.LENGTH_SHORT).show();
                            activity.invalidateOptionsMenu();
                        }
                    });
                    Analytics.INSTANCE.groupMute();
                } else {
                    ClientAPI.getSocialProtocol().unmuteGroup(JsonUtil.getInt(mData, "id", 0), "", new retrofit.Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("mute", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap commentId, retrofit.client.Response response) {
                            Activity activity = getActivity();
                            if (activity == null) return;
                            mData.put("notify", Boolean.TRUE);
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
            default:
                break;
        }
        // Every case except home and the not-logged-in join reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * With SetOptions.merge, each comment's fields overwrite those of the previous one in the
     * group's single document, and fields the new comment lacks remain. A null comment writes
     * nothing, and the write is not awaited.
     */
    private void sendMessageToFirestore(LinkedTreeMap resultMessage, int id) {
        if (resultMessage != null ) {
            FirebaseFirestore.getInstance().collection("groups").document(String.valueOf(id))
                    .set(resultMessage,
                            SetOptions.merge());
        }
    }

    /**
     * Three steps. sendPendingImage returns an image id, the file goes to "group_images" storage
     * as "<id>.jpg" (for example "57.jpg"), and confirmSendImage then passes the storage URL. The
     * comment it returns is merged into Firestore, where the snapshot listener shows it.
     */
    private void sendImage() {
        ClientAPI.getSocialProtocol().sendPendingImage(JsonUtil.getInt(mData, "id", 0), "", new retrofit.Callback<LinkedTreeMap>() {

            @Override
            public void failure(RetrofitError error) {
                Log.e("Error-Upload", error.getMessage(), error.getCause());
                Toast.makeText(getContext(), R.string.an_error_occurred_on_the_server_try_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(LinkedTreeMap resultGroup, retrofit.client.Response response) {

                int imageId = JsonUtil.getInt(resultGroup, "id", 0);
                String filename = imageId + ".jpg";
                StorageHandler storage = StorageHandler.get(ValsaTroApplication.context, "group_images");
                if (storage != null) {
                    // Nothing is uploaded when no storage handler is available.
                    storage.upload(filename, imageGroup, new StorageHandler.OnUploadCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (success) {
                                LinkedTreeMap imageUrl = new LinkedTreeMap();
                                imageUrl.put("url", storage.getUrl(filename));
                                ClientAPI.getSocialProtocol().confirmSendImage(JsonUtil.getInt(mData, "id", 0), imageId, imageUrl, new retrofit.Callback<LinkedTreeMap>() {
                                    @Override
                                    public void failure(RetrofitError error) {
                                        Log.e("Error-Upload", error.getMessage(), error.getCause());
                                        Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void success(LinkedTreeMap resultImage, retrofit.client.Response response) {

                                        Analytics.INSTANCE.logGroupSendPhoto();

                                        Log.i("Info-Upload", resultImage.toString());

                                        LinkedTreeMap imageComment = JsonUtil.getObject(resultImage,"comment");
                                        sendMessageToFirestore(imageComment, JsonUtil.getInt(mData, "id", 0));
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), R.string.upload_error_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Shown right after the image id is returned, before the storage upload has
                // finished.
                Toast.makeText(getContext(), R.string.your_photo_will_be_uploaded_soon, Toast.LENGTH_SHORT).show();
            }
        });

        Analytics.INSTANCE.groupSendImage();
    }

    /**
     * Called after each successful group load, when the ordinal is 0 or more. It posts the meal
     * date and ordinal, and the comment returned is merged into Firestore like any other message.
     */
    private void sendMealImage() {
        if (mealOrdinal >= 0) {
            LinkedTreeMap image = new LinkedTreeMap();
            image.put("date", mealLogDate);
            image.put("meal", mealOrdinal);

            ClientAPI.getSocialProtocol().sendMeal(JsonUtil.getInt(mData, "id", 0), image, new retrofit.Callback<LinkedTreeMap>() {
                @Override
                public void failure(RetrofitError error) {
                    Log.e("Error-Upload", error.getMessage(), error.getCause());
                    Toast.makeText(getContext(), R.string.an_error_occurred_on_the_server_try_again, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void success(LinkedTreeMap resultImage, retrofit.client.Response response) {

                    Log.i("Info-Upload", resultImage.toString());

                    Analytics.INSTANCE.logGroupSendMeal();

                    LinkedTreeMap imageComment = JsonUtil.getObject(resultImage,"comment");
                    sendMessageToFirestore(imageComment, JsonUtil.getInt(mData, "id", 0));

                }
            });
            // Reset after the request is issued.
            mealOrdinal = 0;

        // Logged when the request is issued, whatever its outcome.
        Analytics.INSTANCE.groupSendMeal();
        }
    }
}
