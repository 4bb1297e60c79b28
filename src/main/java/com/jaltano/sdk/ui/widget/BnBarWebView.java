/*
 * Hosts a web page inside a frame built from two inflated layouts: a bar layout with a title row,
 * a content frame and a bottom frame, plus a separate placeholder for loading and failure. A
 * caller passes a WebView or a BnWebView to setAdapter, which puts it in the content frame and,
 * when the placeholder is enabled, stacks the placeholder above it. Progress callbacks are
 * attached only when a BnWebView has been supplied. Those callbacks drive loadState and switch the
 * placeholder between a spinner, an error message with a reload button, and hidden. Title-bar and
 * bottom-bar buttons act on the held WebView's history and reload, or forward close and reload
 * requests to the caller's OnAcitonListener.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

public class BnBarWebView {

    private Context context;
    private View barWebView;
    private RelativeLayout rlTitle;
    private FrameLayout flContent;
    private ImageView ivBack, ivClose, ivRefresh;
    private TextView tvTitle;
    private WebView mWebView;
    private BnWebView bnWebView;
    private OnAcitonListener onAcitonListener;
    /**
     * Read only inside setAdapter via addEmptyView, so setIsEmptyView has to be called before
     * setAdapter to have any effect.
     */
    private boolean isEmptyView = true;

    private FrameLayout flBottom;
    private BnWebBottomView bnWebBottomView;

    //加载的状态
    private int loadState = 0;
    //正在加载
    private final int state_loading = 1;
    //加载失败
    private final int state_error = 2;

    //空页面
    private View emptyView;
    //空页面提示
    private TextView tvEmptyHide, tvEmptyReload;
    private ImageView ivEmptyPic;
    private ProgressBar pbEmptyLoad;

    public BnBarWebView(Context context) {
        this.context = context;

        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        // Inflated without a parent; getContentView hands this root to the caller, who attaches
        // it.
        barWebView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.barWebview), null);
        rlTitle = barWebView.findViewById(UIManager.getID(context, BnR.Id.rlTitle));
        flContent = barWebView.findViewById(UIManager.getID(context, BnR.Id.yhFlContent));
        ivBack = barWebView.findViewById(UIManager.getID(context, BnR.Id.ivBack));
        ivClose = barWebView.findViewById(UIManager.getID(context, BnR.Id.ivClose));
        ivRefresh = barWebView.findViewById(UIManager.getID(context, BnR.Id.ivUpdate));
        tvTitle = barWebView.findViewById(UIManager.getID(context, BnR.Id.tvYhTitle));
        flBottom = barWebView.findViewById(UIManager.getID(context, BnR.Id.flBottom));

        // The placeholder is inflated on its own and only joins flContent in addEmptyView.
        emptyView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.webEmptyview), null);
        tvEmptyHide = emptyView.findViewById(UIManager.getID(context, BnR.Id.tvEmptyHide));
        tvEmptyReload = emptyView.findViewById(UIManager.getID(context, BnR.Id.tvEmptyReload));
        ivEmptyPic = emptyView.findViewById(UIManager.getID(context, BnR.Id.ivEmptyPic));
        pbEmptyLoad = emptyView.findViewById(UIManager.getID(context, BnR.Id.pbEmptyLoad));

        // The bottom bar is built and attached here but starts hidden; setBottomBarState is what
        // reveals it.
        bnWebBottomView = new BnWebBottomView();
        bnWebBottomView.initView(context, flBottom);
        bnWebBottomView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        flBottom.addView(bnWebBottomView.getContentView());
        flBottom.setVisibility(View.GONE);
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAcitonListener != null){
                    onAcitonListener.close();
                }
            }
        });

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setAdapter has run, mWebView is null and refresh, back and the bottom-bar
                // actions do nothing.
                if(mWebView != null){
                    mWebView.reload();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView != null){
                    mWebView.goBack();
                }
            }
        });

        tvEmptyReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder's reload button does not reload the WebView itself; it asks the
                // listener, so nothing happens if no listener is set.
                if(onAcitonListener != null){
                    onAcitonListener.reload();
                }
            }
        });

        // The bottom bar offers the same back, reload and close actions as the title row, plus
        // forward.
        bnWebBottomView.setOnActionListener(new BnWebBottomView.OnActionListener() {
            @Override
            public void onBack() {
                if(mWebView != null){
                    mWebView.goBack();
                }
            }

            @Override
            public void onForward() {
                if(mWebView != null){
                    mWebView.goForward();
                }
            }

            @Override
            public void onUpdate() {
                if(mWebView != null){
                    mWebView.reload();
                }
            }

            @Override
            public void onExit() {
                if(onAcitonListener != null){
                    onAcitonListener.close();
                }
            }
        });
    }

    public WebView getWebView(){
        return mWebView;
    }

    /**
     * This form leaves bnWebView as it was, so unless an earlier BnWebView call set it,
     * addWebLoadListener returns early and the placeholder is added but never shown.
     */
    public void setAdapter(WebView webView) {
        this.mWebView = webView;
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Clearing first drops any earlier WebView and placeholder, so repeated setAdapter calls
        // do not stack views.
        flContent.removeAllViews();
        flContent.addView(mWebView);

        addEmptyView();
    }

    public void setAdapter(BnWebView webView) {
        this.bnWebView = webView;

        // The view shown is the one BnWebView exposes; its progress callbacks are wired below.
        mWebView = bnWebView.getWebView();
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.removeAllViews();
        flContent.addView(mWebView);

        addEmptyView();
    }

    private void addEmptyView() {
        if (!isEmptyView) {
            return;
        }

        emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so in the FrameLayout it is drawn on top; it stays hidden until
        // a page starts loading.
        flContent.addView(emptyView);
        emptyView.setVisibility(View.GONE);

        addWebLoadListener();
    }

    private void addWebLoadListener() {
        if (bnWebView == null || mWebView == null) {
            return;
        }

        bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every new load resets any earlier error and shows the spinner over the page.
                loadState = state_loading;

                emptyView.setVisibility(View.VISIBLE);
                showEmptyLoad();
                // The old title is cleared while the new page loads; the null check only decides
                // whether the clearing happens.
                if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                    tvTitle.setText("");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An error stays sticky through this callback. Example: start (1), error (2),
                // finished keeps 2, so onPageRealFinish returns early and the error screen stays
                // up until the next onPageStarted.
                if (loadState != state_error) {
                    loadState = 0;
                }
            }

            @Override
            public void onPageRealFinish(WebView view) {
                // The placeholder is hidden and the page title copied into the bar only if no
                // error or timeout came after the last onPageStarted.
                if (loadState == state_error) {
                    return;
                }
                loadState = 0;
                emptyView.setVisibility(View.GONE);
                if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                    tvTitle.setText(bnWebView.getWebView().getTitle());
                }
            }

            @Override
            public void onPageError(WebView view) {
                // Errors and timeouts take the same path: state 2, placeholder visible with the
                // retry button.
                loadState = state_error;
                emptyView.setVisibility(View.VISIBLE);
                showEmptyError();
            }

            @Override
            public void onPageTimeOut() {
                loadState = state_error;
                emptyView.setVisibility(View.VISIBLE);
                showEmptyError();
            }
        });
    }

    /**
     * Public so callers can force the spinner form; it does not change visibility of the
     * placeholder itself.
     */
    public void showEmptyLoad() {
        tvEmptyHide.setText("网页正在加载中，请稍等");
        tvEmptyReload.setVisibility(View.GONE);
        ivEmptyPic.setVisibility(View.GONE);
        pbEmptyLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the picture and reload button and hides the spinner, the reverse of showEmptyLoad.
     */
    public void showEmptyError() {
        tvEmptyHide.setText("网页加载失败，请重试");
        tvEmptyReload.setVisibility(View.VISIBLE);
        ivEmptyPic.setVisibility(View.VISIBLE);
        pbEmptyLoad.setVisibility(View.GONE);
    }

    public View getContentView() {
        return barWebView;
    }

    public void setBarState(boolean isVisible) {
        if (rlTitle == null) {
            return;
        }
        rlTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBottomBarState(boolean isVisible) {
        if (flBottom == null) {
            return;
        }
        flBottom.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBackState(boolean isVisible) {
        if (ivBack == null) {
            return;
        }
        ivBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitleState(boolean isVisible) {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setUpdateState(boolean isVisible) {
        if (ivRefresh == null) {
            return;
        }
        ivRefresh.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setCloseState(boolean isVisible) {
        if (ivClose == null) {
            return;
        }
        ivClose.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setIsEmptyView(boolean isEmptyView){
        this.isEmptyView = isEmptyView;
    }

    /**
     * A manual title is replaced by the page's own title when a BnWebView load finishes without
     * error.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnAcitonListener(OnAcitonListener onAcitonListener) {
        this.onAcitonListener = onAcitonListener;
    }

    public interface OnAcitonListener {
        void close();

        void reload();
    }
}
