package emr.uai;

import app.core.HttpConnector;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

/// This class provides methods to schedule remote analysis of a test record.

public class AnalysisScheduler
{
    private CardiologyLogger log;          ///< Debugging log.
    private PlatformAdapter connection;  ///< Platform context.


// ********************************************************************************
/// Class constructor.
/// @param ctx Platform context.
/// @param msg Debugging log.

    public AnalysisScheduler(PlatformAdapter ctx, CardiologyLogger msg)
    {
        assert ctx != null;
        assert msg != null;

        log = msg;
        connection = ctx;
    }


// ********************************************************************************************
/// This method schedules remote analysis of a test record.
/// @return True if successful, false otherwise.

    public boolean scheduleAnalysis(long recordId, long testId)
    {
        // Any nonzero interpretation result, negative included, counts as scheduled. Zero or an
        // exception returns false.
        boolean isUploaded = false;
        HttpConnector session;
        CardiologyService station;
        long result;

        try {
            // A new connector and service are built per request; none is kept on the instance.
            session = new HttpConnector(log);
            station = new CardiologyService(connection,session,log);

            result = station.requestInterpretation(recordId,testId);

            if (result != 0) {
                isUploaded = true;
            }
        }
        catch (Exception e1) {
            log.logMemoryError(toString(),0);
        }

        return(isUploaded);
    }
}
