/*
 * Declares four constants naming filter variants, selectable as one enum value.
 */
package app.core;

public enum FilterType
{
	BWF_LPF,
	BWF_HPF,
	BWF_BPF,
	BWF_BSF
}
