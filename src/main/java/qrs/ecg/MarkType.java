/*
 * Six mark type constants; ordinals follow the declaration order.
 */
package qrs.ecg;

public enum MarkType {
	MKTYP_PON,
	MKTYP_POFF,
	MKTYP_QRSON,
	MKTYP_QRSOFF,
	MKTYP_TOFF,
	MKTYP_ST
}
