/*
 * Shows a dialog that downloads a file from a URL as soon as init runs, with a progress bar, a
 * pause/resume button and a close button. The package-private fields are shared state:
 * PauseToggleListener and CloseClickListener drive downloadTask, while DownloadProgressListener
 * and its Runnables write progressBar, progressText and totalSize and report through
 * resultCallback. setDownloadUrl must be called before init, since init starts the download at
 * once. onDismiss sets dismissed, after which later progress and failure callbacks stop.
 */
package com.jaltano.sdk.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.model.UpdateDownloader;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * 功能: 版本更新下载对话框<br>
 */
public final class DownloadDialog extends BaseDialogFragment {
    private String downloadUrl;
    UpdateDownloader downloadTask;//下载类
    ProgressBar progressBar;//下载进度
    TextView progressText;//进度文字提示
    Button toggleButton;//暂停/开始按钮
    private Button closeButton;//关闭按钮
    boolean paused;//是否被暂停
    long totalSize;//下载文件总大小
    /**
     * Cleared by PauseToggleListener after each handled tap and set back by clickResetter 500 ms
     * later, so taps in between are ignored.
     */
    boolean canClick = true;//点击按钮后延迟0.5s
    Runnable clickResetter = new Runnable() {
        @Override
        public void run() {
            canClick = true;
        }
    };
    /**
     * Optional; each result Runnable checks it for null before calling it.
     */
    DownloadResult resultCallback;

    public static DownloadDialog newInstance() {
        Bundle args = new Bundle();
        DownloadDialog fragment = new DownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentUpdateDownload);
    }

    @Override
    protected void init() {
        super.init();
        downloadTask = new UpdateDownloader(getActivity());
        // Reset on every init, because onDismiss sets it and the listener's callbacks drop their
        // updates while it is true.
        dismissed = false;
        progressBar = (ProgressBar) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.pbContent));
        progressText = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvProgress));
        toggleButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnStop));
        closeButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnClose));
        toggleButton.setOnClickListener(new PauseToggleListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));

        startDownload();
    }

    private void bindViews() {
        progressBar = (ProgressBar) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.pbContent));
        progressText = (TextView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.tvProgress));
        toggleButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnStop));
        closeButton = (Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.btnClose));
    }

    private void setListeners() {
        toggleButton.setOnClickListener(new PauseToggleListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * 设置下载地址
     */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    void startDownload() {
        // A null URL, as when setDownloadUrl was never called, shows a toast and closes the dialog
        // instead of starting a request.
        if (downloadUrl == null) {
            ToastUtils.show("更新链接获取失败，请稍后再重试");
            onClose();
        } else {
            // Each call gets a fresh DownloadProgressListener; resuming after a pause comes
            // through here again.
            downloadTask.download2(downloadUrl, new DownloadProgressListener(this));
        }
    }

    public void setResultCallback(DownloadResult resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.Anim.dimDialog);
    }

    boolean dismissed;
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set before cancel, so loading, fail and loadfail events that arrive afterwards are
        // dropped; complete is not checked against this flag.
        dismissed = true;
        downloadTask.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onClose();
    }
}
