/*
 * Chains two animations on one view. Attached to a first animator, it forwards start and cancel to
 * an OnFloatAnimListener. When that animator ends, the listener's middle() decides whether a
 * second ObjectAnimator is built from the stored property, range and duration. That second
 * animator reports end and cancel to the same listener. The listener may be null, in which case
 * the second animation still runs but nobody is told.
 */
package com.jaltano.bn.bnfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**  
 * 移动动画监听
 * 第一段动画结束后再播放一段属性动画，并把回调转给外部监听
 */
class FollowUpAnimListener extends AnimatorListenerAdapter {

	private String propertyName;
	private float from;
	private float to;
	private int duration;
  	private View v;
  	/**
  	 * May be null; every callback checks it, except error(), which is reached only when it is
  	 * non-null.
  	 */
  	final FloatAnimManager.OnFloatAnimListener animListener;

  	FollowUpAnimListener(FloatAnimManager.OnFloatAnimListener animListener, View v, String param, float from, float to, int duration) {
  		this.animListener = animListener;
		this.v = v;
		this.propertyName = param;
		this.from = from;
		this.to = to;
		this.duration = duration;
  	}

  	/**
  	 * Only the first animator's start is forwarded; the second animator's listener does not
  	 * override onAnimationStart.
  	 */
  	@Override
  	public final void onAnimationStart(Animator animation) {
	    if (animListener != null) {
	    	animListener.start(animation);
	    }
  	}

  	@Override
  	public final void onAnimationEnd(Animator animation) {
	    // The follow-up animation plays when there is no listener or middle() returns true; if
	    // middle() returns false, only error() is called and nothing more is animated.
	    if (animListener == null || animListener.middle(animation)) {
	      	// The second animator reuses the property, range and duration given at construction,
	      	// on the same view.
	      	ObjectAnimator bar = ObjectAnimator.ofFloat(v, propertyName, new float[] {from, to});
  	        bar.setDuration(duration);
  	        // The anonymous adapter reaches the outer listener through this reference.
  	        final FollowUpAnimListener owner = this;
  	        bar.addListener(new AnimatorListenerAdapter() {
  	        	public void onAnimationEnd(Animator animation) {
  	        		super.onAnimationEnd(animation);
	      	        // end and cancel of the second animation go to the same listener as the first.
	      	        if (owner.animListener != null) {
	      	        	owner.animListener.end(animation);
	      	        }
  	        	}
	      	    public void onAnimationCancel(Animator animation) {
	      	    	super.onAnimationCancel(animation);
	      	    	if (owner.animListener != null) {
	      	    		owner.animListener.cancel(animation);
	      	    	}
      	        }
	      	});
  	        // The second animation always starts from the stored from value, wherever the first
  	        // one left the view.
  	        bar.start();
	    } else {
	    	animListener.error("onAnimationEnd error");
	    }
  	}

  	@Override
  	public final void onAnimationCancel(Animator animation) {
	    if (animListener != null) {
	    	animListener.cancel(animation);
	    }
  	}
}
