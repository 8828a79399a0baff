package qrs.procs.resting;

import android.view.View;

/**
 * Finishes the acquisition activity, with or without a result.
 *
 */
class AcquisitionToggleListener implements View.OnClickListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an acquisition toggle listener for the indicated acquisition activity.
	 * 
	 * @param acquisition
	 *            the Resting acquisition activity
	 */
	AcquisitionToggleListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}
	
	/**
	 * Processes toggle actuations.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// A result is returned only once acquisitionDone is set. Otherwise the activity is
		// cancelled.
		if (acquisition.acquisitionDone) {
			acquisition.finishWithResult();
		} else {
			acquisition.cancelAndFinish();
		}
	}
}
