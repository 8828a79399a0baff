/*
 * Three combining modes: single, median and average, carrying no data.
 */
package qrs.ecg;

public enum CombineType {
	CT_SINGLE, CT_MEDIAN, CT_AVERAGE
};
