/*
 * One shared holder for the logged-in user: the channel session id set at login, the game user id
 * set after login verification, and the channel's real-name data. Logout puts every field back to
 * its start value. YH_Platform.getUserInfo treats an empty session id as not logged in.
 */
package prj.iyinghun.platform.sdk;

/**
 * 当前登录用户信息
 */
public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    // 渠道用户id，登录时作为session保存
    private String sessionID = "";
    // 游戏用户id，登录验证后保存
    private String cUid = "";
    // 是否需要更新实名状态
    private boolean isUpdateRealName = false;
    private ChannelRealNameInfo channelRealNameInfo = new ChannelRealNameInfo();

    public static UserInfo getInstance() {
        return instance;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Returns sessionID, not cUid; the game user id is read through getcUid.
     */
    public String getUid() {
        return sessionID;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setUpdateRealName(boolean isUpdateRealName) {
        this.isUpdateRealName = isUpdateRealName;
    }

    public ChannelRealNameInfo getChannelRealNameInfo() {
        return channelRealNameInfo;
    }

    /**
     * Swaps in a new object instead of clearing fields, so a reference taken earlier keeps the old
     * values.
     */
    public void clearChannelRealNameInfo() {
        channelRealNameInfo = new ChannelRealNameInfo();
    }

    /**
     * 注销，清除用户信息
     */
    public void Logout() {
        sessionID = "";
        cUid = "";
        isUpdateRealName = false;
        clearChannelRealNameInfo();
    }

    /**
     * 渠道实名信息
     */
    public static class ChannelRealNameInfo {

        /**
         * Starts as not verified, with empty strings for adult status and age until the channel
         * sets them.
         */
        private boolean isRealName = false;
        private String isAdult = "";
        private String age = "";

        public void setIsRealName(boolean isRealName) {
            this.isRealName = isRealName;
        }

        public boolean isRealName() {
            return isRealName;
        }

        public void setIsAdult(String isAdult) {
            this.isAdult = isAdult;
        }

        public String getIsAdult() {
            return isAdult;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getAge() {
            return age;
        }
    }
}
