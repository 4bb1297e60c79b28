/*
 * Gson reads the JSON key "c1" into ch_switch; sign maps by its field name.
 */
package com.jaltano.sdk.entity;

import com.google.gson.annotations.SerializedName;

public class ChannelSwitchBuyEntity {

    /**
     * 渠道打开支付开关
     */
    @SerializedName("" + "c1")
    public String ch_switch;
    //签名
    public String sign;
}
