/*
 * Patient sex values: SEX_NA, male and female.
 */
package qrs.ecg;

public enum Sex
{
	SEX_NA,
	SEX_MALE,
	SEX_FEMALE
}
