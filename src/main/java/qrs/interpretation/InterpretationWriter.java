package qrs.interpretation;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;

import qrs.ecg.EcgCodec;
import qrs.ecg.EcgRecord;
import qrs.ecg.HeaderRecord;
import qrs.ecg.LeadBuffer;

/**
 * Generates electrocardiogram interpretation text from a beat record and
 * writes it to the provided HeaderRecord.
 */
public class InterpretationWriter extends LoggedComponent
{
  public InterpretationWriter(PlatformAdapter p)
  {
    super(p);
  }

  /** 
   * Writes the interpretation messages for a beat record to a header.
   * @param r beat summary table.
   * @param l header that receives the text. 
   * @param y waveform handed to the interpreter.
   * @param z second waveform handed to the interpreter. 
   * @param p codec handed to the interpreter.
   * @param n if true, messages come from appendBlank; otherwise from copyMessage.
   * @return true on success, false if an argument is null or an error occurred.
   */
  public boolean writeReport(EcgRecord r, HeaderRecord l, LeadBuffer y, LeadBuffer z, EcgCodec p, boolean n)
  {
    int result;
    char[] line;
    int remain;
    char[] newBody;
    int leader;
    int numberOfRecords;
    EcgInterpreter rl;
    boolean returnCode;
    line = new char[256];
    assert ((logger != null));
    if((r != null) && (l != null))
    {
      try
      {
        // remain is a character budget for newBody. A message is copied only if it is shorter than
        // what is left, and the CRLF only if more than 2 remain, so at least one slot always stays
        // free for the terminator.
        remain = 1024;
        // A new interpreter is made for each report, since interpret asserts an empty result count
        // on entry. The writer itself is passed as the PlatformAdapter.
        rl = new EcgInterpreter(logger);
        newBody = new char[1024];
        numberOfRecords = rl.interpret(this, r, y, z, p);
        result = 0;
        if(n)
        {
          for (int i = 0; i < numberOfRecords; i++)
          {
            rl.appendBlank(i, line, line.length);
            leader = 0;
            // Measures the message up to its first '\0', at most 256 characters.
            while(leader < line.length)
            {
              if(line[leader] == '\0')
              {
                break;
              }
              leader++;
            }
            // A message that does not fit is dropped entirely; later, shorter ones may still be
            // copied.
            if(remain > leader)
            {
              leader = 0;
              finishWith: {
                // Copies characters until the terminating '\0'; the labelled break ends the loop.
                flag: for(char zeroByte;;)
                {
                  while((zeroByte = line[leader]) == 0)
                  {
                    break flag;
                  }
                  newBody[result] = zeroByte;
                  leader++;
                  result++;
                }
              }
              remain -= leader;
              if(remain > 2)
              {
                newBody[result++] = '\r';
                newBody[result++] = '\n';
                remain -= 2;
              }
            }
          }
        }
        else
        {
          remain = 1024;
          for (int i = 0; i < numberOfRecords; i++)
          {
            rl.copyMessage(this, i, line, line.length);
            leader = 0;
            while(leader < line.length)
            {
              if(line[leader] == '\0')
              {
                break;
              }
              leader++;
            }
            if(remain > leader)
            {
              leader = 0;
              finishWith: {
                flag: for(char zeroByte;;)
                {
                  while((zeroByte = line[leader]) == 0)
                  {
                    break flag;
                  }
                  newBody[result] = zeroByte;
                  leader++;
                  result++;
                }
              }
              remain -= leader;
              if(remain > 2)
              {
                newBody[result++] = '\r';
                newBody[result++] = '\n';
                remain -= 2;
              }
            }
          }
        }
        // result is at most 1023 here because of the budget rule, so the terminator fits.
        newBody[result] = '\0';
        l.setLength(3L);
        l.setTimeOffset(r.timestamp);
        l.setName(newBody);
        returnCode = true;
      }
      catch(Exception e)
      {
        logger.logMemoryError(toString(), 0);
        returnCode = false;
      }
    }
    else
    {
      logger.logOemError("InterpretationInterface", 0, "m or in null");
      returnCode = false;
    }
    return returnCode;
  }
}
