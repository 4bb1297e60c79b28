/*
 * Shows a two-tab username screen whose login and register pages sit in a view pager. Each page is
 * an AccountInputFragment that reports back to this fragment through sure(), which checks the
 * input and passes it to the LoginControlle. The same controller handles the forgot-password and
 * main-login buttons, as well as closing. setLoginController must be called before init runs,
 * because init hands the current controller to the child pages and the click listeners read it.
 */
package com.jaltano.bn.login.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnViewPagerVsAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.BnUsernameLogin;
import com.jaltano.sdk.ui.widget.BnTitleLayout;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

public final class UsernameLoginFragment extends BaseFragment implements BnLoginBaseFragment, BnUsernameLogin {

	/**
	 * View fields are filled by initViews, so bindClickListeners and setupTitleLayout must run
	 * after it.
	 */
	private ImageView mainLoginButton;
	private ImageView closeButton;
	BnTitleLayout titleLayout;
	private CheckBox agreeCheckBox;
	private TextView agreementTextView;
	private TextView forgotPasswordTextView;

	/**
	 * Index of the last page the pager reported as selected; onPageScrolled uses it to tell the
	 * swipe direction.
	 */
	int currentPage;
	BnViewPagerVsAdapter pagerAdapter;
	LoginControlle loginController;

	/**
	 * Shared by the title tabs and the pager, in the same order as pageTags, so index 0 is login
	 * and index 1 is register.
	 */
	private String[] tabTitles = {"账号登录", "账号注册"};
	// 页面fragment的标记
	private String[] pageTags = {"login", "register"};
	// 页面fragment集合
	private List<BaseFragment> pageFragments = new ArrayList<BaseFragment>();

    /**
     * Attaches an empty argument bundle; the controller is supplied separately through
     * setLoginController.
     */
    public static UsernameLoginFragment newInstance() {
        Bundle args = new Bundle();
        UsernameLoginFragment fragment = new UsernameLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getLayoutId dereferences pagerAdapter, so the adapter is created before delegating to
		// the base class.
		pagerAdapter = new BnViewPagerVsAdapter();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return pagerAdapter.getLayoutId(getActivity());
	}

	@Override
	protected void init() {
		// Order matters: views are looked up first, then listeners and tabs are bound to them, and
		// the pager is built last on the adapter initialised in initViews.
		super.init();
		initViews();
		bindClickListeners();
		setupTitleLayout();
		setupPages();
	}

	// 初始化控件
	private void initViews() {
		// The adapter is initialised with the content view before initViewPager is called in
		// setupPages.
		pagerAdapter.init(getActivity(), mContentView);
		mainLoginButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.G));
		closeButton = (ImageView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.A));
		titleLayout = (BnTitleLayout) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.ac));
		agreeCheckBox = (CheckBox) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.af));
		agreementTextView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.ag));
		forgotPasswordTextView = (TextView) mContentView.findViewById(UIManager.getID(getActivity(), BnR.d.ah));

		// 默认选中用户协议
		agreeCheckBox.setChecked(true);
	}

	// 绑定点击事件
	private void bindClickListeners() {
		forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first argument matches getFragmentTag, identifying this screen as the source
				// of the switch.
				loginController.showFragment("username_login",
						"forgot_password",
						0);
			}
		});

		mainLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginController.showFragment("username_login",
						"main_login",
						1);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginController.close();
			}
		});

		// 显示用户协议
		agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginAgreementDialog dialog = LoginAgreementDialog.newInstance();
                if (!dialog.isAdded())
                    dialog.show(getChildFragmentManager(), "user_agreement_dialog");
            }
        });
	}

	// 设置选项卡并绑定切换事件
	private void setupTitleLayout() {
		titleLayout.create(tabTitles);
		titleLayout.setOnSeleteListener(new BnTitleLayout.OnSeleteListener() {

			@Override
			public void onSelete(int index) {
				// Tapping a tab moves the pager; pager movement then drives the underline through
				// onPageScrolled.
				pagerAdapter.setCurrentItem(index);
			}
		});
	}

	// 构建页面并绑定切换事件
	private void setupPages() {
		// 如果集合为空，将实例化fragment
		if (pageFragments == null || pageFragments.size() <= 0) {
			// Each page gets its tag in its arguments, and that tag comes back as the type in
			// sure(). The controller value is copied here, so a controller set after the first
			// init does not reach existing pages.
			for (int i = 0; i < pageTags.length; i++) {
				String tag = pageTags[i];
				Bundle bundle = new Bundle();
				bundle.putString("tag", tag);
				AccountInputFragment fragment = new AccountInputFragment();
				fragment.setArguments(bundle);
				fragment.setListener(this);
				fragment.setController(loginController);
				pageFragments.add(fragment);
			}
		}

		// pageFragments is only filled while empty, so a repeated init reuses the same page
		// instances.
		pagerAdapter.initViewPager(getChildFragmentManager(), pageFragments, tabTitles,
				new BnViewPagerVsAdapter.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						BnLog.d("UsernameLoginFragment", "select page: " + position);
						currentPage = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
											   int positionOffsetPixels) {
						// Moves the tab underline in step with the swipe. With a line width of 200
						// and currentPage 0 at position 0, an offset of 0.5 gives a left margin of
						// 100. With currentPage 1 at position 0, an offset of 0.25 gives 200 -
						// 0.75*200 = 50. When no branch matches, the margin keeps its previous
						// value.
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLine()
								.getLayoutParams();
						if (currentPage == 0 && position == 0) {// 1->2
							layoutParams.leftMargin = (int) (currentPage * titleLayout.getLineWidth()
									+ positionOffset * titleLayout.getLineWidth());
						} else if (currentPage == 1 && position == 0) {// 2->1
							layoutParams.leftMargin = (int) (currentPage * titleLayout.getLineWidth()
									- (1 - positionOffset) * titleLayout.getLineWidth());
						} else if (currentPage == 1 && position == 1) {// 2->3
							layoutParams.leftMargin = (int) (currentPage * titleLayout.getLineWidth()
									+ positionOffset * titleLayout.getLineWidth());
						} else if (currentPage == 2 && position == 1) {// 3->2
							layoutParams.leftMargin = (int) (currentPage * titleLayout.getLineWidth()
									- (1 - positionOffset) * titleLayout.getLineWidth());
						}
						titleLayout.getLine().setLayoutParams(layoutParams);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	// 子页面点击了确定
	@Override
	public void sure(String username, String password, String type) {
		BnLog.d("UsernameLoginFragment", "child page click sure,username:" + username +
				"   tag:" + type);
		// type is the page tag set in setupPages; any other value shows an error toast and nothing
		// is sent.
		switch (type) {
			case "register":
				registerWithUsername(username, password);
				break;
			case "login":
				loginWithUsername(username, password);
				break;
			default:
				ToastUtils.show("未知错误，请尝试重新进入游戏");
				break;
		}
	}

	// 登录
	private void loginWithUsername(String username, String password) {
		// 检查是否勾选"同意协议"
		if (!agreeCheckBox.isChecked()) {
			ToastUtils.show("请同意用户协议");
			return;
		}

		// 检查用户名是否为空
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show("请输入用户名");
			return;
		}

		// 检查密码是否为空
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show("请输入密码");
			return;
		}

		// Reached only when the agreement box is ticked and both fields are non-empty; the first
		// failing check shows its toast and stops.
		loginController.loginFromUsername(username, password);
	}

	// 注册
	private void registerWithUsername(String username, String password) {
		// 检查是否勾选"同意协议"
		if (!agreeCheckBox.isChecked()) {
			ToastUtils.show("请同意用户协议");
			return;
		}

		// 检查用户名是否为空
		if (TextUtils.isEmpty(username)) {
			ToastUtils.show("请输入用户名");
			return;
		}

		// 检查密码是否为空
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show("请输入密码");
			return;
		}

		// 检查密码格式是否正确
		if (!StringUtils.isRealPassword(password)) {
			ToastUtils.show("密码只能为6-14位数字、英文和下划线");
			return;
		}

		loginController.registerFromUsername(username, password);
	}

	@Override
	public boolean getInterceptKey(int keyCode, KeyEvent event) {
		// Returning false leaves key events unconsumed by this screen.
		return false;
	}

	public void setLoginController(LoginControlle controle) {
		this.loginController = controle;
	}

	@Override
	public Fragment getMyFragment() {
		return this;
	}

	@Override
	public String getFragmentTag() {
		// The same tag is passed as the source in the showFragment calls above.
		return "username_login";
	}

}
