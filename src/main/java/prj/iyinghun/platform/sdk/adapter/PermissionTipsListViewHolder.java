/*
 * Binds one permission-group key to a row that shows an icon, a Chinese title and a Chinese line
 * saying what the permission is used for. initView finds the three views by ids resolved at
 * runtime through UIManager, and setData then fills them, so initView must run before setData.
 */
package prj.iyinghun.platform.sdk.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.adapter.BnListViewHolder;
import com.jaltano.sdk.utils.UIManager;

public class PermissionTipsListViewHolder extends BnListViewHolder<String> {

    /**
     * These row views are assigned in initView and stay null until it runs.
     */
    private ImageView bnIv;
    private TextView bnTvTitle;
    private TextView bnTvContent;

    public PermissionTipsListViewHolder(Context context, int resourceId, ViewGroup group) {
        super(context, resourceId, group);
    }

    /**
     * Ids come from BnR.Id names resolved by UIManager, not from compiled R constants.
     */
    @Override
    public void initView() {
        bnIv = itemView.findViewById(UIManager.getID(context, BnR.Id.osIvFileIcon));
        bnTvTitle = itemView.findViewById(UIManager.getID(context, BnR.Id.osTvPermissionFileTitle));
        bnTvContent = itemView.findViewById(UIManager.getID(context,BnR.Id.osTvPermissionFileText));
    }

    @Override
    public void setData(String data) {
        // Keys match exactly and are case-sensitive, so "Phone" matches nothing. A null key makes
        // the String switch throw NullPointerException.
        switch (data){
            case "PHONE":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.mobile));

                bnTvTitle.setText("读取设备信息");
                bnTvContent.setText("用于获取设备信息方便服务各个功能");
                break;
            // For example, "STORAGE" shows the folder icon, a title about reading and writing
            // device files, and text saying the permission is for storing the account and
            // screenshots.
            case "STORAGE":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.folder));
                bnTvTitle.setText("读写设备文件");
                bnTvContent.setText("用于存储账号和截图的权限");
                break;
            case "CALENDAR":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.calendar));
                bnTvTitle.setText("读取设备日历信息");
                bnTvContent.setText("用于获取准确的日期信息");
                break;
            case "CAMERA":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.camera));
                bnTvTitle.setText("使用手机摄像头功能");
                bnTvContent.setText("用于拍摄照片和录制视频功能");
                break;
            case "CONTACTS":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.contacts));
                bnTvTitle.setText("读取设备联系人信息");
                bnTvContent.setText("用于获取联系人信息服务部分功能");
                break;
            case "LOCATION":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.location));
                bnTvTitle.setText("读取设备定位信息");
                bnTvContent.setText("用于获取准确的位置信息和使用定位功能");
                break;
            case "MICROPHONE":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.microphone));
                bnTvTitle.setText("使用麦克风功能");
                bnTvContent.setText("用于使用通话录音或本地录音功能");
                break;
            case "SENSORS":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.sensing));
                bnTvTitle.setText("使用设备传感器功能");
                bnTvContent.setText("用于使用设备传感器辅助部分功能");
                break;

            // A key with no case here, such as "NOTIFICATIONS", leaves all three views untouched,
            // so they keep whatever they showed before.
            case "SMS":
                bnIv.setImageResource(UIManager.getDrawable(context,BnR.Drawable.sms));
                bnTvTitle.setText("读取设备短信信息");
                bnTvContent.setText("用于获取设备的短信信息");
                break;

        }


    }
}
