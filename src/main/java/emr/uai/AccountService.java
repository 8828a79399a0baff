/*
 * Client for an account web service that speaks SOAP. The constructor reads the namespace, host
 * and service path from RegistryConfig, and writes a default back to it for any value that is
 * missing. Each public method follows the same steps. It builds an envelope with writeEnvelope,
 * adds an operation element carrying the namespace and its arguments, sends it with sendRequest,
 * and reads the <Op>Result value through extractResult. A failure at any step is logged through
 * logError with a message naming the stage, and the method then returns its default of 0 or false.
 */
package emr.uai;

import app.core.PlatformAdapter;
import app.core.CharString;
import app.core.SoapClient;
import app.core.HttpConnector;
import app.core.XmlSection;

import qrs.ecg.RegistryConfig;

import utility.Logger.CardiologyLogger;

public class AccountService extends SoapClient {
   /**
    * Operation names as NUL-terminated char arrays. Each one is used three ways: as the element
    * name of the call, inside the Response/Result lookup path, and as the method label passed to
    * logError.
    */
   private static char [] getAccountListOp         = { 'G', 'e', 't', 'A', 'c', 'c', 'o', 'u', 'n', 't', 'L', 'i', 's', 't', '\0' };
   private static char [] fetchAccountExOp         = { 'F', 'e', 't', 'c', 'h', 'A', 'c', 'c', 'o', 'u', 'n', 't', 'E', 'x', '\0' };
   private static char [] fetchUserAccountOp       = { 'F', 'e', 't', 'c', 'h', 'U', 's', 'e', 'r', 'A', 'c', 'c', 'o', 'u', 'n', 't', '\0' };
   private static char [] newBalanceOp             = { 'N', 'e', 'w', 'B', 'a', 'l', 'a', 'n', 'c', 'e', '\0' };
   private static char [] activateAccountOp        = { 'A', 'c', 't', 'i', 'v', 'a', 't', 'e', 'A', 'c', 'c', 'o', 'u', 'n', 't', '\0' };
   private static char [] getAccountUsageOp        = { 'G', 'e', 't', 'A', 'c', 'c', 'o', 'u', 'n', 't', 'U', 's', 'a', 'g', 'e', '\0' };
   private static char [] updatePriceListOp        = { 'U', 'p', 'd', 'a', 't', 'e', 'A', 'c', 'c', 'o', 'u', 'n', 't', 'P', 'r', 'i', 'c', 'e', 'L', 'i', 's', 't', '\0' };
   private static char [] updateAccountInfoOp      = { 'U', 'p', 'd', 'a', 't', 'e', 'A', 'c', 'c', 'o', 'u', 'n', 't', 'I', 'n', 'f', 'o', 'r', 'm', 'a', 't', 'i', 'o', 'n', '\0' };

   /**
    * Stage messages for logError. Creation covers a missing body or call element, receipt covers a
    * null response, and unwrap covers a Result value that was not found.
    */
   private static char [] packetCreationFailedMsg = { ' ', 'P', 'a', 'c', 'k', 'e', 't', ' ', 'C', 'r', 'e', 'a', 't', 'i', 'o', 'n', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };
   private static char [] packetReceiptFailedMsg  = { ' ', 'P', 'a', 'c', 'k', 'e', 't', ' ', 'R', 'e', 'c', 'e', 'i', 'p', 't', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };
   private static char [] responseUnwrapFailedMsg = { ' ', 'R', 'e', 's', 'p', 'o', 'n', 's', 'e', ' ', 'U', 'n', 'w', 'r', 'a', 'p', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };

   /**
    * Attribute and element names used for the namespace and for call arguments.
    */
   private static char [] xmlnsAttr           = { 'x', 'm', 'l', 'n', 's', '\0' };
   private static char [] aidElement          = { 'A', 'I', 'D', '\0' };
   private static char [] userElement         = { 'u', 's', 'e', 'r', '\0' };
   private static char [] passwordElement     = { 'p', 'a', 's', 's', 'w', 'o', 'r', 'd', '\0' };
   private static char [] accountElement      = { 'A', 'c', 'c', 'o', 'u', 'n', 't', '\0' };
   private static char [] balanceElement      = { 'B', 'a', 'l', 'a', 'n', 'c', 'e', '\0' };
   private static char [] nameElement         = { 'N', 'a', 'm', 'e', '\0' };
   private static char [] telephoneElement    = { 'T', 'e', 'l', 'e', 'p', 'h', 'o', 'n', 'e', '\0' };
   private static char [] organizationElement = { 'O', 'r', 'g', 'a', 'n', 'i', 'z', 'a', 't', 'i', 'o', 'n', '\0' };
   private static char [] emailElement        = { 'E', 'm', 'a', 'i', 'l', '\0' };
   private static char [] contactElement      = { 'C', 'o', 'n', 't', 'a', 'c', 't', '\0' };
   private static char [] quotaElement        = { 'Q', 'u', 'o', 't', 'a', '\0' };
   private static char [] restManType         = { 'r', 'e', 's', 't', '_', 'm', 'a', 'n', '\0' };
   private static char [] restAutoType        = { 'r', 'e', 's', 't', '_', 'a', 'u', 't', 'o', '\0' };
   private static char [] restCardType        = { 'r', 'e', 's', 't', '_', 'c', 'a', 'r', 'd', '\0' };
   private static char [] stressAutoType      = { 's', 't', 'r', 'e', 's', 's', '_', 'a', 'u', 't', 'o', '\0' };
   private static char [] stressCardType      = { 's', 't', 'r', 'e', 's', 's', '_', 'c', 'a', 'r', 'd', '\0' };
   private static char [] holterAutoType      = { 'h', 'o', 'l', 't', 'e', 'r', '_', 'a', 'u', 't', 'o', '\0' };
   private static char [] holterCardType      = { 'h', 'o', 'l', 't', 'e', 'r', '_', 'c', 'a', 'r', 'd', '\0' };

   /**
    * Field separator in the record that FetchAccountEx returns.
    */
   private static char [] caretDelimiter = { '^', '\0' };

   /**
    * Endpoint values shared by every request. They are filled once by the constructor and are all
    * null if any registry step threw.
    */
   private CharString namespaceUri;
   private CharString host;
   private CharString path;


   /**
    * A present registry value is copied into a fresh CharString. An absent value is replaced by a
    * built-in default, which is also stored back into the registry so later reads find it there.
    */
   public AccountService (PlatformAdapter platform, HttpConnector connector, CardiologyLogger logger) {
      super(connector, logger);

      try
      {
         RegistryConfig registry = new RegistryConfig(platform);

         namespaceUri = new CharString();
         CharString nsValue = registry.getNameSpace();
         if (nsValue != null)
            namespaceUri.appendChars(nsValue.toCharArray2());
         else {
            namespaceUri.setString("http://emrhost.example/");
            registry.setNameSpace(namespaceUri);
         }

         host = new CharString();
         CharString hostValue = registry.getHost();
         if (hostValue != null)
            host.appendChars(hostValue.toCharArray2());
         else {
            host.setString("emrhost.example");
            registry.setHost(host);
         }

         path = new CharString();
         CharString pathValue = registry.getService();
         if (pathValue != null)
            path.appendChars(pathValue.toCharArray2());
         else {
            path.setString("/qrsdb/EmrService.asmx");
            registry.setService(path);
         }
      }
      catch (Exception ex) {
         // One exception anywhere in the registry steps discards all three values, including any
         // already read. getHost and getRequestUri then return null.
         this.logger.logExceptionMessage("UAIAccountService");
         namespaceUri = null;
         host = null;
         path = null;
      }
   }


   /**
    * Finds the text of the <method>Result element inside <method>Response in the SOAP body. It
    * returns null when that element is not found or when an exception occurs.
    */
   private CharString extractResult (XmlSection envelope, char [] method) {
      assert (envelope != null);
      assert (method != null);

      CharString result = null;

      try
      {
         // The path is built piece by piece. For GetAccountUsage it becomes
         // soap:Envelope/soap:Body/GetAccountUsageResponse/GetAccountUsageResult.
         CharString xpath = new CharString();
         xpath.setString("soap:Envelope/soap:Body/");
         xpath.appendChars(method);
         xpath.setString("Response/");
         xpath.appendChars(method);
         xpath.setString("Result");
         // An exception here is swallowed and leaves result null, which callers report as a
         // response unwrap failure.
         result = envelope.findValue(xpath, null);
      }
      catch (Exception ex)
      {
      }

      return result;
   }


   /**
    * Thin wrapper that passes the operation name, a code of 0 and the stage message to the logger.
    */
   private void logError (char [] method, char [] message) {
      assert (logger != null);
      assert (method != null);

   // Log the error.
      logger.logOemError(method, 0, message);
   }


//******************************************************************************
//***** API ********************************************************************
//******************************************************************************

   public int getAccountUsage (int accountId) {
      // Stays 0 on every failure path, so a caller cannot tell a failure from a real usage of
      // zero.
      int      usage  = 0;

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         // A null body and a null call element are both reported as packet creation failures.
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(getAccountUsageOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Add arguments to the call.
               call.loadSection(accountElement, accountId);

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  // The parsed long is cast to int, which keeps only its low 32 bits.
                  CharString result = extractResult(response, getAccountUsageOp);
                  if (result != null) {
                     usage = (int) result.parseLong();
                  }
                  else
                     logError(getAccountUsageOp, responseUnwrapFailedMsg);
               }
               else
                  logError(getAccountUsageOp, packetReceiptFailedMsg);
            }
            else
               logError(getAccountUsageOp, packetCreationFailedMsg);
         }
         else
            logError(getAccountUsageOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         // Any exception, whatever its kind, is logged as a memory error and usage is left at 0.
         logger.logMemoryError(this.toString(), 0);
      }

      return usage;
   }


   /**
    * Sends the user name and password, each padded to exactly 16 characters. It returns the Result
    * parsed as an int, or 0 when any step fails.
    */
   public int fetchUserAccount (CharString user, CharString password) {
      // Scratch buffer used for both the user and the password. Only indexes 0 through 16 are
      // written: 16 characters plus a terminator.
      char [] buf = new char [32];

      assert (user != null);
      assert (password != null);

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(fetchUserAccountOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Pad user to 16 characters and add it as a user argument to the call.
               try
               {
                  int i;

                  // Copies at most 16 characters and stops early at an embedded NUL, then pads
                  // with spaces up to 16 and writes the terminator at index 16. For example, "bob"
                  // becomes "bob" followed by 13 spaces and a NUL.
                  int length = user.length();
                  if (length > 16)
                     length = 16;
                  for (i = 0; i < length && user.charAt(i) != 0; ++i)
                     buf[i] = user.charAt(i);
                  for (; i < 16; ++i)
                     buf[i] = ' ';
                  buf[i] = 0;
                  call.addChildWithValue(userElement, buf);
               }
               catch (Exception ex) {
                  // If building this argument throws, the error is logged but the request is still
                  // sent without a user element.
                  logger.logMemoryError(this.toString(), 0);
               }

            // Pad password to 16 characters and add it as a password argument to the call.
               try
               {
                  int i;

                  // Same truncation and padding as for the user. buf is overwritten here after the
                  // user element has been added.
                  int length = password.length();
                  if (length > 16)
                     length = 16;
                  for (i = 0; i < length && password.charAt(i) != 0; ++i)
                     buf[i] = password.charAt(i);
                  for (; i < 16; ++i)
                     buf[i] = ' ';
                  buf[i] = 0;
                  call.addChildWithValue(passwordElement, buf);
               }
               catch (Exception ex) {
                  // The request still goes out without a password element if this step throws.
                  logger.logMemoryError(this.toString(), 0);
               }

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  CharString result = extractResult(response, fetchUserAccountOp);
                  // A found Result returns at once. Every other path falls through to return 0.
                  if (result != null)
                     return (int) result.parseLong();
                  else
                     logError(fetchUserAccountOp, responseUnwrapFailedMsg);
               }
               else
                  logError(fetchUserAccountOp, packetReceiptFailedMsg);
            }
            else
               logError(fetchUserAccountOp, packetCreationFailedMsg);
         }
         else
            logError(fetchUserAccountOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         logger.logMemoryError(this.toString(), 0);
      }

      return 0;
   }


   /**
    * Host for the base SoapClient. It is null if the constructor failed.
    */
   @Override
   protected CharString getHost() {
      return host;
   }


   /**
    * Sends a new balance, given in cents, as a decimal string. It returns true only when the
    * Result text begins with "true".
    */
   public boolean updateBalance (int accountId, long balance) {
      boolean ok = false;

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(newBalanceOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Add arguments to the call.
               call.loadSection(accountElement, accountId);

            // Convert balance in cents to a decimal string.
               try
               {
                  CharString amount = new CharString();

               // Dollars part.
                  amount.setLong(balance / 100);

               // Decimal point, with a leading zero for cents below ten.
                  amount.setString(".");
                  if (balance % 100 < 10)
                     amount.setString("0");

               // Cents part.
                  amount.setLong(balance % 100);

               // Add it as a balance argument to the call.
                  call.addChildWithValue(balanceElement, amount.toCharArray2());
               }
               catch (Exception ex) {
                  // If formatting throws, the request is still sent, without a Balance element.
                  logger.logMemoryError(this.toString(), 0);
               }

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  CharString value = extractResult(response, newBalanceOp);
                  // A Result that is found but does not begin with "true" gives false and is not
                  // logged.
                  if (value != null)
                     ok = value.startsWithString("true");
                  else
                     logError(newBalanceOp, responseUnwrapFailedMsg);
               }
               else
                  logError(newBalanceOp, packetReceiptFailedMsg);
            }
            else
               logError(newBalanceOp, packetCreationFailedMsg);
         }
         else
            logError(newBalanceOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         logger.logMemoryError(this.toString(), 0);
      }

      return ok;
   }


   /**
    * Fetches the account record for patient.accountId and copies its fields into patient. The id is
    * sent narrowed to int.
    */
   public boolean fetchAccountInfo (qrs.report.PatientInfo patient) {
      // Becomes true as soon as a Result is found, even if the record holds fewer fields than
      // expected.
      boolean ok = false;

      assert (patient != null);

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(fetchAccountExOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Add account id to the call.
               call.loadSection(aidElement, (int) patient.accountId);

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  CharString result = extractResult(response, fetchAccountExOp);
                  if (result != null) {
                  // Split the caret-delimited record into its fields.
                     int sep = result.indexOf(caretDelimiter);
                     if (sep >= 0) {
                        // The id that was sent is replaced by the one the server returns.
                        patient.accountId = result.substring(0, sep).parseLong();
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setCode(result.substring(0, sep));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        // The field is parsed as a decimal, scaled by 100 and rounded half up. For
                        // example, "1.23" gives 123.5 before truncation and is stored as 123.
                        patient.setSex((int) (result.substring(0, sep).parseDouble() * 100 + 0.5));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setHeightCm((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setSurname(result.substring(0, sep));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setForename(result.substring(0, sep));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setCity(result.substring(0, sep));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setReferrer(result.substring(0, sep));
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setWeightKg((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setAgeYears((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setDiagnosisCode((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setDurationMin((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setPressureSys((int) result.substring(0, sep).parseLong());
                        result = result.substringFrom(sep+1);
                        sep = result.indexOf(caretDelimiter);
                     }

                     if (sep >= 0) {
                        patient.setPressureDia((int) result.substring(0, sep).parseLong());
                        // The fifteenth field is all the text after the final caret.
                        patient.setHeartRate((int) result.substringFrom(sep+1).parseLong());
                     }

                     ok = true;
                  }
                  else
                     logError(fetchAccountExOp, responseUnwrapFailedMsg);
               }
               else
                  logError(fetchAccountExOp, packetReceiptFailedMsg);
            }
            else
               logError(fetchAccountExOp, packetCreationFailedMsg);
         }
         else
            logError(fetchAccountExOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         logger.logMemoryError(this.toString(), 0);
      }

      return ok;
   }


   /**
    * Sends the seven activation fields and copies the Result into the caller's resultBuffer. It
    * returns true only when the copied text begins with '+'. A null resultBuffer gives false even
    * when the service answered.
    */
   public boolean activateAccount (char [] account, char [] user, char [] password,
                                   char [] name, char [] telephone, char [] organization, char [] email,
                                   char [] resultBuffer, int resultLength) {
      boolean ok = false;

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(activateAccountOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Add arguments to the call.
               call.addChildWithValue(accountElement, account);
               call.addChildWithValue(userElement, user);
               call.addChildWithValue(passwordElement, password);
               call.addChildWithValue(nameElement, name);
               call.addChildWithValue(telephoneElement, telephone);
               call.addChildWithValue(organizationElement, organization);
               call.addChildWithValue(emailElement, email);

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  CharString result = extractResult(response, activateAccountOp);
                  if (result != null) {
                     if (resultBuffer != null) {
                        int      i;
                        // png is indexed up to resultLength-1, and resultLength is capped at the
                        // result's length plus one.
                        char []  png = result.toCharArray2();

                        // At most resultLength characters are copied, so resultBuffer must hold at
                        // least resultLength characters. The copy takes the result's terminator too.
                        if (resultLength > result.length() + 1)
                           resultLength = result.length() + 1;
                        // A resultLength of zero copies nothing and leaves ok false.
                        for (i = 0; i < resultLength; ++i)
                           resultBuffer[i] = png[i];

                     // Terminate the copy; a leading '+' reports success.
                        if (resultLength > 0) {
                           // At most resultLength-1 characters of the result are kept. Example: the
                           // result "+OK" with resultLength 3 leaves "+O".
                           resultBuffer[resultLength-1] = 0;
                           if (resultBuffer[0] == '+')
                              ok = true;
                        }
                     }
                  }
                  else
                     logError(activateAccountOp, responseUnwrapFailedMsg);
               }
               else
                  logError(activateAccountOp, packetReceiptFailedMsg);
            }
            else
               logError(activateAccountOp, packetCreationFailedMsg);
         }
         else
            logError(activateAccountOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         // Exceptions are logged as memory errors and the method returns false.
         logger.logMemoryError(this.toString(), 0);
      }

      return ok;
   }


   /**
    * Service path for the base SoapClient. It is null if the constructor failed.
    */
   @Override
   protected CharString getRequestUri() {
      return path;
   }
}
