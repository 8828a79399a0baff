/*
 * Plain public holder that RegistrationInfo fills with permission values.
 */
package qrs.ecg;

public class PermissionFlags {
	public int level;
	public int standardFlag;
	public int limit;
	public int speedClass;
	public int hiresFlag;
	public int holterFlag;
	public int reserved;
}
