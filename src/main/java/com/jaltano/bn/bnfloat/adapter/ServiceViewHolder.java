/*
 * Renders one service-contact entry as a list row and performs that entry's contact action when
 * its button is tapped. `initView` looks up the row's widgets, and `setData` then fills them
 * through `bindInfo`, so `initView` must run first. The entry's `type` code picks the icon, the
 * button label and the click behaviour. On a click, `performAction` chooses by type: type "1"
 * opens the entry's link, type "3" copies `value` to the clipboard and launches an external app,
 * and type "2" dials `value` through `BnIntentUtils`.
 */
package com.jaltano.bn.bnfloat.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListViewHolder;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnIntentUtils;
import com.jaltano.sdk.utils.ToastUtils;
import com.jaltano.sdk.utils.UIManager;

public final class ServiceViewHolder extends BnListViewHolder {

  /**
   * These fields are set only by `initView` and stay null until then.
   */
  private ImageView iconView;
  private TextView nameView, descView, valueView;
  private Button actionButton;

  public ServiceViewHolder(Context context, int layoutResId, ViewGroup parentView) {
    super(context, layoutResId, parentView);
  }

  @Override
  public final void setData(Object o) {
    // The object must be a `ServiceInfo`; anything else throws `ClassCastException`.
    bindInfo((AccountInfoEntity.ServiceInfo) o);
  }

  @Override
  public final void initView() {
    iconView = (ImageView) itemView.findViewById(UIManager.getID(context, BnR.Id.ivHeader));
    nameView = (TextView) itemView.findViewById(UIManager.getID(context, BnR.Id.tvYhTitle));
    descView = (TextView) itemView.findViewById(UIManager.getID(context, BnR.Id.tvHintYh));
    valueView = (TextView) itemView.findViewById(UIManager.getID(context, BnR.Id.tvContact));
    actionButton = (Button) itemView.findViewById(UIManager.getID(context, BnR.Id.btnContact));
  }

  private void bindInfo(final AccountInfoEntity.ServiceInfo info) {
    // The name is parsed as HTML, so markup in it is shown as styled text. The adapter only keeps
    // entries with a non-empty name.
    nameView.setText(Html.fromHtml(info.name));
    // Both optional views are hidden first and shown only when their field has text. Without this,
    // binding the holder again could leave an earlier entry's text visible.
    descView.setVisibility(View.GONE);
    valueView.setVisibility(View.GONE);

    if (!TextUtils.isEmpty(info.desc)) {
      descView.setVisibility(View.VISIBLE);
      descView.setText(info.desc);
    }

    if (!TextUtils.isEmpty(info.value)) {
      valueView.setVisibility(View.VISIBLE);
      valueView.setText(info.value);
    }

    // Switching on a null `String` throws `NullPointerException`. Entries kept by the adapter
    // always have a non-empty type.
    switch (info.type) {
      // qq
      case "1":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("Q Q 交谈");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerQq));
        break;

      // 微信
      case "3":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("拷贝账号");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerWx));
        break;

      // 电话
      case "2":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("拨打电话");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerTel));
        break;

      // Unknown types hide the button, so the listener attached below cannot be triggered for
      // those rows.
      default:
        actionButton.setVisibility(View.GONE);
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerServiceIcon));
        break;
    }

    // The listener captures this particular `info`. Each bind replaces the previous listener, so a
    // click always acts on the entry bound most recently.
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performAction(info);
      }
    });
  }

  /**
   * Uses the same type-to-icon and type-to-button mapping as the switch in `bindInfo`, without
   * touching the text views.
   */
  private void bindType(String type) {
    switch (type) {
      // qq
      case "1":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("Q Q 交谈");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerQq));
        break;

      // 微信
      case "3":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("拷贝账号");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerWx));
        break;

      // 电话
      case "2":
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("拨打电话");
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerTel));
        break;

      default:
        actionButton.setVisibility(View.GONE);
        iconView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.customerServiceIcon));
        break;
    }
  }

  /**
   * Routes the click by type code, matching the button set up in `bindInfo`. Unknown types do
   * nothing.
   */
  private void performAction(AccountInfoEntity.ServiceInfo info) {
    switch (info.type) {
      // qq
      case "1":
        // `link` is the URI to open, and `value` is shown in the fallback message if opening
        // fails.
        String link = info.link;
        String qq = info.value;

        openQq(link, qq);
        break;

      // 微信
      case "3":
        String wx = info.value;
        copyWechat(wx);
        break;

      // 电话
      case "2":
        BnIntentUtils.intentTel(context, info.value);
        break;

      default:
        break;
    }
  }

  private void openQq(String link, String qq) {
    // 跳转 QQ 交谈
    try {
      // The view intent is started only when the context is an `Activity`. Otherwise control falls
      // through to the toast.
      if (context instanceof Activity) {
        Intent qqIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        context.startActivity(qqIntent);
        return;
      }
    } catch (Throwable e) {
      // Any failure, such as a null `link` or no app able to handle the URI, is logged and then
      // reported through the fallback toast below.
      BnLog.catchLog(e);
    }

    // Reached when the context is not an `Activity` or starting the intent failed. The toast shows
    // `qq` so the contact can be reached by hand.
    ToastUtils.show("跳转QQ错误，请自行联系QQ：" + qq);
  }

  private void copyWechat(String wx) {
    // Does nothing at all unless the context is an `Activity`.
    if (context instanceof Activity) {
      try {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", wx);
        // The copy is skipped when the clipboard service or clip is null, but the "copied" toast
        // is still shown.
        if (mClipData != null && cm != null) {
          cm.setPrimaryClip(mClipData);
        }

        ToastUtils.show("公众号已复制");
      } catch (Throwable e) {
        // If copying throws, the user sees the value in a toast and the method returns without
        // launching the app.
        ToastUtils.show("获取微信号错误，请自行联系微信：" + wx);
        BnLog.catchLog(e);
        return;
      }

      try {
        Intent intent = new Intent();
        // Targets a fixed package's launcher activity. If that app is missing, `startActivity`
        // throws and the catch below shows the value in a toast, while the clipboard copy stays in
        // place.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        context.startActivity(intent);
      } catch (Throwable e) {
        ToastUtils.show("跳转微信号错误，请自行联系微信：" + wx);
        BnLog.catchLog(e);
      }
    }
  }
}
