/*
 * Turns a list of permission-group name strings into list rows. Each row is a
 * PermissionTipsListViewHolder built from a layout that is looked up by name at runtime.
 */
package prj.iyinghun.platform.sdk.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListAdapter;
import com.jaltano.sdk.utils.UIManager;

import java.util.List;

public class PermissionTipsListAdapter extends BnListAdapter<String, PermissionTipsListViewHolder> {

    public PermissionTipsListAdapter(Context context) {
        super(context);
    }
    public PermissionTipsListAdapter(Context context, List<String> list) {
        super(context, list);
    }
    public PermissionTipsListAdapter(Context context, List<String> list, ViewGroup group ){
        super(context,list,group);
    }

    @Override
    protected PermissionTipsListViewHolder onCreateViewHodel() {
        // The layout id is resolved through UIManager each time a holder is created. context and
        // group come from the base adapter.
        return new PermissionTipsListViewHolder(context,UIManager.getLayout(context, BnR.Layout.vhPermissionTips),group);
    }
}
