/*
 * Shows the user profile panel and routes its menu taps. updateUserInfo reads the record from the
 * UserSession singleton and switches between a login prompt and the profile row with level icon,
 * UID and account text. It also sets a loggedIn flag that several menu actions use as a gate.
 * onClick opens the chosen screen or logs out and redirects to login. A "loginSuccess" event
 * redraws the panel.
 */
package com.alrolio.tftc.tftc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.newadd.activity.AccountsReceivableActivity;
import com.alrolio.tftc.newadd.activity.CoinlistActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.user.setting.AboutusActivity;
import com.alrolio.tftc.user.setting.UserRecommendActivity;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.gyf.immersionbar.ImmersionBar;

public class UserFragment extends BaseFragment {

    /**
     * These views are filled in from the fragment's view by its binding class, and are usable only
     * between bind and unbind.
     */
    @BindView(R.id.rl_title)
    RelativeLayout rl_title;

    @BindView(R.id.iv_mine_integral)
    ImageView iv_mine_integral;

    @BindView(R.id.ll_user_info)
    LinearLayout ll_user_info;

    @BindView(R.id.text_acconut)
    TextView text_acconut;

    @BindView(R.id.text_uid)
    TextView text_uid;

    @BindView(R.id.img_vip_icon)
    ImageView img_vip_icon;

    @BindView(R.id.please_login)
    TextView please_login;

    @BindView(R.id.user_lay_exitlogin)
    TextView user_lay_exitlogin;

    /**
     * Last record read from the session; only updateUserInfo refreshes it.
     */
    private AccountRecord userInfo;
    /**
     * Cached login state set by updateUserInfo; the coin address, account and invite actions test
     * this flag, so they follow the panel as last drawn rather than the live session.
     */
    private boolean loggedIn = false;

    /**
     * A missing or unchecked record shows only the login prompt and clears loggedIn; otherwise the
     * profile row and logout entry appear and loggedIn becomes true.
     */
    private void updateUserInfo() {
        userInfo = UserSession.getInstance().getRecord();
        if(userInfo == null || !UserSession.getInstance().getRecord().isChecked()){
            please_login.setVisibility(View.VISIBLE);
            ll_user_info.setVisibility(View.GONE);
            user_lay_exitlogin.setVisibility(View.GONE);
            loggedIn = false;
        } else {
            // Level icon: a count of 1 to 6 picks the matching icon, and any other value, such as
            // 0 or 7, keeps the unranked icon.
            int level_icon_id = R.mipmap.vip_icon_un;
            switch (userInfo.getCount()) {
                case 1: 
                    level_icon_id = R.mipmap.vip_icon1;
                    break;
                case 2:
                    level_icon_id = R.mipmap.vip_icon2;
                    break;
                case 3:
                    level_icon_id = R.mipmap.vip_icon3;
                    break;
                case 4:
                    level_icon_id = R.mipmap.vip_icon4;
                    break;
                case 5:
                    level_icon_id = R.mipmap.vip_icon5;
                    break;
                case 6:
                    level_icon_id = R.mipmap.vip_icon6;
                    break;
            }
            img_vip_icon.setImageResource(level_icon_id);
            // Builds the UID line as the localized label followed by the code in decimal; with a
            // label of "UID:" and a code of 1024 the text reads UID:1024.
            text_uid.setText(String.format("%s%s", getResources().getText(R.string.uid), String.format("%d", userInfo.getCode())));
            text_acconut.setText(userInfo.getRemark());
            please_login.setVisibility(View.GONE);
            ll_user_info.setVisibility(View.VISIBLE);
            user_lay_exitlogin.setVisibility(View.VISIBLE);
            loggedIn = true;
        }
    }

    /**
     * Fits the title bar under the status bar, then draws the panel from the current session.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        ImmersionBar.setTitleBar(this, rl_title);
        updateUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }

    /**
     * One handler serves nine ids; gated destinations open with a right slide when allowed, and
     * otherwise the user is logged out and redirected.
     */
    @OnClick({R.id.iv_mine_integral, R.id.tv_invite, R.id.tv_coin_address,
            R.id.tv_account, R.id.tv_safe, R.id.tv_about, R.id.tv_integral, R.id.user_lay_exitlogin, R.id.please_login})
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_coin_address:
                if (loggedIn) {
                    intent = new Intent(context, CoinlistActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            case R.id.tv_account:
                if (loggedIn) {
                    intent = new Intent(context, AccountsReceivableActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            case R.id.tv_safe:
                // The safety, level icon and integral entries check the session record at tap time
                // instead of the cached flag.
                if (UserSession.getInstance().getRecord().isChecked()) {
                    intent = new Intent(context, NewUserSafeActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            case R.id.tv_invite:
                if (loggedIn) {
                    intent = new Intent(context, UserRecommendActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            case R.id.tv_about:
                intent = new Intent(context, AboutusActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                break;
            case R.id.iv_mine_integral:
                if (UserSession.getInstance().getRecord().isChecked()) {
                    intent = new Intent(context, LevelActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            // Opens the same screen as the level icon, but without the slide transition.
            case R.id.tv_integral:
                if (UserSession.getInstance().getRecord().isChecked()) {
                    intent = new Intent(context, LevelActivity.class);
                    startActivity(intent);
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            // Logout order: drop the stored user data entry, clear preferences, redirect, then
            // redraw the panel from whatever the session now holds.
            case R.id.user_lay_exitlogin:
                BaseApplication.appManager.remove("abs_user_data");
                PrefsUtil.clearAll(context);
                LoginRedirect.logoutAndRedirect(context);
                updateUserInfo();
                break;
            case R.id.please_login:
                // Resets the session before opening login; with CLEAR_TOP and SINGLE_TOP, an
                // existing LoginActivity in the task is brought forward and receives the intent,
                // and the activities above it are finished, instead of a second copy starting.
                UserSession.getInstance().reset();
                intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }

    }

    /**
     * Lets the base class handle the event first, then redraws the panel only for the loginSuccess
     * message; other messages leave it unchanged.
     */
    @Override
    public void onEvent(EventMessage eventMessage) {
        super.onEvent(eventMessage);

        if(eventMessage.getMessage().equals("loginSuccess")){
            updateUserInfo();
        }
    }
}
