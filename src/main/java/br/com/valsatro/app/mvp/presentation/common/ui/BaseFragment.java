/*
 * Base class for fragments that need a progress indicator, RxJava subscriptions tied to the view,
 * toolbar setup and an analytics screen view. The indicator is a ProgressBar that is added to and
 * removed from a parent view group. onDestroyView clears the subscriptions and removes the
 * indicator before the view goes away. onResume reports the screen whenever a name resource is
 * set.
 */
package br.com.valsatro.app.mvp.presentation.common.ui;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.valsatro.app.model.consts.AnalyticsEvents;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the mvp fragments: the host activity, a loading indicator over the parent view group
 * (the activity's content unless set), view-bound subscriptions and the screen view.
 */
public abstract class BaseFragment extends Fragment {

    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected LinearLayoutManager layoutManager;
    private ViewGroup parentViewGroup;
    private ProgressBar loading;

    public abstract void displayError(Throwable throwable);

    /** The screen's name for analytics; 0 logs nothing. */
    protected int getScreenNameRes() {
        return 0;
    }

    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    protected CompositeDisposable compositeDisposable() {
        return compositeDisposable;
    }

    public void setupLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public ViewGroup getParentViewGroup() {
        // The parent is resolved lazily and then cached. Before the fragment is attached,
        // getActivity() is null, so this returns null and the lookup is tried again on the next
        // call.
        if (parentViewGroup == null && getActivity() != null) {
            parentViewGroup = getActivity().findViewById(android.R.id.content);
        }
        return parentViewGroup;
    }

    public void setParentViewGroup(ViewGroup parentViewGroup) {
        this.parentViewGroup = parentViewGroup;
    }

    public void displayLoading() {
        ViewGroup parent = getParentViewGroup();
        // A second call while an indicator is showing does nothing. With no parent the call is
        // skipped entirely, so dismissLoading then has nothing to remove.
        if (loading != null || parent == null) return;
        loading = new ProgressBar(parent.getContext());
        parent.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dismissLoading() {
        if (loading == null) return;
        // The indicator is removed from whichever parent actually holds it, which may differ from
        // the current parentViewGroup if that was changed after the indicator was shown.
        if (loading.getParent() != null) ((ViewGroup) loading.getParent()).removeView(loading);
        loading = null;
    }

    public void setupDefaultToolbar(Toolbar toolbar, String title) {
        getAppCompatActivity().setSupportActionBar(toolbar);
        ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getScreenNameRes() != 0) AnalyticsEvents.sendScreenView(getScreenNameRes());
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the composite usable, so the same fragment can add
        // subscriptions again when it creates a new view.
        compositeDisposable.clear();
        dismissLoading();
        super.onDestroyView();
    }
}
