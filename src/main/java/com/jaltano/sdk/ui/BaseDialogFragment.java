/*
 * Base for the SDK's pop-up dialogs. It builds a BnDialog with a frameless style and makes the
 * window undimmed and transparent. It inflates the subclass content once, then calls init().
 * Subclasses give a layout through getLayoutId(), or return false from isGetLayoutId() and hand
 * back a ready view from setContentView(). show() pushes the fragment onto BnDialogFragmentManager
 * and onDismiss() pops it, so each successful show pairs with one dismissal; the manager can also
 * close it through onBnDialogDismiss(). onStart() marks the BnDialog with setRealy(true) and
 * applies window flags, and onStop() clears that mark.
 */
package com.jaltano.sdk.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnDialog;
import com.jaltano.sdk.utils.BnDialogFragmentManager;
import com.jaltano.sdk.utils.BnWebUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 *
 * 弹出弹窗的基类
 *
 */
public abstract class BaseDialogFragment extends DialogFragment implements BnDialogFragmentManager.BnDialogFragment {
    /** 界面 */
    protected View contentView;
    /** onCreateView 时传入的状态数据 */
    protected Bundle mSavedInstanceState;
    /**
     * view初始化方法
     *
     * @param savedInstanceState  数据对象
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the fragment is being recreated from saved state. Rather than
        // rebuild it, the dialog closes straight away, and the frameless style is set only on a
        // fresh creation.
        if (null != savedInstanceState) {
            BnLog.d("BaseDialogFragment", "onCreate and savedInstanceState is not null");
            onClose();
        } else {
            setStyle(STYLE_NO_FRAME, getStyleId());
        }
    }

    /**
     * 全面屏适配
     **/
    private void applyCompat(){
        // Below API 19 the dialog window flags are left unchanged.
        if (Build.VERSION.SDK_INT < 19)
            return;
        try{
            int flag = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            // Only the FLAG_FULLSCREEN bit is copied from the host activity's window, so the
            // dialog is fullscreen just when the activity is. If the activity window or its
            // attributes are null, 0 is used and the bit stays clear.
            flag = flag | ((getActivity().getWindow() !=null && getActivity().getWindow().getAttributes() !=null ?
                    getActivity().getWindow().getAttributes().flags:0) & WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The flags field is assigned rather than OR-ed, replacing the flags the dialog window
            // had before. Any exception, such as one from a null activity or dialog, is logged and
            // ignored.
            getDialog().getWindow().getAttributes().flags=flag;
        }catch (Throwable e){
            BnLog.catchLog(e);
        }
    }

    /**
     * 设置窗口，加载view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // A window feature must be requested before content is added to the window, which is why
        // it happens here before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 取消背景变暗并设置透明背景
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // contentView is kept across view recreation, so inflation and init() happen only the
        // first time and later calls return the same view.
        if (contentView == null) {
            //获取对应的layout文件
            if (isGetLayoutId()) {
                contentView = inflater.inflate(getLayoutId(), container, false);
            } else {
                // The default setContentView() returns null, so a subclass that makes
                // isGetLayoutId() return false must also override setContentView().
                contentView = setContentView();
            }
            //对界面进行初始化操作。
            init();
        }
        return contentView;
    }

    /**
     * 适配虚拟返回键
     */
    protected void adapterKey() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and up, the navigation bar is hidden in immersive mode through the dialog
            // window's own layout params.
            Window window = getDialog().getWindow();
            // 隐藏导航栏
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(params);
        }
    }

    /**
     * 创建 Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate(), so getStyleId() decides the look of the
        // BnDialog.
        return new BnDialog(getActivity(), getTheme());
    }

    /**
     *
     * 没有 dialog 时不以弹窗方式显示
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Just in case it wasn't set before.
        if (getDialog() == null) {
            // With no dialog, the fragment's view is shown as a normal view. This must be set
            // before super.onActivityCreated(), which would otherwise try to place the view into a
            // dialog.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化dialog，在onStart()中调用
     */
    protected void initDialog() {
        if (getDialog() != null) {
            // A touch outside the dialog never closes it; it closes through the subclass's own
            // controls or onClose().
            getDialog().setCanceledOnTouchOutside(false);
        }
        applyCompat();
    }

    /**
     * 获取style
     *
     * @return
     */
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.Anim.baseDialog);
    }

    /**
     * 通过FragmentManager展示dialogFragment
     * @param fm
     * @param tag
     * @param callback 展示失败时的回调
     */
    public void show(FragmentManager fm, String tag, @Nullable ShowErrorCallback callback) {
        // If super.show() throws, nothing is pushed to the manager, the optional callback is told,
        // and the exception is not rethrown.
        try {
            super.show(fm, tag);
            // The push happens only after a successful show, so it pairs with the pop in
            // onDismiss().
            BnDialogFragmentManager.getInstance().push(this);
        } catch (Throwable e) {
            BnLog.catchLog("BaseDialogFragment", "show dialogFragment error", e);
            if (null != callback) {
                callback.onError();
            }
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // The plain show() goes through the callback version, so every display is tracked by the
        // manager.
        show(fm, tag, null);
    }

    /**
     * 关闭弹窗
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onClose() {
        // With no activity, or one that is finishing, a normal dismiss() is tried and any error is
        // logged. Otherwise dismissAllowingStateLoss() is used, so the close still goes through
        // after the activity has saved its state.
        if (getActivity() == null || getActivity().isFinishing()) {
            BnLog.d("BaseDialogFragment", "onClose user dissmiss");
            try {
                dismiss();
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        } else  {
            BnLog.d("BaseDialogFragment", "onClose user dismissAllowingStateLoss");
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * 界面关闭时,将当前的对象从栈中推出
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // One pop per dismissal. Subclasses that override onDismiss() call super, so this pop
        // still runs for them.
        BnDialogFragmentManager.getInstance().pop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The BnDialog is marked with setRealy(true) for the started period, and onStop() resets
        // it to false before the fragment stops.
        if (getDialog() instanceof BnDialog) {
            ((BnDialog) getDialog()).setRealy(true);
        }
        // Window flags are applied after super.onStart(), which is where the dialog window is
        // shown.
        initDialog();
    }

    @Override
    public void onStop() {
        if (getDialog() instanceof BnDialog) {
            ((BnDialog) getDialog()).setRealy(false);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 获取布局id
     *
     * @return 布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected void init(){}

    /**
     * 是否通过 getLayoutId 获取布局id
     *
     * @return true使用 getLayoutId 方法获取布局,反之使用 setContentView 设置布局文件
     */
    protected boolean isGetLayoutId() {
        return true;
    }

    /**
     * 设置布局文件,需要返回的是已经 inflate 好view
     *
     * @return 已 inflate view
     */
    protected View setContentView() {
        return null;
    }

    /**
     * 由弹窗管理器要求关闭时调用
     */
    @Override
    public void onBnDialogDismiss() {
        // A close request from the dialog manager takes the same path as the user closing the
        // dialog.
        onClose();
    }

    @Override
    public String getBnDialogTag() {
        // The tag given to show() identifies this dialog to the manager.
        return getTag();
    }


    /**
     * 父ativity调用onActivityResult时，通过dialog传递给当前webview
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 52 are passed to BnWebUtils for file selection in the web
        // page; other results stop at super.
        if (requestCode == 52) {
            BnWebUtils.getInstance().seleteH5File(resultCode, data);
        }
    }

    /**
     *
     * 显示异常的回调
     *
     */
    public interface ShowErrorCallback {

        void onError();
    }
}
