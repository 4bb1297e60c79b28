/*
 * Holds the settings for the config form of ChannelAPI.init: an orientation fixed at construction,
 * a debug flag defaulting to false, a permission-prompt flag defaulting to true and an optional
 * permission list.
 */
package prj.iyinghun.platform.sdk.manager;

import java.util.List;

/**
 * SDK 初始化配置
 *
 */

public class InitConfig {

    private int orientation = 0;// 游戏方向
    private boolean isDebug = false;//是否是debug模式
    private boolean isPermission = true;//是否去显示权限弹窗
    /**
     * Stays null until setPermissions is called; the getter returns that same list, not a copy.
     */
    private List<String> permissions;//游戏运行所需的权限

    public InitConfig(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isPermission() {
        return this.isPermission;
    }

    public void setPermission(boolean isPermission) {
        this.isPermission = isPermission;
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
