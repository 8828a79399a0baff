package qrs.procs.resting;

import static qrs.ecg.Channel.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.core.PlatformAdapter;
import qrs.ecg.AbstractReader;
import qrs.ecg.Channel;
import qrs.ecg.Waveform;
import qrs.filter.FilterFactory;
import qrs.filter.QrsFilter;
import utility.Logger.CardiologyLogger;

/**
 * Represents a service thread that acquires ECG data and reports it back to UI.
 *
 */
@SuppressWarnings("all")
public class EcgThread extends Thread {
	/**
	 * Channel order, rate and resolution stay at zero or null until run() connects, so copyOutput
	 * before MSG_CONNECTED reports no channels.
	 */
	PlatformAdapter context;
	private AbstractReader device;
	private FilterFactory processor;
	private QrsFilter session;
	private Handler handler;
	private CardiologyLogger logger;
	private String deviceAddress;

	private int channelCount;

	private Channel channels[] = new Channel[8];
	/**
	 * Entry i names the lead that run() stores from inputSamples[i]. Reordering it without the
	 * writes in run() mislabels the leads.
	 */
	Channel CHANNEL_ORDER[] = { CHAN_I, CHAN_II, CHAN_V1, CHAN_V2, CHAN_V3, CHAN_V4, CHAN_V5, CHAN_V6 };
	private int samplesPerSecond;
	private int resolution;
	private Waveform recordBuffer, saveBuffer;

	/**
	 * Stays 0 until the first frame after beginProcessing. That frame resets sampleIndex and the
	 * record buffer once.
	 */
	private int startupPhase;
	private int sampleIndex;
	private int bufferLength;
	private int reserved;

	private String recorderSerial;
	private String recorderModel;
	int sampleRate = 0;
	private volatile boolean abortRequested;

	/**
	 * Handler Message returned on failed connection attempt.
	 */
	public static int CONNECTION_FAILED = 12;
	
	/**
	 * Handler Message returned on successful connection attempt.
	 */
	public static int MSG_CONNECTED = 100;
	
	/**
	 * Handler Message returned when recording buffer is filled.
	 */
	public static int MSG_RECORD_FULL = 101;
	
	/**
	 * Handler Message returned when auto save buffer is filled.
	 */
	public static int MSG_SAVE_STOPPED = 102;
	
	/**
	 * Handler Message returned with updated heart rate.
	 */
	public static int MSG_HEART_RATE = 103;

	/**
	 * Handler Message returned with updated status message.
	 */
	public static int MSG_STATUS_TEXT = 500;

	/**
	 * Key for bundle data included with handler messages.
	 */
	public static String MESSAGE_KEY = "Message";

	/**
	 * inBeat follows the level of the beat flag, so only its rising edge counts as a beat. A
	 * lastBeatIndex of 0 means no earlier beat has been seen.
	 */
	boolean inBeat;
	int lastBeatIndex;
	int rrInterval = 0;

	/**
	 * Set by stopSaving and cleared by run() once MSG_SAVE_STOPPED has been sent.
	 */
	volatile boolean saveStopRequested;

	/**
	 * Sends a status message to the user interface.
	 * 
	 * @param message
	 *            status text to be displayed
	 */
	private void sendStatus(String message) {
		Bundle bundle = new Bundle();
		Message msg = new Message();
		msg.what = MSG_STATUS_TEXT;
		bundle.putString(MESSAGE_KEY, message);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Sends an update to the user interface of the number of samples between detected heartbeats.
	 */
	private void sendHeartRate() {
		Bundle bundle = new Bundle();
		Message msg = new Message();
		msg.what = MSG_HEART_RATE;
		// The interval is sent as a count of samples, not beats per minute. The receiver does the
		// conversion.
		bundle.putInt(MESSAGE_KEY, rrInterval);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Creates the ECG reader thread process.
	 * 
	 * @param context
	 *            the activity that created the thread
	 * @param deviceAddress
	 *            the device Bluetooth address
	 * @param device
	 *            a device object for multi-channel processing
	 * @param handler
	 *            a handler object to receive messages
	 * @param logger
	 *            a cardiology logger object to log application messages
	 */
	public EcgThread(PlatformAdapter context, String deviceAddress, AbstractReader device, Handler handler,
			CardiologyLogger logger) {
		this.context = context;
		this.deviceAddress = deviceAddress;
		this.device = device;
		this.handler = handler;
		this.logger = logger;

		this.processor = new FilterFactory(this.context);
		this.session = null;

		this.channelCount = 0;
		this.samplesPerSecond = 0;
		this.resolution = 0;
		this.recordBuffer = null;
		this.saveBuffer = null;
		this.startupPhase = 0;
		this.sampleIndex = 0;
		this.bufferLength = 0;
		this.reserved = 0;

		this.recorderSerial = null;
		this.recorderModel = null;
		this.sampleRate = 0;

		this.abortRequested = false;
		this.inBeat = false;
		this.lastBeatIndex = 0;
		this.rrInterval = 0;

		this.saveStopRequested = false;
	}

	/**
	 * Terminates the ECG reader thread process.  The termination will not occur until the current read returns.
	 */
	public void abort() {
		// The flag is set first so the loop ends after its current read. This must not be called
		// from this thread, because joining the current thread never returns.
		abortRequested = true;
		logger.logOemMessage("EcgThread Abort Request");

		boolean joining = true;

		while (joining) {
			try {
				// An exception, such as an interruption, is logged and the join is retried, so
				// abort returns only after run() has finished.
				this.join();
				joining = false;
			} catch (Exception e) {
				String message = "detail";

				if (e.getMessage() != null) {
					message = e.getMessage();
				}
				logger.logExceptionMessage(message);
			}
		}

		logger.logOemMessage("EcgThread Abort Granted");

		// The filter session is passed to checkFilter only after the join, so run() can no longer
		// be filtering with it.
		if (processor != null) {
			if (session != null) {
				processor.checkFilter(session);
			}
			processor = null;
		}
	}

	/**
	 * Starts saving the indicated waveform object.
	 * 
	 * @param source
	 *            the Waveform object to which the data will be saved
	 */
	public void startSaving(Waveform source) {
		logger.logOemMessage("User: Start Saving");
		// A buffer set while no save was active is filled from index 0. Replacing an active buffer
		// continues at the current save index.
		this.saveBuffer = source;
		this.saveStopRequested = false;
	}

	/**
	 * Begins processing a data recording.
	 * 
	 * @param destination
	 *            the Waveform object to which the data will be saved
	 * @param length
	 *            the count in samples of the buffer to be saved
	 * @param rate
	 *            the rate setting passed to the filter
	 * @param resolution
	 *            the resolution setting passed to the filter
	 * @param ecgFlag
	 *            the flag passed to the filter
	 */
	public void beginProcessing(Waveform destination, int length, int rate, int resolution, boolean ecgFlag) {
		// Only one recording is allowed per thread. A second call is rejected only when assertions
		// are enabled.
		assert destination != null;
		assert recordBuffer == null;
		assert session == null;

		recordBuffer = destination;
		bufferLength = length;

		int channelCount = recordBuffer.getChannelCount();
		long recorderPeriodCount = recordBuffer.getSampleRate();
		long recorderScale = recordBuffer.getGain();
		// The filter session is sized from the destination's channel count, period and gain.
		session = processor.createQrsFilter(rate, resolution, ecgFlag, channelCount, (int) recorderPeriodCount, (int) recorderScale);
	}

	/**
	 * Copies the output configuration of this thread to the arrays provided as arguments.
	 * 
	 * @param outputChannelCount
	 *            receives output channel count
	 * @param outputChannelList
	 *            a list of output channels present in the output
	 * @param outputRate
	 *            receives output sample rate
	 * @param outputResolution
	 *            receives output resolution on A/D values per millivolt
	 */
	public void copyOutput(int[] outputChannelCount, Channel[] outputChannelList, int[] outputRate,
			int[] outputResolution) {
		outputChannelCount[0] = channelCount;

		{
			// At most the shorter of the two array lengths is copied. Extra entries of
			// outputChannelList are left untouched.
			int to = outputChannelList.length;
			int length = channels.length;

			for (int i = 0; (i < length) && (i < to); ++i) {
				outputChannelList[i] = channels[i];
			}
		}
		outputRate[0] = samplesPerSecond;
		outputResolution[0] = resolution;
	};

	/**
	 * Reports whether processing can proceed for the given sample count and rate.
	 * 
	 * @param count
	 *            the count of the number of available samples
	 * @param samplesPerSecond
	 *            the required count of samples per second
	 * @return always true
	 */
	public boolean canProceed(int count, int samplesPerSecond) {
		// Both arguments are ignored.
		return true;
	}

	/**
	 * Stops saving the selected waveform
	 */
	public void stopSaving() {
		logger.logOemMessage("User: Stop Saving");
		this.saveBuffer = null;
		this.saveStopRequested = true;
	}

	/**
	 * Returns a zero terminated array of characters representing the serial number of the recorder connected to this thread.
	 * 
	 * @return embedded serial number in a zero terminated array of char
	 */
	char[] getSerialBytes() {
		// A null serial is replaced by "NA" and kept, giving {'N','A','\0'}.
		if (recorderSerial == null) {
			recorderSerial = "NA";
		}

		String message = recorderSerial + '\0';
		return message.toCharArray();
	}

	/**
	 * Returns a zero terminated array of characters representing the model of the recorder connected to this thread.
	 * 
	 * @return embedded model information in a zero terminated array of char
	 */
	char[] getModelBytes() {
		if (recorderModel == null) {
			recorderModel = "NA";
		}

		String message = recorderModel + '\0';
		return message.toCharArray();
	}

	/**
	 * Returns the recorder rate in samples per second.
	 * 
	 * @return sample rate value
	 */
	long getSampleRate() {
		// This is 0 until run() has connected.
		return sampleRate;
	}

	/**
	 * The main code for this thread code function. This function schedules the activity of reading data from the electrocardiograph and distributing it to the
	 * client application. When the function completes the thread terminates.
	 */
	@Override
	public void run() {
		final int inputChannelCount = 8;

		int[] inputSamples = new int[inputChannelCount];
		// The filter writes into outputSamples. The samples stored below are the unfiltered
		// inputSamples.
		long[] outputSamples = new long[32];

		boolean[] beatFlag = new boolean[2];
		boolean[] paceFlag = new boolean[2];
		logger.logOutgoingService2("ECG Thread");

		sendStatus("Connecting");

		// A null device is treated the same as a failed connection.
		if ((device != null) && device.connect(deviceAddress)) {
			sendStatus("Connected");
			recorderSerial = device.getSerial();
			recorderModel = device.getModel();
			// sampleRate comes from the device. copyOutput reports the fixed samplesPerSecond set
			// below instead.
			sampleRate = this.device.getSampleRate();

			channelCount = 8;

			this.channels = CHANNEL_ORDER;

			resolution = 2440;
			// These are fixed and not read from the device. AcquisitionHandler assumes 240 when it
			// converts RR intervals to a rate.
			samplesPerSecond = 240;

			// This is sent only after the output configuration is set, so the handler's copyOutput
			// sees eight channels.
			handler.sendEmptyMessage(MSG_CONNECTED);

			device.startStream();
			int saveIndex = 0;

			while (abortRequested == false) {
				try {
					boolean flag = device.readFrame(inputSamples, beatFlag, paceFlag);

					// A failed read sets sampleIndex back to 0, so the record is refilled from its
					// start and beat positions restart.
					if (flag == false) {
						sampleIndex = 0;
						lastBeatIndex = 0;
						continue;
					} else if (beatFlag[0] == true) {
						if (inBeat == false) {
							inBeat = true;

							// Before recording starts, sampleIndex stays 0, so no heart rate is
							// sent. Beats at samples 100 and 280 give an rrInterval of 180.
							if (lastBeatIndex != 0) {
								rrInterval = sampleIndex - lastBeatIndex;

								sendHeartRate();
							}
							lastBeatIndex = sampleIndex;
						}
					} else {
						if (inBeat == true) {
							inBeat = false;
						}
					}

					// Frames before beginProcessing only feed beat detection.
					if (recordBuffer == null) {
						continue;
					}

					if (startupPhase == 0) {
						startupPhase = 1;
						sampleIndex = 0;
						recordBuffer.reset();

					}

					if (session != null) {
						processor.filter(session, channelCount, inputSamples, outputSamples);
					}

					recordBuffer.limit = sampleIndex;
					// The cast keeps the low 16 bits, so 40000 is stored as -25536.
					recordBuffer.getSamples(CHAN_I)[sampleIndex] = (short) inputSamples[0];
					recordBuffer.getSamples(CHAN_II)[sampleIndex] = (short) inputSamples[1];
					recordBuffer.getSamples(CHAN_V1)[sampleIndex] = (short) inputSamples[2];
					recordBuffer.getSamples(CHAN_V2)[sampleIndex] = (short) inputSamples[3];
					recordBuffer.getSamples(CHAN_V3)[sampleIndex] = (short) inputSamples[4];
					recordBuffer.getSamples(CHAN_V4)[sampleIndex] = (short) inputSamples[5];
					recordBuffer.getSamples(CHAN_V5)[sampleIndex] = (short) inputSamples[6];
					recordBuffer.getSamples(Channel.CHAN_V6)[sampleIndex] = (short) inputSamples[7];

					++sampleIndex;

					// This is checked after the increment. With a bufferLength of 2400, index 2399
					// is written and then the record ends.
					if (sampleIndex < bufferLength) {
						if (saveBuffer != null) {
							saveBuffer.limit = saveIndex;
							saveBuffer.getSamples(CHAN_I)[saveIndex] = (short) inputSamples[0];
							saveBuffer.getSamples(CHAN_II)[saveIndex] = (short) inputSamples[1];
							saveBuffer.getSamples(CHAN_V1)[saveIndex] = (short) inputSamples[2];
							saveBuffer.getSamples(CHAN_V2)[saveIndex] = (short) inputSamples[3];
							saveBuffer.getSamples(CHAN_V3)[saveIndex] = (short) inputSamples[4];
							saveBuffer.getSamples(CHAN_V4)[saveIndex] = (short) inputSamples[5];
							saveBuffer.getSamples(CHAN_V5)[saveIndex] = (short) inputSamples[6];
							saveBuffer.getSamples(Channel.CHAN_V6)[saveIndex] = (short) inputSamples[7];
							++saveIndex;

							// The save stops on its own when its buffer is full. Later frames take
							// the else branch, which resets saveIndex to 0.
							if (saveIndex >= saveBuffer.getSampleCount()) {
								saveBuffer = null;
								logger.logOemMessage("System: Stop Saving");
								handler.sendEmptyMessage(MSG_SAVE_STOPPED);

							}
						} else {
							// stopSaving has already nulled saveBuffer. The stop is reported once
							// and the request is then cleared.
							if (saveStopRequested == true) {
								logger.logOemMessage("System: Stop Saving");
								handler.sendEmptyMessage(MSG_SAVE_STOPPED);
								saveStopRequested = false;
							} else {
								saveIndex = 0;
							}
						}
					} else {
						// A full record ends the loop through abortRequested. The statement after
						// the loop still runs.
						recordBuffer = null;
						abortRequested = true;
						handler.sendEmptyMessage(MSG_RECORD_FULL);
					}
				} catch (Exception e) {
					String message = "EcgThread";

					if (e.getMessage() != null) {
						message = e.getMessage();
					}
					logger.logExceptionMessage(message);
				}
			}

			device.stopStream();
		} else {
			sendStatus("Connection Failed");
			handler.sendEmptyMessage(CONNECTION_FAILED);
		}
		logger.logIncomingService("ECG Thread");
	}
}
