/*
 * Backs a list of locally saved accounts. The base adapter asks onCreateViewHodel for each new
 * holder, which inflates the account row layout and receives whatever click listener is set at
 * that moment. removeItem deletes an entry from the shared data list and redraws the whole list.
 */
package com.jaltano.bn.login.adpter;

import android.content.Context;
import android.view.ViewGroup;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListAdapter;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.utils.UIManager;

import java.util.List;

/**
 * 本地账号列表
 */
public final class UserLoginAdapter extends BnListAdapter<SqlDataEntity, UserLoginListViewHolder> {

    private UserLoginListViewHolder.UserLoginVhClickListener clickListener;

    public UserLoginAdapter(Context context, List<SqlDataEntity> list, ViewGroup group) {
        super(context, list, group);
    }

    @Override
    protected UserLoginListViewHolder onCreateViewHodel() {
        UserLoginListViewHolder holder = new UserLoginListViewHolder(context, UIManager.getLayout(context, BnR.Layout.vhUserLogin), group);
        holder.setClickListener(clickListener);
        return holder;
    }

    /**
     * Only holders created after this call get the listener, so set it before the list first
     * builds its rows.
     */
    public void setClickListener(UserLoginListViewHolder.UserLoginVhClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 删除一个账号并刷新列表
     */
    public void removeItem(int position) {
        // position must be a valid index into datalist, or List.remove throws
        // IndexOutOfBoundsException.
        datalist.remove(position);
        notifyDataSetChanged();
    }
}
