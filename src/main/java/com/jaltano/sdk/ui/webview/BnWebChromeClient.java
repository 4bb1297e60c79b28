/*
 * Forwards WebView progress, console output and file-chooser requests to listeners set from
 * outside. Progress above 60 is reported as a real finish, console messages go to the log with
 * their level and source position, and each file-choice request passes an accept type and the
 * WebView's callback to FileChooseListener.
 */
package com.jaltano.sdk.ui.webview;

import android.net.Uri;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.sdk.statistics.BnLog;

public class BnWebChromeClient extends WebChromeClient {
    private BnOnProgressListener bnOnProgressListener;
    private FileChooseListener bnWebFileChoseListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Fires on each progress update above 60, not just once: a load reporting 70, 90 and 100
        // calls onPageRealFinish three times.
        if (newProgress >60){//当页面加载超过60%
            if (bnOnProgressListener!=null){
                bnOnProgressListener.onPageRealFinish(view);
            }
        }
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        BnLog.d("WebView-Log", "["+ consoleMessage.messageLevel() +"] " +consoleMessage.message()+"("+consoleMessage.sourceId()+":"+consoleMessage.lineNumber()+")");
        return super.onConsoleMessage(consoleMessage);
    }

    public void openFileChooser(ValueCallback valueCallback, String str) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile("*/*", valueCallback);
        }

    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile("*/*", valueCallback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        String acceptTypes = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
                acceptTypes = fileChooserParams.getAcceptTypes()[0];
            } else {
                acceptTypes = "*/*";
            }
        }
        if (bnWebFileChoseListener != null) {
            bnWebFileChoseListener.getFile(acceptTypes, valueCallback);
        }
        // Returns true whether or not a listener is set.
        return true;
    }

    public void setBnWebFileChoseListener(FileChooseListener fileChooseListener){
        this.bnWebFileChoseListener = fileChooseListener;
    }

}
