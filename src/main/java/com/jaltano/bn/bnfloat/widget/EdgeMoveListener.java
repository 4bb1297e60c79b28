/*
 * Relays snap-animation events to the floating view: the view's shared moving flag is raised at
 * start and cleared at end, then the view docks to the reported side unless EnvelopeModel reports
 * isRedpackEnabled.
 */
package com.jaltano.bn.bnfloat.widget;

import com.jaltano.bn.bnfloat.FloatAnimManager;
import com.jaltano.bn.bnfloat.envelope.EnvelopeModel;

final class EdgeMoveListener implements FloatAnimManager.OnFloatMoveBorder {

    private FloatSmallView owner;

    EdgeMoveListener(FloatSmallView view) {
        owner = view;
    }

    @Override
    public void onMoveStart() {
        owner.moving = true;
    }

    @Override
    public void onMoveEnd(int destination) {
        owner.moving = false;
        if(EnvelopeModel.getInstance().isRedpackEnabled()){//红包功能开启不处理
            return;
        }
        // 0左边  1右边
        if (destination == 0) {
            owner.dockLeft();
        } else if (destination == 1) {
            owner.dockRight();
        }
    }
}
