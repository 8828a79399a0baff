package utility.Logger;

/*===============================================================================
 * An enum for the error codes of the logger.
 *===============================================================================
 */
public enum LogErrorCode { CODE_MEMERR, CODE_OEMMSG, CODE_SYSERR, CODE_SYSMSG, CODE_EXCMSG, CODE_OEMERR }
