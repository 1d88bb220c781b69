/*
 * Shows a dialog listing the user's groups from the social API's "groups" endpoint, with
 * pull-to-refresh and more pages loaded as the list scrolls. onCreateView sets up the swipe
 * layout, the RecyclerView, the adapter and an endless scroll listener, then calls refreshPage,
 * which clears the list and fetches the first page. The scroll listener calls loadMore with a page
 * number, and loadMore reuses the "t" value saved from the first page. Network callbacks arrive
 * off the main thread, so UI changes go through runOnUiThread or the swipe layout's post. Tapping
 * a row hands its map to the registered listener and closes the dialog.
 */
package br.com.valsatro.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.api.ClientAPI;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DialogListFragment extends DialogFragment {
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * Set to this in onCreateDialog so the adapter's click handler can dismiss the dialog.
     */
    private DialogListFragment dialogListFragment;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnItemClickListener onItemClickListener;
    private DialogListAdapter adapter;
    /**
     * The "t" value from the last non-empty first page; every loadMore request sends it, so later
     * pages are fetched against the same value. It stays 0 until such a page arrives.
     */
    private long time;

    public DialogListFragment() {
    }

    /**
     * Resets the scroll listener's paging state and empties the adapter before the request goes
     * out, so a refreshed first page never gets appended to old rows.
     */
    private void refreshPage() {
        setRefreshing(true);
        endlessRecyclerOnScrollListener.setInit();
        adapter.clear();

        ClientAPI.getUrlSocial("groups", new Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {
                setRefreshing(false);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final Activity activity = getActivity();
                // The fragment may have been detached while the request was running; closing the
                // body frees the connection without reading it.
                if (activity == null || !isAdded()) {
                    response.body().close();
                    return;
                }
                // The body is read here on the callback thread, so the UI-thread runnable only
                // parses a string that is already in memory.
                final String str = response.body().string();
                // Responses other than 200 only stop the refresh indicator.
                if (response.code() == 200)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs again on the UI thread because the fragment can be
                            // detached between the network callback and this runnable.
                            if (!isAdded() && !isVisible()) {
                                setRefreshing(false);
                                return;
                            }
                            LinkedTreeMap body = new Gson().fromJson(str, LinkedTreeMap.class);
                            if (body == null) {
                                setRefreshing(false);
                                return;
                            }
                            boolean success = JsonUtil.getBoolean(body, "success", false);
                            List<LinkedTreeMap> listTime = JsonUtil.getList(body, "results");

                            if (success && listTime != null) {
                                // A successful reply with no results means the user belongs to no
                                // group, so the dialog closes and shows a toast instead of an
                                // empty list.
                                if (listTime.size() > 0) {

                                    time = JsonUtil.getInt(body, "t", 0);
                                    setRefreshing(false);
                                    adapter.addAll(listTime);

                                } else {
                                    setRefreshing(false);
                                    dismiss();
                                    Toast.makeText(getActivity(), R.string.you_are_not_in_any_group, Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                setRefreshing(false);
                            }
                        }
                    });
                else
                    setRefreshing(false);
            }
        });
    }

    /**
     * Caps the content height at the dialog_max_height dimension once the first layout is known.
     * The listener removes itself on its first pre-draw, so the check runs only once. A view at or
     * under the cap is left alone; a taller one gets the cap as its height and its current width
     * fixed in its layout params.
     */
    private void restrictHeight(final View v) {
        ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = getResources().getDimensionPixelSize(R.dimen.dialog_max_height);
                int currentHeight = v.getHeight();
                if (currentHeight > height) {
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = v.getWidth();
                    v.setLayoutParams(layoutParams);
                }
                // Returning true lets this frame draw; the new layout params apply on the next
                // layout pass.
                return true;
            }
        };
        v.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    /**
     * Posting to the swipe layout lets network-thread callers such as onFailure change the
     * indicator without touching the view off the main thread.
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Requests one more page and appends it. For example, page 2 with time 1500 requests
     * groups?t=1500&p=2. Unlike refreshPage it never touches the refresh indicator. A network
     * failure shows a toast and leaves the list as it was.
     */
    void loadMore(int current_page) {

        ClientAPI.getUrlSocial("groups?t=" + time + "&p=" + current_page, new Callback() {
            @Override
            public void onFailure(final Request request, IOException e) {
                final Activity activity = getActivity();
                if (activity == null || !isAdded()) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), R.string.problem_when_trying_to_retrieve_more_results_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                final Activity activity = getActivity();
                if (activity == null || !isAdded()) {
                    response.body().close();
                    return;
                }
                final String str = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Non-200 replies and empty or unparseable bodies are dropped without a
                        // message; only a parsed reply that lacks success or results shows the
                        // retry toast.
                        if (response.code() != 200) return;
                        if (!isAdded() && !isVisible()) return;
                        LinkedTreeMap responseJson = new Gson().fromJson(str, LinkedTreeMap.class);
                        if (responseJson == null || responseJson.size() <= 0) return;
                        boolean success = JsonUtil.getBoolean(responseJson, "success", false);

                        List<LinkedTreeMap> listTime = JsonUtil.getList(responseJson, "results");
                        if (success && listTime != null) {
                            adapter.addAll(listTime);

                        } else {
                            Toast.makeText(getActivity(), R.string.problem_when_trying_to_retrieve_more_results_try_again_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is created before onCreateView builds the adapter, so this reference is
        // already set when any row can be clicked.
        dialogListFragment = this;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_list, container);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.my_accent, R.color.my_primary_light, R.color.my_primary, R.color.my_primary_light);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listSportsTrain);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DialogListAdapter();
        recyclerView.setAdapter(adapter);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadMore(current_page);
            }
        };

        // Reset before the listener is attached so paging starts from its first state; refreshPage
        // resets it again on each pull-to-refresh.
        endlessRecyclerOnScrollListener.setInit();
        recyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        restrictHeight(view);

        // The first load starts as soon as the view is created, so the dialog opens already
        // fetching.
        refreshPage();

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(LinkedTreeMap item, View view);
    }

    /**
     * Holds each group as a raw Gson LinkedTreeMap. Every change calls notifyDataSetChanged, so
     * the whole list rebinds even when only a page is appended.
     */
    public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.ViewHolder> {
        private final List<LinkedTreeMap> list = new ArrayList<>();

        public DialogListAdapter() {
        }

        public void add(LinkedTreeMap item) {
            list.add(item);
            notifyDataSetChanged();
        }

        public void addAll(List<LinkedTreeMap> items) {
            for (LinkedTreeMap item : items)
                list.add(item);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public List<LinkedTreeMap> getList() {
            return list;
        }


        @Override
        public void onBindViewHolder(final DialogListAdapter.ViewHolder holder, final int position) {
            // The handler captures the position from bind time. It forwards that row's map and
            // view, and dismisses the dialog only when a listener is registered; without one, a
            // tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(list.get(position), holder.itemView);
                        dialogListFragment.dismiss();
                    }
                }
            });

            // Each row shows the map's "name" entry passed through TNtextUtil before display.
            holder.textView.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(list.get(position), "name")));
        }

        @Override
        public DialogListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.dialog_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text_list_fragment);
            }
        }
    }
}
