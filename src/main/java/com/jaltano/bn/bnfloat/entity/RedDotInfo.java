package com.jaltano.bn.bnfloat.entity;

/**
 * 小红点接口返回数据
 */
public class RedDotInfo {
    /**
     * 最新消息 id
     */
    public String max_id;
}
