package com.jaltano.bn.bnfloat;

/**
 * Edge-slide callbacks; onMoveEnd receives 0 for left and 1 for right.
 */
public interface FloatAnimManager$OnFloatMoveBorder {
    void onMoveStart();
    void onMoveEnd(int border);
}
