package qrs.ecg;

/**
 * Beat information cell of a WaveformReader.
 */
public class Cell {
}
