package qrs.procs.resting;

import android.view.View;

/**
 * Handles requests to toggle saving.
 *
 */
class AcquisitionControlListener implements View.OnClickListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an acquisition control listener for the indicated acquisition activity.
	 * 
	 * @param acquisition
	 *            the Resting acquisition activity
	 */
	AcquisitionControlListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}
	
	/**
	 * Processes control actuations.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// This is the same toggle that AcquisitionHandler fires automatically after the first
		// heart rate.
		acquisition.toggleSaving();
	}
}
