/*
 * Single-method callback that receives an int level value.
 */
package com.jaltano.bn.verifyname;

public interface LevelChangeListener {
    void onResult(int level);
}
