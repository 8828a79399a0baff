package qrs.filter;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;

public class FilterFactory extends LoggedComponent
{

	public FilterFactory(PlatformAdapter adapter)
	{
		super(adapter);
	}

	//
	//
	// Verifies that the requested number of channels does not exceed the
	// maximum before creating the filter.
	//
	//
	public QrsFilter createQrsFilter(int samplesPerSecond, int range, boolean bandpass, int numberOfChannels,
			int numberOfBits, int count)
	{
		// Sixteen matches the per-channel stage slots that QrsFilter allocates. Asserts only run
		// when the JVM enables them.
		assert numberOfChannels > 0 && numberOfChannels <= maxChannels;

		// The logger comes from the LoggedComponent base, which the constructor set up from the
		// adapter.
		return new QrsFilter(samplesPerSecond, range, bandpass, numberOfChannels, numberOfBits, count, logger);
	}

	//
	//
	// Verify that a QrsFilter object is present
	//
	//
	public void checkFilter(QrsFilter filter)
	{
		assert filter != null;
	}

	//
	//
	// Filter a block of samples through the QRS Detection, Baseline, and
	// smoothing filters
	//
	//
	public void filter(QrsFilter filter, int channels, int[] sample, long[] error)
	{
		assert filter != null && sample != null;

		filter.filter(channels, sample, error);
	}

	private static int maxChannels = 16;

}
