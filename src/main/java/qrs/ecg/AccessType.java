/*
 * Declares four access-type constants, ordered as they are declared.
 */
package qrs.ecg;

public enum AccessType {
	AT_CREATE,
	AT_UPDATE,
	AT_REQ_CARD_INT,
	AT_REQ_AUTO_INT;
}
