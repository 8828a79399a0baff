/*
 * Adds only a settable channel gap to SkipFilter; the field is protected so subclasses can read
 * it.
 */
package qrs.ecg;

/**
 * Bar plot of a report layout: a SkipFilter plot with a gap between its channels.
 */
public class BaseSection extends SkipFilter {
	protected int channelGap;

	public void setChannelGap(int channelGap) {
		this.channelGap = channelGap;
	}
}
