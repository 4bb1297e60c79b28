/*
 * Plain holder for order fields: public strings with no logic, each null until something assigns
 * it.
 */
package com.jaltano.sdk.entity;

public class OrderEntity {
    public String order_sn;
    public String notify_url;
    public String url;
    public String sign;
    public String exchange_rate;
    public String apple_product_id;
    public String jh_order_sn;
    public String referer;
    public String jh_notify_url;
}
