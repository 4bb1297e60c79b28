/*
 * Wraps a new BN_YingHunSDK in a ChannelAPI subclass whose constructor stores that object in
 * ChannelAPI's static handler fields, where the getters of every ChannelAPI then find it.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.ibn.BN_YingHunSDK;

public class Bn_Instantializer {

    public static ChannelAPI instantialize() {
        return new ChannelAPIImp(new BN_YingHunSDK());
    }


    /**
     * 用于单渠道SDK的初始化
     */
    public static class ChannelAPIImp extends SingleSDKInstantializer<BN_YingHunSDK> {
        public ChannelAPIImp(BN_YingHunSDK api) {
            super(api);
        }
    }

    /***
     * 用于单渠道SDK的初始化
     */
    public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {
        protected T mChannelImp = null;

        public SingleSDKInstantializer(T channelIml) {
            this.mChannelImp = channelIml;
            // These fields are static, so the last wrapper built wins; iPermission is not assigned
            // here.
            iAppStatus = mChannelImp;
            iUpdate = mChannelImp;
            iYH_Update = mChannelImp;
        }
    }
}
