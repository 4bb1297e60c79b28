/*
 * Callbacks for the down, move and up stages of a touch on the floating window.
 */
package com.jaltano.bn.bnfloat;

/**
 * 悬浮窗触摸事件监听，坐标相对于内容区域
 */
public interface FloatEventListener {
    void floatDown(float x, float y);
    void floatMove(float x, float y);
    void floatUp(float x, float y);
}
