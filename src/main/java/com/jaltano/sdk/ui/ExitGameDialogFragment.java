/*
 * Asks the player to confirm leaving the game, with an optional exit advertisement image. Before
 * showing, the caller uses loadExitAd() to copy the ad data and local image path from BnSdkData,
 * and setActionListener() to receive the exit. The ad image appears only when the ad status is
 * "1", it has an img value and a local picture path is set; otherwise a default text shows. The
 * exit button closes the dialog and calls the listener, the close button only closes, and tapping
 * the ad opens its URL in an external browser. AdvertSDK.openExitView is called with 0 when the
 * view is built and with 1 on either button.
 */
package com.jaltano.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.UIManager;

import java.io.File;

/**
 * 正常退出游戏的对话框
 */
public final class ExitGameDialogFragment extends BaseDialogFragment {

    private TextView defaultText;
    private Button exitGameButton;
    private Button closeButton;
    private ImageView adImage;
    /**
     * May be null, in which case the exit button does nothing.
     */
    onActionListener actionListener;
    /** 广告内容数据对象 */
    InitEntity.ExitAd exitAd;
    /**
     * Local file path of the ad picture, loaded into the image view through Uri.fromFile().
     */
    private String exitGamePicPath;

    /**
     * 构建对象
     *
     * @return 对象
     */
    public static ExitGameDialogFragment newInstance() {
        Bundle args = new Bundle();
        ExitGameDialogFragment fragment = new ExitGameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取布局id
     */
    @Override
    protected final int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentExitgame);
    }

    /**
     * view初始化方法
     */
    @Override
    protected final void init() {
        super.init();
        // Called with 0 once, when the view is first built, because init() runs only on first
        // inflation.
        AdvertSDK.getInstance().openExitView(getActivity(), 0);
        adImage = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivAdvertisement));
        defaultText = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvHintYh));
        exitGameButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLeft));
        closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnRight));

        // Example: status "1" with an img value but an empty exitGamePicPath still shows the
        // default text, since the picture is read only from the local file.
        if (exitAd == null || !"1".equals(exitAd.status) || StringUtils.isEmpty(exitAd.img)) {
            adImage.setVisibility(View.GONE);
            defaultText.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtils.isEmpty(exitGamePicPath)) {
                adImage.setVisibility(View.VISIBLE);
                defaultText.setVisibility(View.GONE);
                Uri uri = Uri.fromFile(new File(exitGamePicPath));
                adImage.setImageURI(uri);
            } else {
                adImage.setVisibility(View.GONE);
                defaultText.setVisibility(View.VISIBLE);
            }
        }
        exitGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSDK.getInstance().openExitView(getActivity(), 1);
                // Both buttons report 1 to AdvertSDK before acting.
                handleExitClick();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSDK.getInstance().openExitView(getActivity(), 1);
                onClose();
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdUrl();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        AdvertSDK.getInstance().openExitView(getActivity(), 0);
        adImage = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.ivAdvertisement));
        defaultText = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvHintYh));
        exitGameButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnLeft));
        closeButton = contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnRight));
    }

    /**
     * 更新广告展示
     */
    private void updateAdView() {
        if (exitAd == null || !"1".equals(exitAd.status) || StringUtils.isEmpty(exitAd.img)) {
            adImage.setVisibility(View.GONE);
            defaultText.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtils.isEmpty(exitGamePicPath)) {
                adImage.setVisibility(View.VISIBLE);
                defaultText.setVisibility(View.GONE);
                Uri uri = Uri.fromFile(new File(exitGamePicPath));
                adImage.setImageURI(uri);
            } else {
                adImage.setVisibility(View.GONE);
                defaultText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定按钮点击事件
     */
    private void bindClickListeners() {
        exitGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSDK.getInstance().openExitView(getActivity(), 1);
                handleExitClick();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertSDK.getInstance().openExitView(getActivity(), 1);
                onClose();
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdUrl();
            }
        });
    }

    /**
     * 处理退出游戏按钮点击
     */
    private void handleExitClick() {
        // With no listener the exit button neither closes nor exits. With one, the dialog closes
        // first and then exitGame() runs.
        if (actionListener != null) {
            onClose();
            actionListener.exitGame();
        }
    }

    /**
     * 打开广告链接
     */
    private void openAdUrl() {
        // Does nothing without ad data or a URL. A failure to start the browser activity is
        // logged.
        if (exitAd == null || StringUtils.isEmpty(exitAd.url)) {
            return;
        }
        // 通过外部浏览器打开
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(exitAd.url));
            startActivity(intent);
        } catch (Throwable e) {
            BnLog.catchLog("ExitGameDialogFragment", "into browser error", e);
        }
    }

    public interface onActionListener {
        void exitGame();
    }

    /**
     * 加载游戏退出广告数据
     * 游戏退出广告的图片
     */
    public final void loadExitAd() {
        // Takes a copy at call time, so it must run before the view is built for init() to see the
        // ad. Later changes in BnSdkData are not picked up.
        this.exitAd = BnSdkData.getInstance().getInitData().exit_ad;
        this.exitGamePicPath = BnSdkData.getInstance().getExitGamePicPath();
    }

    /**
     * 设置监听器
     *
     * @param actionListener 监听器
     */
    public final void setActionListener(onActionListener actionListener) {
        this.actionListener = actionListener;
    }

}
