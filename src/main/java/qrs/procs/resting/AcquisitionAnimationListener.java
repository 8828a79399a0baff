package qrs.procs.resting;

import android.view.animation.Animation;

/**
 * Manages animation of the status display
 *
 */
class AcquisitionAnimationListener implements Animation.AnimationListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an animation listener for the indicated acquisition screen.
	 * 
	 * @param acquisition
	 *            the Resting acquisition screen activity
	 */
	AcquisitionAnimationListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}
	
	/**
	 * Ignores animation start.
	 * 
	 * @param animation
	 *            the animation to which this action pertains
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * Ignores animation repeat.
	 * 
	 * @param animation
	 *            the animation to which this action pertains
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * Clears animation status text.
	 * 
	 * @param animation
	 *            the animation to which this action pertains
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// The status text is cleared only when the animation ends.
		acquisition.statusText.setText("");
	}
}
