/*
 * Builds the float window's user panel, a title bar with back and close buttons above a content
 * frame. It navigates by string tag between four pages held as child fragments of a parent
 * fragment. It implements FragmentIntent, so the pages themselves call showFragment, back and
 * onBackResult. The list fragmentStack mirrors the child FragmentManager's back stack:
 * showFragment pushes a tag and a back-stack entry, and back pops both but never removes the first
 * entry, the my-zone page added during construction. The title and the back button follow the
 * current tag, and logout and close requests go to an optional OnActionListener.
 */
package com.jaltano.bn.bnfloat.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bn.bnfloat.ui.ChangePasswordFragment;
import com.jaltano.bn.bnfloat.ui.FloatMyzoneFragment;
import com.jaltano.bn.ui.BindPhoneFragment;
import com.jaltano.bn.ui.VerifyNameFragment;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.FragmentIntent;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示悬浮窗界面的fragment默认加载器
 *
 */
public final class FloatUserDefaultLayout implements FragmentIntent {

    /**
     * The literal cases in the switches of showFragment and updateTitle must equal these values
     * exactly, including the leading space in myZoneTag.
     */
    private static String forgetPasswordTag = "forget_password";// 忘记密码界面
    private static String bindingPhoneTag = "binding_phone";// 绑定手机界面
    private static String verifiNameTag = "verifi_name";// 实名认证界面
    private static String myZoneTag = " my_zone";// 我的账号界面

    private View rootView;
    public interface OnActionListener {
        /**
         * 退出登录
         */
        void loginOut(String msg);

        /**
         * 关闭窗口
         */
        void close();
    }
    /**
     * May be null, and every use checks it first.
     */
    OnActionListener actionListener;

    private Context context;
    private Fragment parentFragment;
    private FloatMyzoneFragment myZoneFragment;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Tags in the order shown. The last element matches currentFragmentName after showFragment and
     * back.
     */
    private List<String> fragmentStack = new ArrayList<>();
    private String currentFragmentName;

    public FloatUserDefaultLayout(Context context, Fragment fragment) {
        this.parentFragment = fragment;
        this.context = context;
        // Building the views already commits a fragment transaction, so parentFragment must be
        // able to provide its child fragment manager at this point.
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.fragmentFloatUser), null);
        backButton = (ImageView) rootView.findViewById(UIManager.getID(context, BnR.Id.ivBack));
        titleView = (TextView) rootView.findViewById(UIManager.getID(context, BnR.Id.tvYhTitle));
        closeButton = (ImageView) rootView.findViewById(UIManager.getID(context, BnR.Id.ivClose));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.close();
                }
            }
        });

        // This first entry is the root that back refuses to pop.
        showFragment(myZoneTag);
    }

    public final View getView() {
        return rootView;
    }

    /**
     * 显示
     * @param fragmentName
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void showFragment(String fragmentName) {
        BnLog.d("FloatUserDefaultLayout", "into fragment: " + fragmentName);
        // 根据传递过来的fragmentName进行fragment跳转，setTitle()
        updateTitle(fragmentName);
        Fragment fragment = null;
        // A name that matches no case leaves fragment null.
        switch (fragmentName) {
            case "forget_password": // 忘记密码界面
                fragment = createForgetPasswordFragment();
                break;
            case "binding_phone": // 绑定手机界面
                fragment = createBindPhoneFragment();
                break;
            case "verifi_name": // 实名认证界面
                fragment = createVerifyNameFragment();
                break;
            case " my_zone": // 我的账号界面
                fragment = getMyZoneFragment();
                break;
        }
        FragmentTransaction transaction = parentFragment.getChildFragmentManager().beginTransaction();
        int backCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
        // If the first commit throws, a fresh transaction is built, because the used one cannot be
        // committed again, and it is committed allowing state loss. The very first page is
        // committed with no fallback.
        if (backCount > 0) {
            try {
                transaction.replace(UIManager.getID(context, BnR.Id.flUserContent), fragment, fragmentName)
                        .addToBackStack(null).commit();
            } catch (Throwable e) {
                BnLog.catchLog("FloatUserDefaultLayout", "commit fargment form DialogFragment error", e);
                parentFragment.getChildFragmentManager().beginTransaction().replace(UIManager.getID(context, BnR.Id.flUserContent), fragment, fragmentName)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        } else {
            transaction.replace(UIManager.getID(context, BnR.Id.flUserContent), fragment, fragmentName)
                    .addToBackStack(null).commit();
        }
        // Recorded right after the commit call, which does not wait for the transaction to run.
        currentFragmentName = fragmentName;
        fragmentStack.add(fragmentName);
    }

    /**
     * 返回
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void back() {
        // 隐藏软键盘
        try {
            // Hides the soft keyboard from this panel's window before any navigation, and logs and
            // ignores any failure.
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        // With one entry or fewer there is nothing to pop, so the root page stays.
        if (fragmentStack == null || fragmentStack.size() <= 1 ) {
            return;
        }
        // popBackStack runs asynchronously, while the list is updated at once. Example: ["
        // my_zone", "binding_phone"] becomes [" my_zone"], the title becomes 个人中心 and the back
        // button is hidden.
        this.parentFragment.getChildFragmentManager().popBackStack();
        fragmentStack.remove(fragmentStack.size() - 1);
        currentFragmentName = fragmentStack.get(fragmentStack.size() - 1);
        BnLog.d("FloatUserDefaultLayout", "back fragment: " + currentFragmentName);
        updateTitle(currentFragmentName);
        onFragmentReturned(currentFragmentName); // 回到该fragment后的特殊处理
    }

    /**
     * 获取我的账号界面
     * @return
     */
    private Fragment getMyZoneFragment() {
        // Created once and reused, so returning to my zone shows the same instance and its
        // listeners are set only once.
        if (myZoneFragment == null) {
            myZoneFragment = FloatMyzoneFragment.newInstance();
            myZoneFragment.setNavigator(this); // 自定义导航实现
            myZoneFragment.setActionListener(new FloatMyzoneFragment.OnActionListener() {
                @Override
                public void loginOut(String msg) {
                    if (actionListener != null) {
                        actionListener.loginOut(msg);
                    }
                }

                @Override
                public void close() {
                    if (actionListener != null) {
                        actionListener.close();
                    }
                }
            });
        }
        return myZoneFragment;
    }

    /**
     * 创建忘记密码界面
     * @return
     */
    private Fragment createForgetPasswordFragment() {
        // The other pages are created new on each visit.
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance();
        changePasswordFragment.setFragmentIntent(this); // 自定义导航实现
        return changePasswordFragment;
    }

    /**
     * 创建绑定手机界面
     * @return
     */
    private Fragment createBindPhoneFragment() {
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        bindPhoneFragment.setFragmentIntent(this); // 自定义导航实现
        return bindPhoneFragment;
    }

    /**
     * 创建实名认证界面
     * @return
     */
    private Fragment createVerifyNameFragment() {
        VerifyNameFragment verifyNameFragment = VerifyNameFragment.newInstance();
        verifyNameFragment.setBackIntent(this); // 自定义导航实现
        verifyNameFragment.setMode(0);
        return verifyNameFragment;
    }

    /**
     * 根据fragmentName更新标题
     *
     * @param fragmentName
     */
    private void updateTitle(String fragmentName) {
        switch (fragmentName) {
            case "forget_password":
                titleView.setText("修改密码");
                backButton.setVisibility(View.VISIBLE);
                break;
            case "binding_phone":
                // The title is chosen from the account's phone number at the moment this runs: a
                // non-empty tel_num gives the unbind title, and a missing account or empty number
                // gives the bind title.
                if (BnSdkData.getInstance().getAccountInfo() != null && !TextUtils.isEmpty(BnSdkData.getInstance().getAccountInfo().tel_num)) {
                    titleView.setText("解绑手机");
                } else {
                    titleView.setText("绑定手机");
                }
                backButton.setVisibility(View.VISIBLE);
                break;
            case "verifi_name":
                titleView.setText("实名认证");
                backButton.setVisibility(View.VISIBLE);
                break;
            case " my_zone":
                titleView.setText("个人中心");
                backButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 回退到该fragment后的特殊处理
     * @param name
     */
    private void onFragmentReturned(String name) {
        // Only the my-zone page needs handling when it is returned to: it refreshes its UI.
        if (name.equals(myZoneTag)) {
            if (myZoneFragment != null) {
                myZoneFragment.refreshUi();
            }
        }
    }

    /**=========================================================自定义导航==========================================================*/
    /**
     * 回退
     * @param statusCode 返回结果码
     * @param data 返回数据
     */
    @Override
    public final void onBackResult(int statusCode, Bundle data) {
        // Navigation happens first, then statusCode 1 triggers a logout with the password-changed
        // message. Other codes only go back.
        back();

        // 如果是修改密码回退回来，则执行退出登录操作
        if (statusCode == 1) {
            if (actionListener != null) {
                actionListener.loginOut("修改密码成功");
            }
        }
    }

    /**
     * 获取当前的fragment名称
     * @return
     */
    private String getCurrentFragmentName() {
        return currentFragmentName;
    }

    /**
     * 处理back按钮的点击事件
     */
    public final boolean handleBackPressed() {
        // Returns true when it went back from one of the three sub-pages. It returns false on my
        // zone, so the caller handles the key. currentFragmentName is never null after
        // construction.
        String currentFragmentName = getCurrentFragmentName();
        if (currentFragmentName.equals(forgetPasswordTag)||
                currentFragmentName.equals(bindingPhoneTag) ||
                currentFragmentName.equals(verifiNameTag)) {
            back();
            return true;
        }
        return false;
    }

    public final void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }
}
