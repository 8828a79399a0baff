package qrs.procs.resting;

import android.view.View;
import android.widget.AdapterView;

/**
 * Manages user scale adjustment
 *
 */
class AcquisitionScaleListener implements AdapterView.OnItemSelectedListener {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates an acquisition scale listener for the indicated acquisition screen.
	 * 
	 * @param acquisition
	 *            the Resting acquisition screen activity
	 */
	AcquisitionScaleListener(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}
	
	/**
	 * Adjusts scale setting.
	 * 
	 * @param parentView
	 *            the adapter view
	 * @param selectedItemView
	 *            the selected item view
	 * @param pos
	 *            the selected position
	 * @param id
	 *            the selected item id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
		// The scale is ignored if no waveform view exists. Positions 0 to 3 map to 5, 10, 20 and
		// 50, and any other position leaves the scale unchanged.
		if (acquisition.waveView != null) {
			// A spinner with more than four entries needs another branch here.
			if (pos == 0) {
				acquisition.waveView.setScale(5);
			} else if (pos == 1) {
				acquisition.waveView.setScale(10);
			} else if (pos == 2) {
				acquisition.waveView.setScale(20);
			} else if (pos == 3) {
				acquisition.waveView.setScale(50);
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
