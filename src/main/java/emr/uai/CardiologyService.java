/*
 * Client for a single RequestCardiologistInterpretation operation on the same service, sent over
 * SOAP. The constructor resolves namespace, host and path from RegistryConfig, storing defaults
 * for missing entries. requestInterpretation builds the envelope, adds the account and TID
 * arguments, sends it and parses the Result as an int, returning 0 on any failure. extractResult
 * and logError support that one method, and getHost and getRequestUri give the base class the
 * resolved endpoint.
 */
package emr.uai;

import app.core.PlatformAdapter;
import app.core.CharString;
import app.core.SoapClient;
import app.core.HttpConnector;
import app.core.XmlSection;

import qrs.ecg.RegistryConfig;

import utility.Logger.CardiologyLogger;

public class CardiologyService extends SoapClient {
   /**
    * Used as the call element name, inside the Response/Result lookup path, and as the log label.
    */
   private static char [] requestInterpretationOp  = { 'R', 'e', 'q', 'u', 'e', 's', 't', 'C', 'a', 'r', 'd', 'i', 'o', 'l', 'o', 'g', 'i', 's', 't',
                                                       'I', 'n', 't', 'e', 'r', 'p', 'r', 'e', 't', 'a', 't', 'i', 'o', 'n', '\0' };

   /**
    * Stage messages for logError: creation, receipt and unwrap failures.
    */
   private static char [] packetCreationFailedMsg = { ' ', 'P', 'a', 'c', 'k', 'e', 't', ' ', 'C', 'r', 'e', 'a', 't', 'i', 'o', 'n', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };
   private static char [] packetReceiptFailedMsg  = { ' ', 'P', 'a', 'c', 'k', 'e', 't', ' ', 'R', 'e', 'c', 'e', 'i', 'p', 't', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };
   private static char [] responseUnwrapFailedMsg = { ' ', 'R', 'e', 's', 'p', 'o', 'n', 's', 'e', ' ', 'U', 'n', 'w', 'r', 'a', 'p', ' ', 'F', 'a', 'i', 'l', 'e', 'd', '\0' };

   private static char [] xmlnsAttr               = { 'x', 'm', 'l', 'n', 's', '\0' };
   private static char [] accountElement          = { 'A', 'c', 'c', 'o', 'u', 'n', 't', '\0' };
   private static char [] tidElement              = { 'T', 'I', 'D', '\0' };

   /**
    * Endpoint values set once by the constructor. All three are null if any registry step threw.
    */
   private CharString namespaceUri;
   private CharString host;
   private CharString path;


   public CardiologyService (PlatformAdapter platform, HttpConnector connector, CardiologyLogger logger) {
      super(connector, logger);

      try
      {
         RegistryConfig registry = new RegistryConfig(platform);

         namespaceUri = new CharString();
         // Each missing registry entry is replaced by a default that is also written back to the
         // registry.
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
         // A failure discards all three values, so getHost and getRequestUri then return null.
         this.logger.logExceptionMessage("UAIServiceService");
         namespaceUri = null;
         host = null;
         path = null;
      }
   }


   /**
    * Looks up soap:Envelope/soap:Body/<method>Response/<method>Result. It returns null when the
    * element is absent or an exception occurs.
    */
   private CharString extractResult (XmlSection envelope, char [] method) {
      assert (envelope != null);
      assert (method != null);

      CharString result = null;

      try
      {
         CharString xpath = new CharString();
         xpath.setString("soap:Envelope/soap:Body/");
         xpath.appendChars(method);
         xpath.setString("Response/");
         xpath.appendChars(method);
         xpath.setString("Result");
         result = envelope.findValue(xpath, null);
      }
      catch (Exception ex)
      {
      }

      return result;
   }


   /**
    * Passes the operation name, code 0 and the stage message to the logger.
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

   public int requestInterpretation (long accountId, long tid) {
      // Stays 0 whenever any step fails.
      int result = 0;

      try
      {
      // Create an XML document.
         XmlSection envelope = new XmlSection(logger);

      // Create an envelope.
         XmlSection body = writeEnvelope(envelope);
         if (body != null) {
         // Add method with its parameters into the envelope.
            XmlSection call = body.addChild(requestInterpretationOp);
            if (call != null) {
            // Add namespace to the method.
               call.matches(xmlnsAttr, namespaceUri);

            // Add arguments to the call.
               call.loadSection(accountElement, (int) accountId);
               // Both ids are cast from long to int before sending, which keeps only their low 32
               // bits.
               call.loadSection(tidElement, (int) tid);

            // Send request.
               XmlSection response = sendRequest(envelope);
               if (response != null) {
                  CharString value = extractResult(response, requestInterpretationOp);
                  // The parsed long is narrowed to int.
                  if (value != null)
                     result = (int) value.parseLong();
                  else
                     logError(requestInterpretationOp, responseUnwrapFailedMsg);
               }
               else
                  logError(requestInterpretationOp, packetReceiptFailedMsg);
            }
            else
               logError(requestInterpretationOp, packetCreationFailedMsg);
         }
         else
            logError(requestInterpretationOp, packetCreationFailedMsg);
      }
      catch (Exception ex) {
         // Any exception is logged as a memory error and 0 is returned.
         logger.logMemoryError(this.toString(), 0);
      }

      return result;
   }


   /**
    * Host resolved by the constructor, or null if it failed.
    */
   @Override
   protected CharString getHost() {
      return host;
   }


   /**
    * Service path resolved by the constructor, or null if it failed.
    */
   @Override
   protected CharString getRequestUri() {
      return path;
   }
}
