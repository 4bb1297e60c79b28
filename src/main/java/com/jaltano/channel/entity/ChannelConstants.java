/*
 * Channel constants: a view code and three key names.
 */
package com.jaltano.channel.entity;

/**
 * 渠道常量
 *
 */
public interface ChannelConstants {

    int NO_QUIT_VIEW = 0x001c;

    String UID = "uid";
    String SID = "sid";
    String MSG = "msg";
}
