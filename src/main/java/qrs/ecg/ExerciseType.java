/*
 * Two exercise modes for stress testing: treadmill or ergometer.
 */
package qrs.ecg;

public enum ExerciseType {
    EXTYP_TREADMILL,
    EXTYP_ERGOMETER
}
