package qrs.ecg;

/** 
 * empty record class.
 */
public class EmptyRecord {
}
