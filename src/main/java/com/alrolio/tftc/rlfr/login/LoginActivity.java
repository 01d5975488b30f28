/*
 * Hosts the login and register fragments as two tabs over a ViewPager. initData builds both pages
 * and links the TabLayout to the pager. onEvent reacts to event messages: "loginSuccess" returns a
 * result to the caller and closes the screen, while "toRegister" switches to the register page.
 */
package com.alrolio.tftc.rlfr.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.tftc.fragment.LoginFragment;
import com.alrolio.tftc.tftc.fragment.RegisterFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.vp_login)
    ViewPager vp_login;
    @BindView(R.id.iv_back)
    ImageView iv_back;

    /**
     * Page order matters: index 0 is login and index 1 is register, which onEvent relies on when
     * it jumps to page 1.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles, matched to fragments by index.
     */
    private ArrayList<String> titles = new ArrayList<>();

    @BindView(R.id.tab_login)
    TabLayout tab_login;

    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;

    @Override
    public void onEvent(EventMessage message) {
        super.onEvent(message);
        // Returns RESULT_OK with extra "result" = 1000 to the activity that started this one, then
        // closes.
        if (message.getMessage().equals("loginSuccess")) {
            Intent intent =new Intent();
            intent.putExtra("result", 1000);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        if (message.getMessage().equals("toRegister")) {
            // false switches pages without the scroll animation.
            vp_login.setCurrentItem(1, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_tftc;
    }

    @Override
    public void initData(Bundle bundle) {
        // Pads the ll_title bar so it sits below the immersive status bar.
        ImmersionBar.with(this)
                .titleBar(R.id.ll_title)
                .init();

        loginFragment = new LoginFragment();
        registerFragment = new RegisterFragment();
        fragments.add(loginFragment);
        fragments.add(registerFragment);
        titles.add(getResources().getString(R.string.login_login));
        titles.add(getResources().getString(R.string.login_register));
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(this.getSupportFragmentManager(), titles, fragments);
        vp_login.setAdapter(adapter);
        tab_login.setupWithViewPager(vp_login);
        // The tabs are also filled directly from the adapter after setupWithViewPager.
        tab_login.setTabsFromPagerAdapter(adapter);
    }

    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
