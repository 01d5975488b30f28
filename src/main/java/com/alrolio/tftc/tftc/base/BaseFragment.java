/*
 * Gives fragments a common view setup, a loading dialog and an EventBus hook. Subclasses supply
 * getLayoutId() and initData, and initData runs in onViewCreated after the view has been inflated
 * and bound, so bound fields can be used there.
 */
package com.alrolio.tftc.tftc.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.newadd.model.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment base: inflates getLayoutId() into rootView, binds it with ButterKnife, and registers on
 * EventBus in onCreateView. It undoes both in onDestroyView().
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onCreateView and not cleared when the view is destroyed.
     */
    public View rootView;
    /**
     * Set in onAttach; both showLoading methods rely on it, so they throw NullPointerException if
     * called before the fragment is attached.
     */
    public Context context;
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        this.unbinder = ButterKnife.bind(this, rootView);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return this.rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs each time a view is created, so initData can run more than once for the same
        // fragment instance.
        initData(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract int getLayoutId();

    public abstract void initData(@Nullable Bundle savedInstanceState);


    public void showLoading(int msgID)
    {
        this.dismissLoading();
        // The message is resolved through the attached context, not the fragment's own
        // getResources.
        this.loadingDialog = new LoadingDialog(this.context, R.style.Transparent2, this.context.getResources().getString(msgID));
        this.loadingDialog.show();
    }

    public void showLoading(String msg)
    {
        this.dismissLoading();
        this.loadingDialog = new LoadingDialog(this.context, R.style.Transparent2, msg);
        this.loadingDialog.show();
    }

    public void dismissLoading()
    {
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration follows the view's lifetime, so events posted while the fragment has no
        // view are not delivered to it.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {

    }
}
