package qrs.procs.resting;

import android.view.View;
import android.widget.AdapterView;

/**
 * Manages user speed adjustment
 *
 */
class AcquisitionSpeedListener implements AdapterView.OnItemSelectedListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an acquisition speed listener for the indicated acquisition screen.
	 * 
	 * @param acquisition
	 *            the Resting acquisition screen activity
	 */
	AcquisitionSpeedListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}

	/**
	 * Adjusts speed setting.
	 * 
	 * @param parentView
	 *            the adapter view
	 * @param selectedItemView
	 *            the selected item view
	 * @param position
	 *            the selected position
	 * @param id
	 *            the selected item id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		// The speed is ignored if no waveform view exists. Positions 0 to 6 map to 1, 2, 5, 10,
		// 25, 50 and 100, and any other position leaves the speed unchanged.
		if (acquisition.waveView != null) {
			// Any entry added to the speed spinner needs a matching branch here, or selecting it
			// has no effect.
			if (position == 0) {
				acquisition.waveView.setSpeed(1);
			} else if (position == 1) {
				acquisition.waveView.setSpeed(2);
			} else if (position == 2) {
				acquisition.waveView.setSpeed(5);
			} else if (position == 3) {
				acquisition.waveView.setSpeed(10);
			} else if (position == 4) {
				acquisition.waveView.setSpeed(25);
			} else if (position == 5) {
				acquisition.waveView.setSpeed(50);
			} else if (position == 6) {
				acquisition.waveView.setSpeed(100);
			}
		}
	}
	
	/**
	 * Ignores an empty selection.
	 * 
	 * @param parent
	 *            the adapter view
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
