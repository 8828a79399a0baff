/*
 * Reads, writes, checks and probes record files for an EcgReport by driving a ScpEcgRecord through
 * its sections in a fixed order. readRecord opens the named file and loads each section into the
 * report. writeRecord creates a record, writes every section, builds the byte image and stores it
 * under the given name, creating the name's directory first. validateFormat and getProcedureType
 * open a file only to inspect its header data. Each read, write and check method catches
 * exceptions, logs them and returns its failure value.
 */
package qrs.scp;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import app.core.StorageFile;
import qrs.ecg.ProcessType;
import qrs.ecg.SignalInfo;
import qrs.ecg.Waveform;
import qrs.report.EcgReport;

public class ScpRecordFile extends LoggedComponent {

   /**
    * This is ASCII '/', the separator writeRecord uses to find the directory part of a file name.
    */
   private static char separator = 47;
   /**
    * Error code passed to logMemoryError when the output file cannot be named, opened or written.
    */
   private static int errorCode = 2;

   public ScpRecordFile(PlatformAdapter adapter) {
      super(adapter);
   }

   public boolean readRecord(EcgReport report) {
      boolean readOk = false;

      try {
         ScpEcgRecord rec = new ScpEcgRecord(this, logger);
         if (report != null && rec.openFile(report.getFileName())) {
            // The session start is saved here and restored after all sections are read, so any
            // value the section readers set is replaced by the one the report had before.
            long oldStart = report.getSessionStart();
            boolean demographicFound = rec.readDemographics(report);
            if (report.getRhythm() != null) {
               // Samples are read with the decoder and the lead set before either is applied to
               // the record; without a rhythm, the Huffman, lead and sample steps are all skipped.
               SignalDecoder decoder = rec.readHuffman();

               LeadTable leads = rec.readLeadSet();
               if (leads != null) {
                  rec.readRhythmSamples(report.getRhythm(), leads, decoder);
                  rec.applyLeadSet(leads);
               }

               rec.applyHuffmanTables(decoder);
            }

            // The non-short-circuit | makes every section reader run, even after one has returned
            // true.
            demographicFound = demographicFound | rec.readInterpretation(report) |
                    rec.readTrendData(report);

            rec.readAnnotations(report);
            rec.readEpisodes(report);
            demographicFound = demographicFound | rec.readComplexData(report) |
                    rec.readRhythmSummaries(report);

            rec.readPacemakerSection(report);
            demographicFound = demographicFound | rec.readBloodPressureData(report) |
                    rec.readBloodPressureResults(report) | rec.readSpirometry(report) |
                    rec.readOtherRecords(report);

            rec.readQrsAnnotations(report);
            rec.readEcgRecords(report);

            // clearDirty comes last, so the freshly loaded report is not seen as changed by the
            // reads above.
            report.markScheduledIfReady();
            report.setSessionStart(oldStart);
            report.clearDirty();
            readOk = true;
         } else {
            logger.reportError("ScpMedicalRecords", 5, "SCP read");
         }
      } catch (Exception ex) {
         logger.reportException(this.toString(), 0);
      }

      return readOk;
   }

   public boolean writeRecord(EcgReport report, char[] fileName) {
      boolean saved = true;
      boolean result = false;
      long[] dataLen = new long[2];
      char dirName[] = new char[512];

      try {
         StorageFile dir = new StorageFile();
         if (report != null && fileName != null) {
            int i;
            // fileName is a zero-terminated char array. A name with no terminator in its first 512
            // chars is refused, and a shorter array with no terminator throws and is logged by the
            // outer catch.
            for (i = 0; i < 512 && fileName[i] != 0; ++i) {}
            if (i >= 512) {
               logger.reportError("ScpMedicalRecords", 3, "File Name larger than 512 characters");
            } else {
               report.setFileName(fileName);

               try {
                  ScpEcgRecord rec = new ScpEcgRecord(this, logger);
                  if (rec.createFile((int)report.getRhythmLimit())) {
                     rec.writeDemographics(report);
                     rec.writeHuffmanTables();
                     if (report.getRhythm() != null) {
                        Waveform waveform = rec.readLeadDefinition(report);
                        if (waveform != null) {
                           rec.writeRhythmSamples(waveform);
                        } else {
                           logger.reportError("ScpMedicalRecords", 0, "PutLeadDefinition");
                        }
                     }

                     rec.writeStatements(report);
                     rec.writeTrendData(report);
                     rec.writeAnnotations(report);
                     rec.writeEpisodes(report);
                     rec.writeComplexData(report);
                     rec.writeRhythmSummaries(report);
                     rec.writePacemakerData(report);
                     rec.writeBloodPressureData(report);
                     rec.writeBloodPressureResults(report);
                     rec.writeSpirometryData(report);
                     rec.writeQrsAnnotationData(report);
                     rec.writeEcgRecords(report);
                     // buildFile returns the finished byte image and puts its length in
                     // dataLen[0], which is the number of bytes writeBytes stores.
                     byte[] data = rec.buildFile(dataLen);
                     if (data != null) {
                        int j;
                        for (j = 0; j < 512 && fileName[j] != 0; ++j) {
                           dirName[j] = fileName[j];
                        }

                        // j now indexes the last character, and the scan back stops at the last
                        // separator. For "a/b/c.scp" the directory "a/b" is created when missing;
                        // a name with no separator, or with its only one at index 0, creates no
                        // directory.
                        --j;

                        // cut the name at the last separator to get the directory
                        while (j > 0 && dirName[j] != separator) {
                           --j;
                        }

                        if (j > 0) {
                           dirName[j] = 0;
                           if (!dir.isDirectoryFromChars(dirName)) {
                              dir.makeDirectoriesFromChars(dirName);
                           }
                        }

                        // The three steps short-circuit, so a failed name or open skips the write;
                        // closeOutput runs in either case.
                        if (dir.setFileName(fileName) && dir.openForWriting(true,
                                logger) && dir.writeBytes(data, dataLen[0])) {
                           report.clearDirty();
                           String msg = new StringBuilder()
                                   .append("SCP Save Test Record [")
                                   .append(fileName)
                                   .append("]")
                                   .toString();
                           if (msg != null) {
                              logger.logSystemMessage(msg.toCharArray());
                           }
                        } else {
                           logger.logMemoryError("ScpMedicalRecords", errorCode);
                           saved = false;
                        }
                        dir.closeOutput();
                     } else {
                        logger.reportError("ScpMedicalRecords", 1, "FinalizeRecordHeader");
                        saved = false;
                     }
                  } else {
                     logger.reportError("ScpMedicalRecords", 2, "FormatRecordHeader");
                     saved = false;
                  }
                  // result stays false if any step above threw.
                  result = saved;
               } catch (Exception ex) {
                  logger.reportException(this.toString(), 0);
               }
            }
         } else {
            logger.reportError("ScpMedicalRecords", 4, "Test or File Name null");
         }
      } catch (Exception ex) {
         logger.reportException(this.toString(), 0);
      }

      return result;
   }

   public boolean validateFormat(char[] fileName, SignalInfo info) {
      boolean result = false;

      try {
         EcgReport report = new EcgReport();

         ScpEcgRecord rec = new ScpEcgRecord(this, logger);
         if (fileName != null && rec.openFile(fileName)) {
            // QRSPROC_LAST is the default. Unless readDemographics sets another mode, the type is
            // neither ABPM nor spirometry, so a compressed file is rejected.
            report.setReportMode(ProcessType.QRSPROC_LAST);
            rec.readDemographics(report);
            // Only ABPM and spirometry records can be compressed and still count as valid.
            if (report.getReportMode() != ProcessType.QRSPROC_ABPM && report.getReportMode() != ProcessType.QRSPROC_SPIRO && rec.isCompressed()) {
               result = false;
            } else {
               // When info is given, the lead set and rhythm data fill it, and the complex and
               // rhythm summary counts go into total and count.
               if (info != null) {
                  LeadTable tbl = rec.readLeadSet();
                  rec.readRhythmInfo(tbl, info);
                  rec.applyLeadSet(tbl);
                  info.total = rec.getComplexCount();
                  info.count = rec.getRhythmSummaryCount();
               }

               result = true;
            }
         } else {
            StringBuilder sb = new StringBuilder();
            sb.append("IsValidFormat: [");
            if (fileName == null) {
               sb.append("null");
            } else {
               sb.append(fileName);
            }

            sb.append("]");
            String msg = sb.toString();
            if (msg != null) {
               logger.logOemError("ScpMedicalRecords", 6, msg.toCharArray());
            }
         }
      } catch (Exception ex) {
         logger.reportException(this.toString(), 0);
      }

      return result;
   }

   public ProcessType getProcedureType(char[] fileName) {
      // QRSPROC_LAST is returned when the file cannot be opened or reading throws.
      ProcessType procType = ProcessType.QRSPROC_LAST;

      try {
         ScpEcgRecord rec = new ScpEcgRecord(this, logger);
         if (rec.openFile(fileName)) {
            procType = rec.readProcessType();
         } else {
            logger.reportError("ScpMedicalRecords", 7, "GetProcedureType");
         }
      } catch (Exception ex) {
         logger.reportException(this.toString(), 0);
         procType = ProcessType.QRSPROC_LAST;
      }

      return procType;
   }
}
