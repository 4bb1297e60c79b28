/*
 * Gathers the callback interfaces for float-window animations and a public subclass of
 * FollowUpAnimListener. Because FollowUpAnimListener and its constructor are package-private, code
 * in other packages can only build one through this subclass.
 */
package com.jaltano.bn.bnfloat;

import android.animation.Animator;
import android.view.View;

/**
 * 悬浮窗动画的监听与回调
 */
public final class FloatAnimManager {

    /**
     * Listener for the two-stage float animation; middle decides whether the second stage runs.
     */
    public interface OnFloatAnimListener {
        void start(Animator animation);
        void error(String error);
        boolean middle(Animator animation);
        void end(Animator animation);
        void cancel(Animator animation);
    }

    /**
     * Edge-slide callbacks; onMoveEnd receives 0 for left and 1 for right.
     */
    public interface OnFloatMoveBorder {
        void onMoveStart();
        void onMoveEnd(int border);
    }

    /**
     * 移动动画监听，第一段动画结束后再播放一段属性动画
     */
    public static class OnFloatbackAnimationAdapter extends FollowUpAnimListener {
        /**
         * Passes every argument through unchanged, so the behaviour is FollowUpAnimListener's.
         */
        public OnFloatbackAnimationAdapter(OnFloatAnimListener animListener, View v, String param, float from, float to, int duration) {
            super(animListener, v, param, from, to, duration);
        }
    }
}
