package qrs.ecg;

/**
 * The serial as the transfer-key screen reads and writes it (SKID).
 */
public class SkidRecord extends SerialNumber {
}
