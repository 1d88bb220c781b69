/*
 * Lists a group's members as cards with swipe-to-refresh and paging on scroll. open packs the list
 * settings into the intent extras: card layout, renderer key, a title with the participant count,
 * the "groups/<id>/members" path, the group id and an offline message. onResume reads the title
 * back for the toolbar. setupRecyclerView attaches a vertical RecyclerView to a
 * GenericListAdapter, sends refresh gestures to refreshPage, and uses a scroll listener that asks
 * loadMore for the next page once the last item is visible.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.view.ObservableRecyclerView;

public class GroupMembersFragment extends GenericListFragment {

    @Override
    public void onResume() {
        // Only runs when the intent has extras; the cast assumes the host is MainDrawerActivity.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null)
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getActivity().getIntent().getExtras().getString("titleScreen"));

        super.onResume();
    }

    public static void open(AppCompatActivity context, int idGroup, int qtyParticipants) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "GroupMembersFragment");
        intentMain.putExtra("internal_key", true);

        intentMain.putExtra("layout", R.layout.card_users_group);
        intentMain.putExtra("render", "group_list_users_item");
        // With 12 participants the title reads "12 " followed by the localized word for
        // participants.
        intentMain.putExtra("titleScreen", qtyParticipants + " " + context.getString(R.string.participants));
        intentMain.putExtra("webViewUrl", "groups/" + idGroup + "/members");
        intentMain.putExtra("context", idGroup);
        intentMain.putExtra("text_error", context.getString(R.string.no_internet_connection));
        context.startActivity(intentMain);
    }

    @Override
    protected View setupRecyclerView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.my_accent, R.color.my_primary_light, R.color.my_primary, R.color.my_primary_light);

        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GenericListAdapter(itemLayoutId, headerLayoutId, 0);
        recyclerView.setAdapter(adapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });

        // Paging requests reach loadMore only while the paginate flag is set.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (paginate) loadMore(current_page);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //set threshold
                visibleThreshold = 0;


                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // The loading flag clears once the item count grows past the previous total,
                // meaning the last page has arrived.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();


                // Nothing is requested unless the last item is on screen.
                if (lastVisibleItem == totalItemCount - 1) {
                    if (!reversed) {
                        // With 20 items, 5 visible and the first visible at 15, 20 - 5 <= 15
                        // holds, so the next page is requested and loading blocks repeats until
                        // the count grows.
                        if (!loading && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                            // End has been reached
                            currentPage++;
                            onLoadMore(currentPage);
                            loading = true;
                        }
                    } else {
                        // The reversed branch also fires when every item already fits on screen.
                        if ((!loading && firstVisibleItem == 0 && (totalItemCount - visibleItemCount) <= (previousTotal + visibleThreshold)) || totalItemCount == visibleItemCount) {
                            // End has been reached
                            currentPage++;
                            onLoadMore(currentPage);
                            loading = true;
                        }
                    }

                }

            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        return rootView;
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_group;
    }

}
