package com.jaltano.bn.entity;

/**
 * 绑定手机提示的本地记录
 */
public class BindingPhoneSaveEntity {

    //上次提示的时间（秒）
    public long time;

    //已提示的次数
    public int saveTimes;

}
