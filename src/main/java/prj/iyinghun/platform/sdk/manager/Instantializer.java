/*
 * Chooses the "fx" channel: it records that type with HandleSdkUtils, then wraps a new
 * FxChannelSdkAdapter whose constructor chain stores the adapter in all four static ChannelAPI
 * handler fields.
 */
package prj.iyinghun.platform.sdk.manager;

import com.jaltano.channel.utils.HandleSdkUtils;

public class Instantializer {

    public static ChannelAPI instantialize() {
        String sdkType = "fx";
        HandleSdkUtils.getInstance().setSdkType(sdkType);

        return new ChannelAPIImp(new FxChannelSdkAdapter());
    }

    public static class ChannelAPIImp extends SingleSDKInstantializer<FxChannelSdkAdapter> {
        public ChannelAPIImp(FxChannelSdkAdapter api) {
            super(api);
        }
    }

    public static abstract class SingleSDKInstantializer<T extends ChannelAPI> extends ChannelAPI {
        protected T mChannelImp = null;

        public SingleSDKInstantializer(T channelIml) {
            this.mChannelImp = channelIml;
            iAppStatus = mChannelImp;
            iUpdate = mChannelImp;
            iYH_Update = mChannelImp;
            // Unlike Bn_Instantializer, this also sets iPermission, so getIPermission returns the
            // adapter.
            iPermission = mChannelImp;
        }
    }
}
