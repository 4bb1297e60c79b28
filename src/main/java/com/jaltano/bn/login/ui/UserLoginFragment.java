/*
 * Shows a quick-login screen for accounts stored on the device: the first stored account is
 * preselected, and a dropdown list lets the user pick another or delete one. Listener classes in
 * this package read and write the package-private fields dropdownArrow, accountList,
 * dropdownState, selectedEntity and controller, so the list's visibility and the arrow icon change
 * in several places and must stay in line with dropdownState. The adapter calls back into selete
 * and close, logins are confirmed through the controller, and whenever no stored account remains
 * the controller is asked to switch to the main login fragment.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.adpter.UserLoginAdapter;
import com.jaltano.bn.login.adpter.UserLoginListViewHolder;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证登录
 */
public final class UserLoginFragment extends BaseFragment implements
    UserLoginListViewHolder.UserLoginVhClickListener, BnLoginBaseFragment {
    /**
     * 账号
     */
    private TextView accountText;
    /**
     * 灰色小箭头
     */
    ImageView dropdownArrow;
    /**
     * 用户的头像 账号或手机
     */
    private ImageView avatarImage;
    /**
     * 立即进入
     */
    private Button loginButton;
    /**
     * 新用户
     */
    private TextView registerText;
    /**
     * 切换账号的列表
     */
    ListView accountList;

    /**
     * Supplied through setController; while it is null, showMainLogin does nothing.
     */
    LoginControlle controller;
    private UserLoginAdapter adapter;
    SqlDataEntity selectedEntity;//当前选择的账号
    //下拉状态
    int dropdownState = 0;
    /**
     * Replaced by the database list in init; the adapter is built over it, and its first entry is
     * taken as the newest account.
     */
    private List<SqlDataEntity> accountEntities = new ArrayList<>();

    public UserLoginFragment() {
    }

    public static UserLoginFragment newInstance() {
        Bundle args = new Bundle();
        UserLoginFragment fragment = new UserLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.fragmentUserLogin);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no controller injected, the fragment shows an error toast and then tries to take
        // one from the saved state and close it; any failure there, including a null bundle, is
        // only logged.
        if (controller == null) {
            ToastUtils.show("登录错误");
            try {
                controller = (LoginControlle) savedInstanceState.get("controlle");
                controller.close();
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        } else {
            // When a controller was set beforehand, it is asked to prepare its user data.
            controller.initUserSqlEntity();
        }
    }

    @Override
    protected final void init() {
        super.init();

        // Returns before any view is bound when the database reports no stored accounts, so none
        // of the listeners below are attached in that case.
        if (UserInfoService.getCount() <= 0) {
            //没有本地账号存在，显示主页
            showMainLogin();
            return;
        }


        accountText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtUsername));
        dropdownArrow = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPull));
        avatarImage = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPhone));
        registerText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvOther));
        loginButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));
        accountList = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rvHistory));

        //获取本地账号
        accountEntities = UserInfoService.getUserList(-1);

        if (accountEntities.size() <= 0) {
            //没有本地账号存在，显示主页
            showMainLogin();
        } else {
            //默认使用最新的账号
            selectedEntity = accountEntities.get(0);
            if (selectedEntity == null) {
                //没有本地账号存在，显示主页
                showMainLogin();
            } else {
                BnLog.d("UserLoginFragment", "get native newest username: " + selectedEntity.username);

                //设置默认账号及头像
                if ("1".equals(selectedEntity.type)) {
                    // Type "1" entries show the phone number with the phone icon; every other type
                    // shows the username with the user icon.
                    accountText.setText(selectedEntity.phone);
                    avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.phone));
                } else {
                    accountText.setText(selectedEntity.username);
                    avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.user));
                }

                // The adapter gets the list view as well as the data, and reports row picks and
                // removals back through selete and close.
                adapter = new UserLoginAdapter(getActivity(), accountEntities, accountList);
                adapter.setClickListener(this);
                accountList.setAdapter(adapter);
                refreshListHeight();
            }
        }

        // The arrow and the account text get separate listeners with the same toggle behaviour, so
        // tapping either one opens or closes the list.
        dropdownArrow.setOnClickListener(new DropdownToggleListener(this));
        accountText.setOnClickListener(new AccountToggleListener(this));
        registerText.setOnClickListener(new RegisterClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
    }


    private void bindViews() {
        accountText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.edtUsername));
        dropdownArrow = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPull));
        avatarImage = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivPhone));
        registerText = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvOther));
        loginButton = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLogin));
        accountList = mContentView.findViewById(UIManager.getID(getActivity(), BnR.Id.rvHistory));
    }

    private void bindClickListeners() {
        dropdownArrow.setOnClickListener(new DropdownToggleListener(this));
        accountText.setOnClickListener(new AccountToggleListener(this));
        registerText.setOnClickListener(new RegisterClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    /**
     * Repeats init's account loading: it returns after showMainLogin when the list is empty or its
     * first entry is null, and otherwise preselects that entry and fills the list.
     */
    private void loadAccounts() {
        accountEntities = UserInfoService.getUserList(-1);
        if (accountEntities.size() <= 0) {
            showMainLogin();
            return;
        }

        selectedEntity = accountEntities.get(0);
        if (selectedEntity == null) {
            showMainLogin();
            return;
        }

        BnLog.d("UserLoginFragment", "get native newest username: " + selectedEntity.username);

        if ("1".equals(selectedEntity.type)) {
            accountText.setText(selectedEntity.phone);
            avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.phone));
        } else {
            accountText.setText(selectedEntity.username);
            avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.user));
        }

        adapter = new UserLoginAdapter(getActivity(), accountEntities, accountList);
        adapter.setClickListener(this);
        accountList.setAdapter(adapter);
        refreshListHeight();
    }

    /**
     * Makes the same choice as LoginClickListener: save the selected account through the
     * controller, or log and fall back to the main login.
     */
    private void submitLogin() {
        if (selectedEntity != null) {
            controller.saveLogin(selectedEntity);
        } else {
            BnLog.w("UserLoginFragment", "mSqlDataEntity = null , can not save login ");
            showMainLogin();
        }
    }

    @Override
    public final void selete(int position) {
        BnLog.d("UserLoginFragment", "selete username form spinner：" + position);
        if (adapter == null || adapter.getCount() <= position) {
            return;
        }
        //谁下拉选择对应的账号 变成选择的账号
        if ("1".equals(adapter.getDatas().get(position).type)) {
            accountText.setText(adapter.getDatas().get(position).phone);
            avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.phone));
        } else {
            accountText.setText(adapter.getDatas().get(position).username);
            avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.user));
        }
        //变成没点击收起
        dropdownArrow.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.arrowDown));
        accountList.setVisibility(View.GONE);
        dropdownState = 0;

        //设置账号
        selectedEntity = adapter.getDatas().get(position);
    }

    @Override
    public final void close(int position) {
        BnLog.d("UserLoginFragment", "delete username form spinner：" + position);
        boolean needChangeShow = false;
        if (adapter == null || adapter.getDatas().size() <= position) {
            return;
        }
        SqlDataEntity item = adapter.getDatas().get(position);
        // Records whether the deleted row is the current selection, the same row or the same
        // username, so the shown account can be replaced after removal.
        if (item != null && (item == selectedEntity || !StringUtils.isEmpty(item.username) && selectedEntity != null
            && !StringUtils.isEmpty(selectedEntity.username)
            && selectedEntity.username.equals(item.username))) {
            needChangeShow = true;
        }
        //删除数据库中对应的账号
        if ("0".equals(item.type)) {
            // Type "0" rows are deleted by username with kind 0 and type "1" rows by phone with
            // kind 1. Rows of other types fall back to whichever of username or phone is
            // non-empty, username first, and are only logged when both are empty.
            UserInfoService.delete(adapter.getDatas().get(position).username, 0);
        } else if ("1".equals(item.type)) {
            UserInfoService.delete(adapter.getDatas().get(position).phone, 1);
        } else {
            BnLog.d("UserLoginFragment", "close item is no username or phone,the type is " + item.type);
            if (!StringUtils.isEmpty(item.username)) {
                UserInfoService.delete(adapter.getDatas().get(position).username, 0);
            } else if (!StringUtils.isEmpty(item.phone)) {
                UserInfoService.delete(adapter.getDatas().get(position).phone, 1);
            } else {
                BnLog.d("UserLoginFragment", "close item is no username or phone,and can not find username and phone ");
            }
        }
        //adapter中删除对应的账号
        adapter.removeItem(position);
        //重新计算列表高度
        refreshListHeight();

        // The check runs after removal, so deleting the last remaining row leaves this screen.
        if (adapter.getDatas().size() <= 0) {
            //如果没有本地账号存在，显示主页
            showMainLogin();
            return;
        }
        //设置选择账号为第一个账号
        if (needChangeShow) {
            // Example: rows A, B, C with B selected; closing B leaves A, C and makes A selected
            // and shown. Closing an unselected row keeps the current selection.
            selectedEntity = adapter.getDatas().get(0);
            if ("1".equals(selectedEntity.type)) {
                //设置账号及头像
                accountText.setText(selectedEntity.phone);
                avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.phone));
            } else {
                accountText.setText(selectedEntity.username);
                avatarImage.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.user));
            }
        }
    }

    /**
     * Builds every row through the adapter, measures it with spec 0 (unspecified), adds the
     * dividers between rows, and caps the total at 100 dp so that longer lists scroll.
     */
    private void refreshListHeight() {
        try {
            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            int j = 0;
            for (j = 0; j < adapter.getCount(); j++) {
                View listItem = adapter.getView(j, null, accountList);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = accountList.getLayoutParams();
            //当高度超过100 滑动
            totalHeight = totalHeight + (accountList.getDividerHeight() * (accountList.getCount() - 1));
            params.height = totalHeight > DisplayUtils.dp2px(getActivity(), 100) ? DisplayUtils.dp2px(getActivity(), 100) : totalHeight;
            accountList.setLayoutParams(params);
            accountList.setAdapter(adapter);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Needs to run before onCreate, which otherwise treats the missing controller as a login
     * error.
     */
    public final void setController(LoginControlle loginControlle) {
        this.controller = loginControlle;
    }

    /**
     * 显示主页
     */
    final void showMainLogin() {
        if (controller != null) {
            // Asks the controller to replace this fragment, identified by its tag, with the
            // fragment tagged "main_login".
            controller.showFragment(getFragmentTag(), "main_login", 0);
        }
    }

    @Override
    public final boolean getInterceptKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //下拉账号列表
            if (dropdownState == 1) {
                dropdownArrow.setImageResource(UIManager.getDrawable(getActivity(), BnR.Drawable.arrowDown));
                accountList.setVisibility(View.GONE);
                dropdownState = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getFragmentTag() {
        // This tag identifies the screen to the controller when it switches to the main login.
        return "user_login";
    }

    @Override
    public final Fragment getMyFragment() {
        return this;
    }
}
