package com.jaltano.bn.verifyname;

/**
 * 防沉迷结果回调：0 继续游戏，其它退出游戏
 */
public interface VerifyResultListener extends LevelChangeListener {
}
