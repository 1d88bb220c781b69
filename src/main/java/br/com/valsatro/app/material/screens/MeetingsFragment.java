/*
 * Shows a scrollable list of meetings fetched from ClientAPI in pages of mFetchLimit: one initial
 * page, then older or newer pages as the user scrolls to either edge. The fragment and its adapter
 * share mMeetingList, where a null entry at the start or end stands for a row beyond the loaded
 * range. The add methods insert pages around those nulls and notify the adapter, and
 * setFirstLastMeetingIds then records the outermost real ids, which serve as paging cursors. The
 * list is built in onCreate, the views and adapter in onCreateView and onViewCreated, and the
 * first fetch runs in onActivityCreated, which needs all of them.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.meetings.MeetingsAdapter;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.Meeting;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MeetingsFragment extends ScreenFragment {
    public static final String TAG = MeetingsFragment.class.getName();

    private MeetingsAdapter mAdapter;
    private List<Meeting> mMeetingList;
    /**
     * Starts true so that scrolling cannot request a page before the initial load in getMeetings
     * clears it. Every success and failure callback sets it back to false, which keeps
     * scroll-triggered requests from overlapping.
     */
    private boolean mIsLoadingMeetings = true;

    private long mFetchLimit = 20;
    /**
     * Ids of the outermost real meetings, used as cursors for the previous and next pages. Both
     * stay -1 until the first load, and getMeetings fetches only while mFirstMeetingId is still
     * negative.
     */
    private long mFirstMeetingId = -1, mLastMeetingId = -1;
    private LinearLayoutManager mLayoutManager;


    RecyclerView recyclerView;
    private ProgressBar prgInitial;
    private ViewGroup layError;

    /**
     * Appends a page after the last meeting. Example: with size 21, a null at index 20 and 5
     * results, startIndex becomes 20 and the meetings fill 20 to 24. The null moves to 25, and
     * since 5 < 20 and 20 == 26 - 5 - 1, the null is dropped.
     */
    private void addMeetingsToEnd(List<Meeting> results) {
        int totalReceived = results.size();
        int startIndex = mMeetingList.size();
        // insert before a trailing null placeholder, if present
        if (startIndex > 0 && mMeetingList.get(startIndex - 1) == null) {
            startIndex--;
        }
        mMeetingList.addAll(startIndex, results);
        mAdapter.notifyItemRangeInserted(startIndex, totalReceived);
        mAdapter.notifyItemChanged(startIndex);
        // A full page with no trailing placeholder refreshes the whole adapter; no null is
        // appended here.
        if (totalReceived >= mFetchLimit && startIndex == mMeetingList.size() - totalReceived) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (totalReceived < mFetchLimit && startIndex == mMeetingList.size() - totalReceived - 1) {
                mMeetingList.remove(mMeetingList.size() - 1);
                mAdapter.notifyItemRemoved(mMeetingList.size() - 1);
            }
        }
    }

    /**
     * Inserts earlier meetings after any leading null, then scrolls so the meeting that was first
     * keeps its place. Example: [null, 20 meetings] plus 20 results gives startIndex 1, inserts at
     * 1 to 20 and scrolls to 21. The null stays because startIndex is not 0. With 7 results
     * instead, the null at 0 is removed.
     */
    private void addMeetingsToStart(List<Meeting> results) {
        int totalReceived = results.size();
        int startIndex = 0;
        if (mMeetingList.size() > 0 && mMeetingList.get(0) == null) {
            startIndex++;
        }
        mMeetingList.addAll(startIndex, results);
        mAdapter.notifyItemRangeInserted(startIndex, totalReceived);
        mAdapter.notifyItemChanged(startIndex + totalReceived);
        mLayoutManager.scrollToPositionWithOffset(startIndex + totalReceived, 0);
        // A full page that arrives with no leading placeholder adds one, because more earlier
        // meetings may exist.
        if (totalReceived >= mFetchLimit && startIndex == 0) {
            mMeetingList.add(0, null);
            mAdapter.notifyItemInserted(0);
        } else {
            if (totalReceived < mFetchLimit && startIndex == 1) {
                mMeetingList.remove(0);
                mAdapter.notifyItemRemoved(0);
            }
        }
    }


    /**
     * Scrolling down with the last item visible asks for meetings after mLastMeetingId. Scrolling
     * up with the first visible position at 0, or -1 when no row is laid out, asks for meetings
     * before mFirstMeetingId.
     */
    class onScrollEndListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            if (dy > 0) {
                if ((visibleItemCount + firstVisibleItem >= totalItemCount) && !mIsLoadingMeetings) {
                    mIsLoadingMeetings = true;
                    ClientAPI.getMeetingsProtocol().getNextMeetings(mLastMeetingId, mFetchLimit, new Callback<List<Meeting>>() {
                        @Override
                        public void success(List<Meeting> results, Response response) {
                            addMeetingsToEnd(results);
                            setFirstLastMeetingIds();
                            mIsLoadingMeetings = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mIsLoadingMeetings = false;
                        }
                    });
                }
            } else if (dy < 0 || (dy == 0 && totalItemCount < 10)) {
                // RecyclerView reports dy == 0 after a layout pass, so a short list of under 10
                // rows that cannot scroll still loads earlier meetings.
                if (firstVisibleItem <= 0 && !mIsLoadingMeetings) {
                    mIsLoadingMeetings = true;
                    ClientAPI.getMeetingsProtocol().getPreviousMeetings(mFirstMeetingId, mFetchLimit, new Callback<List<Meeting>>() {
                        @Override
                        public void success(List<Meeting> results, Response response) {
                            addMeetingsToStart(results);
                            setFirstLastMeetingIds();
                            mIsLoadingMeetings = false;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mIsLoadingMeetings = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts MainDrawerActivity with this fragment's name under fragment_key and with internal_key
     * set to true.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "MeetingsFragment");

        intent.putExtra("internal_key", true);

        activity.startActivity(intent);
    }

    /**
     * Steps past one null placeholder at either end to reach a real meeting. An id keeps its old
     * value when that neighbour is null too.
     */
    private void setFirstLastMeetingIds() {
        if (mMeetingList.size() > 0) {
            Meeting firstMeeting = mMeetingList.get(0);
            Meeting lastMeeting = mMeetingList.get(mMeetingList.size() - 1);
            if (firstMeeting == null) {
                firstMeeting = mMeetingList.get(1);
            }
            if (lastMeeting == null) {
                lastMeeting = mMeetingList.get(mMeetingList.size() - 2);
            }
            if (firstMeeting != null) {
                mFirstMeetingId = firstMeeting.getId();
            }
            if (lastMeeting != null) {
                mLastMeetingId = lastMeeting.getId();
            }
        }
    }

    /**
     * Calling this again after a success does nothing. On success a null is put at index 0 before
     * addMeetingsToStart runs, which then inserts the meetings after that null and keeps it only
     * when a full page came back.
     */
    public void getMeetings() {
        if (mFirstMeetingId < 0) {
            prgInitial.setVisibility(View.VISIBLE);
            ClientAPI.getMeetingsProtocol().getMeetings(mFetchLimit, new Callback<List<Meeting>>() {
                @Override
                public void success(List<Meeting> results, Response response) {
                    mMeetingList.add(0, null);
                    mAdapter.notifyItemInserted(0);
                    addMeetingsToStart(results);
                    setFirstLastMeetingIds();
                    mLayoutManager.scrollToPositionWithOffset(1, 0);
                    prgInitial.setVisibility(View.GONE);
                    layError.setVisibility(View.GONE);
                    mIsLoadingMeetings = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    mIsLoadingMeetings = false;
                    prgInitial.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter, layout manager and progress views that
        // getMeetings uses already exist.
        getMeetings();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created here rather than with the view, so the loaded meetings and paging
        // ids outlive a view recreation; onViewCreated wraps this same list in a new adapter.
        mMeetingList = new ArrayList<>();

    }

    @Override
    protected int getScreenId() {
        return R.string.screen_meetings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meetings, container, false);
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity())
                    .setToolbarBackTitle(getString(R.string.menu_label_meetings));
            ((MainDrawerActivity) getActivity())
                    .showSellPoint("meetings");
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_meeting);
        prgInitial = (ProgressBar) view.findViewById(R.id.prg_initial);
        layError = (ViewGroup) view.findViewById(R.id.lay_rel_error);
        // The retried fetch still runs, because a failed load leaves mFirstMeetingId negative.
        view.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layError.setVisibility(View.GONE);
                prgInitial.setVisibility(View.VISIBLE);
                getMeetings();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    @Override
    public void onResume() {
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity())
                    .setToolbarBackTitle(getString(R.string.menu_label_meetings));
        }
        super.onResume();
        getActivity().setTitle(getString(R.string.menu_label_meetings));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MeetingsAdapter((AppCompatActivity) getActivity(), mMeetingList);
        recyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.addOnScrollListener(new onScrollEndListener());
    }

}
