/*
 * Sets the SDK type to "bn" on HandleSdkUtils and returns a new BnChannelSdkAdapter.
 */
package com.jaltano.channel.sdk;

import com.jaltano.channel.utils.HandleSdkUtils;

/**
 * 用于实例化SDK适配类
 */
public class Instantializer {

	public static Object instantialize() {
		HandleSdkUtils.getInstance().setSdkType("bn");
		return new BnChannelSdkAdapter();
	}
	
}
