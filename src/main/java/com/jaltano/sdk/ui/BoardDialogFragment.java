/*
 * Shows an announcement (board) as HTML inside a BnWebView, in a dialog that back cannot close.
 * The caller must call setBoard() before the dialog is shown, because init() reads board once when
 * the view is first built; with board null no content loads and the close icon keeps its layout
 * visibility. When board_type is "1" the announcement is forced: the close icon is hidden, and a
 * close from the page ends the game through FinishApplicationManager before dismissing. HTTP
 * results from the page open a full-screen web dialog. On dismissal the web view is destroyed
 * before the listener from setDismissListener() is told.
 */
package com.jaltano.sdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.webview.BnFullscreenWebDialog;
import com.jaltano.sdk.ui.widget.BnWebView;
import com.jaltano.sdk.utils.FinishApplicationManager;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.UIManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 公告弹窗
 *
 */
public final class BoardDialogFragment extends BaseDialogFragment
        implements BnWebView.OnBnInterceptListener, BnWebView.OnHttpInterceptListener {
    /** 关闭按钮 */
    private ImageView closeImage;
    /** 网页布局view */
    private FrameLayout webContainer;
    /** 网页view */
    private BnWebView webView;
    /** board信息 */
    InitEntity.Board board;
    /**
     * Told after the web view has been destroyed in onDismiss(); it may stay null.
     */
    private InitDismissListener dismissListener;

    /**
     * 构建对象
     *
     * @return 对象
     */
    public static BoardDialogFragment newInstance() {
        // The argument bundle stays empty. Board data comes through setBoard() instead, so it is
        // not restored if the fragment is recreated.
        Bundle args = new Bundle();
        BoardDialogFragment fragment = new BoardDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取布局id
     * @return 布局id
     */
    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentBoard);
    }

    /**
     * 初始化控件，不用修改
     */
    @Override
    protected final void init() {
        super.init();
        closeImage = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        webContainer = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
        // The web view is created in code with the tag "board" and added to the flWeb container.
        // This fragment receives both its page-command and HTTP callbacks.
        webView = new BnWebView(getActivity(), "board");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        // board.msg is loaded as page content only when it is not empty; otherwise the web view
        // stays blank.
        if (board != null && !StringUtils.isEmpty(board.msg)) {
            webView.loadData(board.msg);
        }
        if (board != null) {
            // board_type "1" hides the close icon; any other value, including null, shows it.
            if ("1".equals(board.board_type)) {
                closeImage.setVisibility(View.GONE);
            } else {
                closeImage.setVisibility(View.VISIBLE);
            }
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For board_type "1" the game is ended with over(1) and killGame() before the
                // dialog closes; for any other type a click only closes.
                if (board != null && "1".equals(board.board_type)) {
                    FinishApplicationManager.getInstance().over(1);
                    FinishApplicationManager.getInstance().killGame(getActivity());
                }
                onClose();
            }
        });

        // The key listener is set on the dialog here, which already exists by the time
        // onCreateView() runs init().
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key-down stops the dialog's own back handling, so
                // back does not close the board. Every other key event goes on as normal.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * 公告接口数据
     *
     * @param board 公告数据
     */
    public final void setBoard(InitEntity.Board board) {
        // Must be called before the view is created, since init() reads it only once.
        this.board = board;
    }

    /**
     * 通过findViewById初始化控件，不用修改
     */
    private void bindViews() {
        closeImage = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivClose));
        webContainer = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.flWeb));
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        webView = new BnWebView(getActivity(), "board");
        webView.setFragment(this);
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        webContainer.addView(webView.getWebView());
        if (board != null && !StringUtils.isEmpty(board.msg)) {
            webView.loadData(board.msg);
        }
        if (board != null) {
            if ("1".equals(board.board_type)) {
                closeImage.setVisibility(View.GONE);
            } else {
                closeImage.setVisibility(View.VISIBLE);
            }
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (board != null && "1".equals(board.board_type)) {
                    FinishApplicationManager.getInstance().over(1);
                    FinishApplicationManager.getInstance().killGame(getActivity());
                }
                onClose();
            }
        });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     *  先销毁webview，再通知弹窗消失的监听器
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super.onDismiss() has popped the manager. The null checks cover a dismissal
        // that happens before init() built the web view.
        if (null != webView && null != webView.getWebView()) {
            webView.getWebView().destroy();
        }
        if (dismissListener != null) {
            dismissListener.dismiss();
        }
    }

    /**
     * 设置监听器
     *
     * @param dismissListener 本弹窗消失的监听器
     */
    public final void setDismissListener(InitDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * @param index 索引
     * @param tel   手机号
     */
    @Override
    public final void interceptBindTel(int index, String tel) {

    }

    /**
     *  修改密码成功后触发
     *
     * @param data 数据
     */
    @Override
    public final void interceptChgpwd(String data) {
    }

    @Override
    public final void interceptLogout() {

    }

    @Override
    public final void interceptRealName() {

    }

    /**
     * 打开微信小程序页面
     *
     * @param gamedata 游戏透传数据
     */
    @Override
    public final void interceptFromWxMini(String[] gamedata) {

    }

    /**
     * 打开页面
     *
     * @param dataNull 数据
     */
    @Override
    public final void interceptOpenView(String dataNull, String type, String url) {

    }

    /**
     * cgi http数据返回
     *
     * @param data 数据
     */
    @Override
    public final void interceptHttp(String data) {
        // Page HTTP data is shown in a new BnFullscreenWebDialog on the activity's fragment
        // manager. A null activity or a show failure is caught and logged, and the board stays
        // open.
        try {
            BnFullscreenWebDialog cs = BnFullscreenWebDialog.newInstance();
            cs.setData(data);
            cs.show(getActivity().getFragmentManager(), "fullscreen_web_dialog");
        } catch (Throwable e) {
            BnLog.catchLog("BoardDialogFragment", "into bnFullscreenWebDialog error", e);
        }
    }

    /**
     * 关闭弹窗，强制公告时结束游戏
     *
     * @param clozPage 关闭的页面类型
     */
    @Override
    public final void interceptClos(int clozPage) {
        // Same forced-board rule as the close icon: board_type "1" ends the game before closing,
        // and clozPage is not read.
        if (board != null && "1".equals(board.board_type)) {
            FinishApplicationManager.getInstance().over(1);
            FinishApplicationManager.getInstance().killGame(getActivity());
        }
        onClose();
    }

    /**
     * 跳转到第三方页面，内嵌webview 打开（不强制横竖屏）
     *
     * @param url    第三方地址
     * @param header header地址
     */
    @Override
    public final void interceptGo(String url, String header) {
        // A local BnWebView tagged "hide" loads the link. It is not placed in this dialog's
        // layout, and it is separate from the webView field destroyed in onDismiss().
        BnWebView webView = new BnWebView(getActivity(), "hide");
        webView.setOnBnInterceptListener(this);
        webView.setScrollShow(false);
        webView.setOnHttpInterceptListener(this);
        // With a header value, the header is URL-decoded as UTF-8 and sent as the Referer header,
        // and the url is decoded the same way. An empty url loads nothing in either branch, and
        // decode or load errors are logged.
        if (!StringUtils.isEmpty(header)) { // 带header地址要用此方法
            if (!StringUtils.isEmpty(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<>();
                    //将url的编码集转换为utf-8
                    extraHeaders.put("Referer", URLDecoder.decode(header,"UTF-8"));
                    webView.getWebView().loadUrl(URLDecoder.decode(url,"UTF-8"), extraHeaders);

                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            }
        } else { // 不带header地址用这个方法
            if (!StringUtils.isEmpty(url)) {
                try {
                    webView.getWebView().loadUrl(URLDecoder.decode(url,"UTF-8"));

                } catch (Throwable throwable) {
                    BnLog.catchLog(throwable);
                }
            }
        }
    }

}
