/*
 * Mutable base URLs. BnConstant concatenates them into its endpoint strings once, when BnConstant
 * initializes, so reassigning them later does not change those strings.
 */
package com.jaltano.sdk.entity;

public class BnBaseEntity {
    public static String SDK_DOMAIN_NAME = "https://m.gameplatform.example";//源域名
    public static String SDK_KICK_DOMAIN_NAME = "https://heartbeat.kickservice.example";//踢线域名
    public static String SDK_TJ_DOMAIN_NAME = "https://tj.gameplatform.example";//统计域名
    public static String SDK_DOMAIN_NAME_SPARE = "https://m2.gameplatform.example";//备用域名
}
