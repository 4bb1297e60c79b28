/*
 * Shows a frameless, undimmed dialog that lists the permission groups the app has not yet been
 * granted, and waits for the user before the host continues. The permissions come from the list
 * passed to setData plus a bundled JSON asset, merged without duplicates. Ungranted ones are
 * mapped to group names and handed to the list adapter. The next button, an empty result, and
 * recreation from saved state all go through next(), which notifies the OnNextListener and then
 * dismisses. The back key is swallowed, and the list height is recomputed on orientation changes.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnFunctionVsAdapter;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.AssetsUtils;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import prj.iyinghun.platform.sdk.adapter.PermissionTipsListAdapter;

/**
 * 显示权限提示对话框
 */

public class PermissionTipsDialogFragment extends DialogFragment {

    /**
     * Kept across calls so that onCreateView inflates the layout and runs init() only once per
     * instance.
     */
    protected View contentView;

    protected Bundle mSavedInstanceState;

    private OnNextListener onNextListener;

    private ListView listView;

    private List<String> permissions;

    /**
     * Holds the distinct group names of ungranted permissions; it stays null when everything is
     * granted.
     */
    private List<String> request;

    private LinearLayout bnLlContent;

    public static PermissionTipsDialogFragment newInstance() {
        Bundle args = new Bundle();
        PermissionTipsDialogFragment fragment = new PermissionTipsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showLog(String msg) {
        Log.v("BN_DEBUG", "[PermissionTipsDialogFragment] " + msg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment is a new instance, so the listener and setData list are null here;
        // it goes straight to next(), which then only dismisses.
        if (savedInstanceState != null) {
            BnLog.d("PermissionTipsDialogFragment", "onCreate and savedInstanceState is not null");
            next();
        } else {
            setStyle(STYLE_NO_FRAME, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // Window features must be requested before the dialog's content is set, so this happens
        // here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (contentView == null) {
            contentView = inflater.inflate(UIManager.getLayout(getActivity(), BnR.Layout.dialogFragmentPermission), container, false);
            init();
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialog();
    }

    /**
     * init data
     */
    private void init() {
        showLog("start init dialog");
        bnLlContent = (LinearLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.llContent));
        listView = (ListView) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.lvPt));
        initData();
        // Nothing is left to explain, so the dialog closes at once and the listener is told to
        // continue.
        if (request == null || request.size() == 0) {
            showLog("will back, the request is empty");
            next();
        } else {
            // Sizes the list before the adapter fills it, so the first layout already uses the
            // chosen height.
            settingHight();
            PermissionTipsListAdapter listAdapter = new PermissionTipsListAdapter(getActivity(), request, bnLlContent);
            listView.setAdapter(listAdapter);
            ((Button) contentView.findViewById(UIManager.getID(getActivity(), BnR.Id.osNextText))).setOnClickListener(v -> {
                next();
            });
        }
    }

    /**
     * Picks a fixed list height from orientation and group count: landscape uses 130dp for up to 2
     * groups and 200dp otherwise, while portrait uses 130/200/300dp with cutoffs at 2 and 4. For
     * example, 3 groups gives 200dp in both orientations and 5 gives 300dp only in portrait. Any
     * other orientation value leaves the height unchanged.
     */
    private void settingHight() {
        if (listView != null && request != null) {
            showLog("start setting view hight");
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) listView.getLayoutParams();
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (request.size() <= 2) {
                    ll.height = DisplayUtils.dp2px(this.getActivity(), 130);
                } else {
                    ll.height = DisplayUtils.dp2px(this.getActivity(), 200);
                }
                listView.setLayoutParams(ll);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (request.size() <= 2) {
                    ll.height = DisplayUtils.dp2px(this.getActivity(), 130);
                } else if (request.size() <= 4) {
                    ll.height = DisplayUtils.dp2px(this.getActivity(), 200);
                } else {
                    ll.height = DisplayUtils.dp2px(this.getActivity(), 300);
                }
                listView.setLayoutParams(ll);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        settingHight();
    }

    /**
     * init the request data
     */
    private void initData() {
        // JSON entries are appended to the very list passed to setData, not a copy.
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        try {
            // If the asset cannot be read or parsed, the exception is logged and only the setData
            // list is checked.
            String str = AssetsUtils.getFile(getActivity(), "yhsdk/config/permission_config.json");
            JSONArray perssion = new JSONArray(str);
            for (int index = 0; index < perssion.length(); index++) {
                // On API 29 and above, READ_PHONE_STATE from the JSON is skipped, but an entry
                // supplied through setData is still checked.
                if (Build.VERSION.SDK_INT >= 29 && "android.permission.READ_PHONE_STATE".equals(perssion.get(index).toString())) {
                    showLog("PermissionManager Device Api >= 29, Do not apply READ_PHONE_STATE");
                } else if (!permissions.contains(perssion.get(index).toString())) {
                    permissions.add(perssion.get(index).toString());
                }
            }
        } catch (Throwable e) {
            showLog("get assets permission error " + e.getMessage());
            e.printStackTrace();
        }
        // The set collapses permissions that share a group: ungranted READ_CONTACTS and
        // GET_ACCOUNTS yield a single "CONTACTS" entry. HashSet gives no fixed display order.
        Set<String> existsGroup = new HashSet<>();
        // get the permission no grand
        for (String permission : permissions) {
            if (BnFunctionVsAdapter.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                existsGroup.add(switchGroup(permission));
            }
        }
        if (!existsGroup.isEmpty()) {
            showLog("the group is not null");
            request = new ArrayList<>(existsGroup);
        }
    }

    /**
     * 点击下一步按钮响应事件
     */
    private void next() {
        // The listener runs before dismissal, so it still sees the fragment attached.
        if (onNextListener != null) {
            onNextListener.onNext();
        }
        onClose();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showLog("dialog dissmiss");
    }

    /**
     * 对话框对键盘的响应
     */
    private void initDialog() {
        // Called from onStart, by which point the dialog exists; returning true for back-key
        // presses stops the dialog from being cancelled with it.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // consume the back key so the dialog cannot be closed with it
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog, showsDialog is turned off before super runs, so the base class does
        // not try to place the view inside a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onClose() {
        // dismissAllowingStateLoss avoids the exception a normal dismiss throws after state is
        // saved; when the activity is gone or finishing, a plain dismiss is tried and any failure
        // is only printed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            BnLog.d("PermissionTipsDialogFragment", "onClose user dismissAllowingStateLoss");
            super.dismissAllowingStateLoss();
        } else {
            BnLog.d("PermissionTipsDialogFragment", "onClose user dissmiss");
            try {
                dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a permission to its runtime group name; anything unlisted maps to itself, so
     * "android.permission.INTERNET" stays as its own entry.
     */
    private String switchGroup(String permission) {
        String r = null;
        switch (permission) {
            case "android.permission.READ_CALL_LOG":
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.WRITE_CALL_LOG":
            case "android.permission.ADD_VOICEMAIL":
            case "android.permission.USE_SIP":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                r = "PHONE";
                break;
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                r = "CALENDAR";
                break;
            case "android.permission.CAMERA":
                r = "CAMERA";
                break;
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                r = "CONTACTS";
                break;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                r = "LOCATION";
                break;
            case "android.permission.RECORD_AUDIO":
                r = "MICROPHONE";
                break;
            case "android.permission.BODY_SENSORS":
                r = "SENSORS";
                break;
            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
                r = "SMS";
                break;
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                r = "STORAGE";
                break;
            default:
                showLog("the permission no group");
                r = permission;
                break;
        }
        return r;
    }

    /**
     * Must be called before the view is created, because initData reads this list during init().
     */
    public void setData(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Set before the fragment is shown, since next() may run during view creation when nothing is
     * missing.
     */
    public void setOnNextListener(OnNextListener onNextListener) {
        this.onNextListener = onNextListener;

    }

    /**
     * Callback for the host to continue, typically with the actual permission request, once the
     * tips are closed.
     */
    public interface OnNextListener {
        /**
         * 点击下一步按钮响应事件
         */
        void onNext();
    }
}
