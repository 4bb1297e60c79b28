/*
 * Binds one saved account to a row of the login account list: the phone number or username with a
 * matching icon, plus up to two lines naming the account's original game and role. The role data
 * comes from the private SharedPreferences file CHANNEL_MOVE_ROLE, where each username maps to a
 * JSON string with gameName, roleName and serverName. initView finds the row's views by runtime id
 * through UIManager and routes row and close-icon taps to UserLoginVhClickListener with the
 * holder's position. setData, showEntity and showOriginalRole apply the same display rules.
 */
package com.jaltano.bn.login.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListViewHolder;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.StringUtils;
import com.jaltano.sdk.utils.UIManager;

import org.json.JSONObject;

public final class UserLoginListViewHolder extends BnListViewHolder {
    private TextView accountText;
    private ImageView closeIcon;
    private ImageView accountTypeIcon;
    private TextView originalGameText;
    private TextView originalAccountText;

    /**
     * Set through setClickListener; taps that arrive while it is null are ignored.
     */
    private UserLoginVhClickListener clickListener;
    /**
     * Expects a SqlDataEntity and does nothing for null. Type "1" shows the phone with the phone
     * icon, and any other type shows the username with the user icon, each after two leading
     * spaces.
     */
    @SuppressLint("SetTextI18n")

    @Override
    public final void setData(Object obj) {
        SqlDataEntity data = (SqlDataEntity) obj;
        if (data != null) {
            if (data.type.equals("1")) {
                accountText.setText("  " + data.phone);
                accountTypeIcon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.phone));
            } else {
                accountText.setText("  " + data.username);
                accountTypeIcon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.user));
            }
            // 展示原始角色信息
            String username = data.username;
            // Every path sets the visibility of both role lines, so the result does not depend on
            // what the views showed before.
            try {
                // The JSON is looked up by username; a missing entry yields "" and hides both role
                // lines.
                SharedPreferences sp = context.getSharedPreferences("CHANNEL_MOVE_ROLE", Context.MODE_PRIVATE);
                String savedJson = sp.getString(username, "");
                if (!StringUtils.isEmpty(savedJson)) {
                    JSONObject roleJson = new JSONObject(savedJson);
                    String cData = roleJson.optString("gameName", "");
                    String cRole = roleJson.optString("roleName", "");
                    String cServerName = roleJson.optString("serverName", "");
                    roleJson.optString("serverId", "");
                    // An empty gameName hides both lines even when roleName is set. Example:
                    // gameName "G", roleName "R", serverName "S1" give "（原游戏：G）" and "（原账号：R |
                    // S1）"; without serverName the second line is "（原账号：R）".
                    if (!StringUtils.isEmpty(cData)) {
                        originalGameText.setVisibility(View.VISIBLE);
                        originalAccountText.setVisibility(View.VISIBLE);
                        String originData = "（原游戏：" + cData + "）";
                        String originRole = "";
                        if (StringUtils.isEmpty(cRole)) {
                            // With no roleName the note is folded into the game line and the
                            // account line is hidden, so {"gameName":"G"} shows only "（原游戏：G |
                            // 暂无角色名）".
                            originData = "（原游戏：" + cData + " | 暂无角色名）";
                            originRole = "";
                            originalAccountText.setVisibility(View.GONE);
                        } else {
                            if (StringUtils.isEmpty(cServerName)) {
                                originRole = "（原账号：" + cRole + "）";
                            } else {
                                originRole = "（原账号：" + cRole + " | " + cServerName + "）";
                            }
                        }
                        originalGameText.setText(originData);
                        originalAccountText.setText(originRole);
                    } else {
                        originalGameText.setVisibility(View.GONE);
                        originalAccountText.setVisibility(View.GONE);
                    }
                } else {
                    originalGameText.setVisibility(View.GONE);
                    originalAccountText.setVisibility(View.GONE);
                }
            } catch (Throwable ex) {
                BnLog.catchLog(ex);
                originalGameText.setVisibility(View.GONE);
                originalAccountText.setVisibility(View.GONE);
            }
        }
    }

    public UserLoginListViewHolder(Context context, int layoutId, ViewGroup vg) {
        super(context, layoutId, vg);
    }

    /**
     * The set methods write to the views found here, so this must have run before they are called.
     */
    @Override
    public final void initView() {
        closeIcon = itemView.findViewById(UIManager.getID(context, BnR.Id.ivClose));
        accountText = itemView.findViewById(UIManager.getID(context, BnR.Id.edtUsername));
        originalGameText = itemView.findViewById(UIManager.getID(context, BnR.Id.tvCdata));
        originalAccountText = itemView.findViewById(UIManager.getID(context, BnR.Id.tvCrole));
        accountTypeIcon = itemView.findViewById(UIManager.getID(context, BnR.Id.ivPhone));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is read when the tap happens, not when the listener is created.
                notifySelect(position);
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.close(position);
                }
            }
        });
    }

    private void notifySelect(int position) {
        if (clickListener != null) {
            clickListener.selete(position);
        }
    }

    // 展示账号及原始角色信息
    @SuppressLint("SetTextI18n")
    private void showEntity(SqlDataEntity data) {
        // Same display rules as setData, but a null entity returns before any view is touched. The
        // success path returns early, and every other outcome, a parse failure included, falls
        // through to hiding both role lines.
        if (data == null) {
            return;
        }
        if (data.type.equals("1")) {
            accountText.setText("  " + data.phone);
            accountTypeIcon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.phone));
        } else {
            accountText.setText("  " + data.username);
            accountTypeIcon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.user));
        }
        String username = data.username;
        try {
            SharedPreferences sp = context.getSharedPreferences("CHANNEL_MOVE_ROLE", Context.MODE_PRIVATE);
            String savedJson = sp.getString(username, "");
            if (!StringUtils.isEmpty(savedJson)) {
                JSONObject roleJson = new JSONObject(savedJson);
                String cData = roleJson.optString("gameName", "");
                String cRole = roleJson.optString("roleName", "");
                String cServerName = roleJson.optString("serverName", "");
                roleJson.optString("serverId", "");
                if (!StringUtils.isEmpty(cData)) {
                    originalGameText.setVisibility(View.VISIBLE);
                    originalAccountText.setVisibility(View.VISIBLE);
                    String originData = "（原游戏：" + cData + "）";
                    String originRole = "";
                    if (StringUtils.isEmpty(cRole)) {
                        originData = "（原游戏：" + cData + " | 暂无角色名）";
                        originRole = "";
                        originalAccountText.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isEmpty(cServerName)) {
                            originRole = "（原账号：" + cRole + "）";
                        } else {
                            originRole = "（原账号：" + cRole + " | " + cServerName + "）";
                        }
                    }
                    originalGameText.setText(originData);
                    originalAccountText.setText(originRole);
                    return;
                }
            }
        } catch (Throwable ex) {
            BnLog.catchLog(ex);
        }
        originalGameText.setVisibility(View.GONE);
        originalAccountText.setVisibility(View.GONE);
    }

    // 根据用户名展示原始角色信息
    private void showOriginalRole(String username) {
        // Applies only the role-line rules for the given username and leaves the account text and
        // icon as they are; a username with no saved JSON hides both lines.
        try {
            SharedPreferences sp = context.getSharedPreferences("CHANNEL_MOVE_ROLE", Context.MODE_PRIVATE);
            String savedJson = sp.getString(username, "");
            if (!StringUtils.isEmpty(savedJson)) {
                JSONObject roleJson = new JSONObject(savedJson);
                String cData = roleJson.optString("gameName", "");
                String cRole = roleJson.optString("roleName", "");
                String cServerName = roleJson.optString("serverName", "");
                roleJson.optString("serverId", "");
                if (!StringUtils.isEmpty(cData)) {
                    originalGameText.setVisibility(View.VISIBLE);
                    originalAccountText.setVisibility(View.VISIBLE);
                    String originData = "（原游戏：" + cData + "）";
                    String originRole = "";
                    if (StringUtils.isEmpty(cRole)) {
                        originData = "（原游戏：" + cData + " | 暂无角色名）";
                        originRole = "";
                        originalAccountText.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isEmpty(cServerName)) {
                            originRole = "（原账号：" + cRole + "）";
                        } else {
                            originRole = "（原账号：" + cRole + " | " + cServerName + "）";
                        }
                    }
                    originalGameText.setText(originData);
                    originalAccountText.setText(originRole);
                    return;
                }
            }
        } catch (Throwable ex) {
            BnLog.catchLog(ex);
        }
        originalGameText.setVisibility(View.GONE);
        originalAccountText.setVisibility(View.GONE);
    }

    public final void setClickListener(UserLoginVhClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * selete fires on a row tap and close on a tap of the row's close icon, each with the holder's
     * position.
     */
    public interface UserLoginVhClickListener {
        void selete(int position);

        void close(int position);
    }
}
