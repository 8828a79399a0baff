package qrs.ecg;

/**
 * Beat state slot of a WaveformReader.
 */
public class StateHolder {
}
