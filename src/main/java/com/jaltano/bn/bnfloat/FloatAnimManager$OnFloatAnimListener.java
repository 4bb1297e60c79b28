package com.jaltano.bn.bnfloat;

import android.animation.Animator;

/**
 * Listener for the two-stage float animation; middle decides whether the second stage runs.
 */
public interface FloatAnimManager$OnFloatAnimListener {
    void start(Animator animation);
    void error(String error);
    boolean middle(Animator animation);
    void end(Animator animation);
    void cancel(Animator animation);
}
