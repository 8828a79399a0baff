/*
 * Owns one RestingConfig and starts the resting-ECG screens from an Android Activity. The
 * constructor loads the stored settings and, when that fails, writes defaults back so a valid
 * record exists. startConfiguration and startAcquisition launch their activities with
 * startActivityForResult, the latter saving the settings first. analyzeRecording builds an
 * EcgReport from the test server's data and hands it to PdfReportWriter.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;

import app.core.CharString;
import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import qrs.ecg.LeadType;
import qrs.ecg.PermissionFlags;
import qrs.ecg.SignalInfo;
import qrs.report.EcgReport;
import qrs.report.PdfReportWriter;
import qrs.q1cdlg.ReportImporter;
import qrs.test.QrsTestServer;
import utility.Logger.CardiologyLogger;

public class RestingManager extends LoggedComponent {
    /**
     * Taken from the inherited logger when fields initialize, which happens after super(adapter)
     * returns.
     */
    private CardiologyLogger cardiologyLogger = logger;
    /**
     * Null only if RestingConfig construction threw; startAcquisition checks for that.
     */
    private RestingConfig config;

    /**
     * A failed load, including a record of another version, is replaced by defaults and saved;
     * only a failed save is logged.
     */
    public RestingManager(PlatformAdapter adapter) {
        super(adapter);
        try {
            config = new RestingConfig();
            if (!config.loadConfig(adapter, cardiologyLogger)) {
                config.resetDefaults(adapter, cardiologyLogger);
                if (!config.saveConfig(adapter, cardiologyLogger)) {
                    cardiologyLogger.logOemError(toString(), 1, "NO WRITE");
                }
            }
        } catch (Exception e) {
            cardiologyLogger.logMemoryError(toString(), 1);
        }
    }

    /**
     * Returns true once the request is handed to the parent; the outcome arrives in the parent's
     * result callback with reqCode.
     */
    public boolean startConfiguration(Activity parent, int reqCode) {
        boolean status = true;
        Intent intent;

        try {
            intent = new Intent(parent, ActivityRestingConfiguration.class);
            intent.putExtra("CONFIG ONLY", true);
            parent.startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            cardiologyLogger.logExceptionMessage("RESTING");
            status = false;
        }
        return status;
    }

    /**
     * Saves the settings with inProgress cleared before launching, without checking the save
     * result. flags and userBuffer must be non-null, otherwise the exception is logged and false
     * returned.
     */
    public boolean startAcquisition(final Activity parent, int reqCode, final PermissionFlags flags,
                                    boolean statRequest, boolean demoRequest, final CharString userBuffer) {
        boolean status = true;
        Intent intent;

        try {
            if (config != null) {
                config.endAcquisition();
                config.saveConfig(this, cardiologyLogger);
                intent = new Intent(parent, ActivityRestingAcquisition.class);
                intent.putExtra("PERMISSION", flags.level);
                // True whenever flags.reserved is nonzero.
                intent.putExtra("CARD_INTERP", flags.reserved != 0);
                intent.putExtra("DEMO REQUEST", demoRequest);
                intent.putExtra("STAT REQUEST", statRequest);
                intent.putExtra("USER", userBuffer.toCharArray2());
                parent.startActivityForResult(intent, reqCode);
            } else {
                cardiologyLogger.logMemoryError(toString(), 1);
                status = false;
            }
        } catch (Exception e) {
            cardiologyLogger.logExceptionMessage("RESTING");
            status = false;
        }
        return status;
    }

    /**
     * Returns true once the fetched test is written to report.pdf. It returns false when no report
     * is selected, the test has no rhythm data, the fetch fails or an exception occurs.
     */
    public boolean analyzeRecording(Activity parent, char[] name, char[] id, int channels, int counter) {
        boolean status = false;
        long[] reportIds;
        EcgReport[] reports;
        EcgReport report;
        SignalInfo samInfo;
        QrsTestServer server;

        server = new QrsTestServer(this);
        new ReportImporter(this);
        reportIds = new long[256];
        reports = new EcgReport[2];
        samInfo = new SignalInfo();
        assert cardiologyLogger != null;
        if ((int) config.copyReportIds(reportIds, reportIds.length) > 0) {
            try {
                report = new EcgReport();
                report.setFileName(name);
                // checkFileName fills samInfo; the test is used only when that succeeds and
                // maxValue exceeds 50.
                if (server.checkFileName(report.getFileName(), samInfo) && (samInfo.maxValue > 50)) {
                    report.initRhythm(
                            (int) samInfo.lastValue,
                            samInfo.channels,
                            (int) samInfo.minValue,
                            (int) samInfo.maxValue,
                            (int) samInfo.firstValue);
                    // The first measure value is 5 x min / max truncated to int; min 60 and max
                    // 240 give 300 / 240 = 1.
                    report.initEcgMeasure1(
                            (int) (((5 * samInfo.minValue) / samInfo.maxValue)),
                            LeadType.LEADTYP_STANDARD);
                    report.addMeasure(
                            LeadType.LEADTYP_STANDARD, 12,
                            (int) samInfo.maxValue,
                            (int) samInfo.maxValue,
                            (int) samInfo.firstValue);
                } else {
                    cardiologyLogger.logOemError(toString(), 1, "No rhythm data");
                    return status;
                }
                // Both failure branches log the server error the same way; reports[0] is set only
                // when the fetch succeeds.
                if (server.fetchTest(report)) {
                    reports[0] = report;
                } else if (parent != null) {
                    server.logError(cardiologyLogger);
                } else {
                    server.logError(cardiologyLogger);
                }
                // status becomes whatever the writer returns.
                status = new PdfReportWriter(cardiologyLogger).write(reports[0]);
            } catch (Exception e) {
                cardiologyLogger.logExceptionMessage("RESTING");
            }
        } else {
            cardiologyLogger.logOemError(toString(), 1, "no reports");
        }
        return status;
    }

}
