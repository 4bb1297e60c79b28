/*
 * Process-wide store for channel data that the SDK and the channels share: names,
 * login-verification extras, the channel init result and the game's orientation. It also reads
 * through to manifest values, SDK init data and device IDs. YH_Platform writes the orientation,
 * init data and login extras, and the getters turn them into the forms channels read.
 */
package prj.iyinghun.platform.sdk.manager;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.jaltano.channel.utils.ChannelUtils;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道数据管理
 */
public class ChannelManager {

    private static final ChannelManager instance = new ChannelManager();

    // 渠道名称
    private String platform = "";
    // 渠道数据 (vc_id)
    private String platformData = "";
    // 登录验证附加数据
    private HashMap<String, Object> loginRspExtra = new HashMap<>();
    // 渠道初始化返回数据
    private JSONObject initData;
    // 游戏初始化时的屏幕方向
    private int orientation = -1;
    // 是否走支付页面
    private boolean isBuyActivity = false;

    public static ChannelManager getInstance() {
        return instance;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformData(String platformData) {
        this.platformData = platformData;
    }

    /**
     * Returns the stored map itself, so a caller's changes are seen by every reader.
     */
    public HashMap<String, Object> getLoginRspExtra() {
        return loginRspExtra;
    }

    public void setLoginRspExtra(HashMap<String, Object> loginRspExtra) {
        this.loginRspExtra = loginRspExtra;
    }

    /**
     * 获取渠道配置 (manifest meta-data)
     */
    public String getChannelXml(Context context, String name) {
        return ChannelUtils.getChannelXml(context, name);
    }

    public String getPaySign() {
        return ManifestUtils.get("YH_PAY_SIGN");
    }

    public boolean isGdtSdk(Context context) {
        // parseBoolean gives true only for "true" in any letter case; null or any other text gives
        // false.
        return Boolean.parseBoolean(ManifestUtils.get(context, BnConstant.IS_GDT_SDK));
    }

    public String getOldChannelID() {
        return ManifestUtils.get("YH_CHANNEL_ID");
    }

    public int getIsOpenGdtBuy() {
        InitEntity initEntity = BnSdkData.getInstance().getInitData();
        // Returns 1 only when SDK init data exists and its gdt_report is "1"; with no init data
        // yet, it gives 0.
        return initEntity != null && "1".equals(initEntity.gdt_report) ? 1 : 0;
    }

    public boolean isRequestYh() {
        return SdkManager.getInstance().isFx();
    }

    public void setBuyActivity(boolean isBuyActivity) {
        this.isBuyActivity = isBuyActivity;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    public JSONObject getInitData() {
        return initData;
    }

    public String getH5GameUrl() {
        // Reads content.game_url from the stored channel init data; no data or no content object
        // gives "".
        if (initData != null && initData.optJSONObject("content") != null) {
            return initData.optJSONObject("content").optString("game_url");
        }
        return "";
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * @return "0" 竖屏, "1" 横屏, 其他为空
     */
    public String getOrientation() {
        // Only the sensor variants map: SENSOR_PORTRAIT (7) gives "0" and SENSOR_LANDSCAPE (6)
        // gives "1", while plain PORTRAIT (1) or LANDSCAPE (0) give "".
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            return "0";
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            return "1";
        }
        return "";
    }

    public String getIMEI() {
        return DeviceInfoManager.getInstance().getIMEI();
    }

    public String getAndroidID() {
        return DeviceInfoManager.getInstance().getAndroidID();
    }
}
