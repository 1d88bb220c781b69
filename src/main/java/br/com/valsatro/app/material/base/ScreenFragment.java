/*
 * Provides a base fragment that runs Flowable work on the RxJava io scheduler, delivers results on
 * the Android main thread, and tears down its subscriptions in onDestroy. Subscriptions made
 * through addSubscription go into a private list. Subclasses may also add their own disposables to
 * the shared composite, which is disposed at the same point. On each resume it sends a screen view
 * with the subclass's getScreenId value. If the fragment has a view, it then mounts the top banner
 * into that view's container.
 */
package br.com.valsatro.app.material.base;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.valsatro.app.R;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.model.consts.AnalyticsEvents;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenFragment extends Fragment {

    /**
     * Tracked subscriptions from addSubscription; every add prunes disposed entries, so the list
     * holds only live ones plus the newest.
     */
    private List<Disposable> subscribers = new ArrayList<>();
    /**
     * Subclasses add their own disposables here; onDestroy disposes it before the tracked list,
     * and per RxJava a disposed composite also disposes anything added to it later.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Disposed entries are gathered first and removed after the loop, so the list is not changed
     * while it is being indexed; for example, [a disposed, b live] plus c becomes [b, c].
     */
    private void addDisposable(Disposable disposable) {
        List<Disposable> closedSubscribers = new ArrayList<>();
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i).isDisposed()) {
                closedSubscribers.add(subscribers.get(i));
            }
        }
        subscribers.removeAll(closedSubscribers);
        subscribers.add(disposable);
    }

    /**
     * Disposes only entries still live, then clears the list, so a later addSubscription starts
     * from an empty list.
     */
    private void disposeAll() {
        if (subscribers == null) {
            return;
        }
        for (int i = 0; i < subscribers.size(); i++) {
            if (!subscribers.get(i).isDisposed()) {
                subscribers.get(i).dispose();
            }
        }
        subscribers.clear();

    }

    /**
     * The subscriber's callbacks run on the main thread, so they may touch views; the returned
     * handle lets a caller dispose early, and it is tracked until onDestroy either way.
     */
    protected <T> Disposable addSubscription(Flowable<T> flowable, DisposableSubscriber<T> disposableSubscriber) {
        Disposable subscriber = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableSubscriber);
        addDisposable(subscriber);
        return subscriber;
    }

    /**
     * Value sent with AnalyticsEvents.sendScreenView on every onResume, so it is logged again each
     * time the screen returns to the foreground.
     */
    protected abstract int getScreenId();

    private void logAnalytics() {
        AnalyticsEvents.sendScreenView(getScreenId());
    }

    /**
     * The cast requires the host to be an AppCompatActivity; getActivity gives null when the
     * fragment is not attached.
     */
    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onBackPressed() {
        getAppCompatActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        disposeAll();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        logAnalytics();
        // getView is null when no view was created; when one exists, the topBannerContainer view
        // is cast to RelativeLayout before being handed to BannerManager.
        if (getView() != null) {
            BannerManager.mountBanner((RelativeLayout) getView().findViewById(R.id.topBannerContainer));
        }
    }
}
