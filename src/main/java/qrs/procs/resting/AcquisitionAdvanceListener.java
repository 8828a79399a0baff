package qrs.procs.resting;

import android.view.View;

/**
 * Handles requests to advance the lead view
 *
 */
class AcquisitionAdvanceListener implements View.OnClickListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an acquisition advance listener for the indicated activity.
	 * 
	 * @param acquisition
	 *            the Resting acquisition activity
	 */
	AcquisitionAdvanceListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}

	/**
	 * Advances to the next lead view.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// No bound is applied here. The raw next index is passed on.
		acquisition.setView(acquisition.viewIndex + 1);
	}
}
