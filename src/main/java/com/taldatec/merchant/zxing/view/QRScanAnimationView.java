package com.taldatec.merchant.zxing.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Moves a scan line view down across the scan area, fading it out at the end,
 * and restarts the animation each time it ends.
 */
public class QRScanAnimationView extends RelativeLayout implements Animator.AnimatorListener {
	

	View animationView;
	
	private int scanSize;
	
	/** Set the animation scan line time*/
	private long animationDuration = 3500;
	private long fadeDuration = 500;
	
	AnimatorSet animatorSet;

	/** Set by stop(), so the end that cancel() reports does not restart the set. */
	private boolean stopped;

	public QRScanAnimationView(Context context) {
		super(context);
		initSize(context);
	}
	
	public QRScanAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize(context);
	}

	private void initSize(Context context) {
		
		scanSize = QRScanView.getScanSize(context);
		
	}

	private void setupAnimators(View view) {
		
		// Slides from one scan size above its laid-out position down to it; with a scanSize of 600
		// it moves from -600 to 0.
		ObjectAnimator downAnimator = ObjectAnimator.ofFloat(view , "translationY",-scanSize ,0f);
		downAnimator.setDuration(animationDuration);
		
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha" ,1f ,0f);
		fadeOut.setDuration(fadeDuration);
		
		animatorSet = new AnimatorSet();
		animatorSet.play(downAnimator);
		// The fade starts 3000 ms in, so its 500 ms ends with the 3500 ms move.
		animatorSet.play(fadeOut).after(animationDuration - fadeDuration);

		animatorSet.addListener(this);
		
	}
	
	public void start(){
		stopped = false;
		// Does nothing until setAnimationView() has built the animators.
		if(animatorSet!=null)
			animatorSet.start();
	}
	
	public void stop(){
		if(animatorSet!=null){
			stopped = true;
			animatorSet.cancel();
			animationView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		if(animationView!=null){
			animationView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if(animationView!=null && !stopped){
			// The fade leaves alpha at 0, so it is reset before restarting; restarting here makes
			// the scan loop until stop().
			animationView.setAlpha(1f);
			animatorSet.start();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	/**
	 * Must be called before start(); each call builds a new animator set for the given view.
	 */
	public void setAnimationView(View view) {
		animationView = view;
		setupAnimators(animationView);
	}

}
