package qrs.ecg;

/**
 * Object that owns a record; records only keep a reference to it.
 */
public class RecordOwner {
}
