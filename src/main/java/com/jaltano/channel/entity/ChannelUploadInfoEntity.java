package com.jaltano.channel.entity;

/**
 * 上报渠道设备信息的返回数据（content）
 *
 */
public class ChannelUploadInfoEntity {
}
