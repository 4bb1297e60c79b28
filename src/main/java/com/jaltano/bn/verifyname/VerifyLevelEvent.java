/*
 * Adds an int level, 0 by default, to VerifyNameConfig, read and set through plain accessors.
 */
package com.jaltano.bn.verifyname;

/**
 * 带有提示等级的实名认证配置
 */
public final class VerifyLevelEvent extends VerifyNameConfig {
    private static int DEFAULT_LEVEL = 0;

    private static int LEVEL_ONE = 1;

    private static int LEVEL_TWO = 2;

    private static int LEVEL_THREE = 3;
    /**
     * 实名认证提示的配置等级*
     */
    private int level = 0;

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
