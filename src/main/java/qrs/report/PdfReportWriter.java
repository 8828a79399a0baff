/*
 * Builds a single-page PDF by hand. write collects text and line-drawing operators into one
 * content stream and wraps it with a catalog, a page tree, a page and two standard Helvetica
 * fonts. It records each object's offset for the cross-reference table and writes the bytes to
 * report.pdf through StorageFile. showText and num produce the content operators, and text turns
 * the report's zero-terminated char arrays into strings; any exception is logged and gives false.
 */
package qrs.report;

import app.core.StorageFile;
import qrs.ecg.Channel;
import qrs.ecg.LeadSet;
import qrs.ecg.Waveform;
import utility.Logger.CardiologyLogger;

/**
 * Writes the report of one test as a one-page plain PDF, report.pdf in the external storage root:
 * the patient line, the measurements, the interpretation and the recorded leads drawn at 25 mm/s
 * and 10 mm/mV. The waveform gives its sample rate, and its gain in nV of one count.
 */
public class PdfReportWriter
{
	private static final char[] FILE_NAME = "report.pdf\0".toCharArray();
	/**
	 * LEADS and LEAD_NAMES pair by index, and the rows are drawn in this order from top to bottom.
	 */
	private static final Channel[] LEADS = { Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
			Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6 };
	private static final String[] LEAD_NAMES = { "I", "II", "V1", "V2", "V3", "V4", "V5", "V6" };
	// Points per millimetre, on a landscape letter page of 792 x 612 points
	private static final double MM = 72.0 / 25.4;

	private CardiologyLogger logger;

	public PdfReportWriter(CardiologyLogger logger)
	{
		this.logger = logger;
	}

	/**
	 * Returns false, writing nothing, when there is no report or it holds no rhythm data.
	 */
	public boolean write(EcgReport report)
	{
		boolean result = false;
		// One 4096-character buffer is reused for every formatted report field, and text reads it
		// only up to the first '\0'.
		char[] buffer = new char[4096];

		try
		{
			if (report == null || report.getRhythm() == null)
			{
				logger.logOemError("PdfReportWriter", 1, "No rhythm data");
				return false;
			}
			StringBuilder page = new StringBuilder();

			String line = text(report.formatNameForward(buffer, buffer.length)).trim()
					+ "    ID: " + text(report.getMedCode())
					+ "    " + text(report.formatPatientLine(buffer, buffer.length));
			// PDF y runs upward from the bottom edge, so 576 is 36 points below the top of the
			// 612-point page.
			showText(page, "F2", 12, 36, 576, line);

			// The same values as the summary screen shows
			LeadSet interp = report.getMeasurement(0);
			if (interp != null)
			{
				qrs.ecg.EcgRecord header = interp.header;
				showText(page, "F1", 10, 36, 558, "HR " + header.getHeartRate() + " bpm    PR "
						+ header.getPrInterval() + " ms    QRS " + header.getQrsDuration() + " ms    QT/QTc "
						+ header.getQtInterval() + "/" + header.getQtcInterval() + " ms    P/QRS/T axes "
						+ header.getPAxis() + "/" + header.getQrsAxis() + "/" + header.getTAxis());
			}

			// Statements are split on line breaks, and at most five are shown, 13 points apart,
			// from y 540 down to 488.
			String[] statements = text(report.readRawData(buffer, buffer.length)).split("[\r\n]+");
			for (int i = 0; i < statements.length && i < 5; i++)
				showText(page, "F1", 10, 36, 540 - 13 * i, statements[i]);

			// One row per recorded lead, 15 mm apart, the first baseline below the text
			Waveform rhythm = report.getRhythm();
			// Gives horizontal points per sample. At 500 samples per second, 25 mm/s gives 0.05 mm
			// per sample, about 0.142 points.
			double perSample = 25.0 * MM / rhythm.getSampleRate();
			// Gives vertical points per count. Dividing the gain in nV by 1000000 gives mV, which
			// is scaled at 10 mm/mV; for example, 5000 nV is 0.005 mV, which is 0.05 mm or about
			// 0.142 points.
			double perCount = 10.0 * MM * rhythm.getGain() / 1000000.0;
			// The first baseline sits at 455 points, and each following lead moves down 15 mm,
			// about 42.5 points.
			double y = 455;
			page.append("0.5 w\n");
			for (int c = 0; c < LEADS.length; c++)
			{
				short[] samples = rhythm.getSamples(LEADS[c]);
				// A lead the waveform lacks is skipped, and the next lead takes its row.
				if (samples == null)
					continue;
				showText(page, "F1", 9, 36, y + 4, LEAD_NAMES[c]);
				// Traces run from x 66 to 756, 36 points from the right edge, which allows at most
				// 690 points of trace; at 500 samples per second that is 4870 samples, about 9.7
				// s.
				for (int i = 0; i < samples.length && 66 + i * perSample <= 756; i++)
				{
					page.append(num(66 + i * perSample)).append(' ').append(num(y + samples[i] * perCount));
					// The first point starts the path and the rest extend it; the S that follows
					// strokes the whole trace.
					page.append(i == 0 ? " m\n" : " l\n");
				}
				page.append("S\n");
				y -= 15 * MM;
			}

			String content = page.toString();
			// Object numbers are array positions plus one, so the references 2 0 R to 6 0 R depend
			// on this order. The stream length counts characters, which equal bytes after the
			// conversion below.
			String[] objects = {
					"<< /Type /Catalog /Pages 2 0 R >>",
					"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] /Contents 4 0 R"
							+ " /Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> >>",
					"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
					"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>" };
			StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
			int[] offsets = new int[objects.length];
			for (int i = 0; i < objects.length; i++)
			{
				// Each offset is taken before the object's header, which is where the
				// cross-reference entry must point.
				offsets[i] = pdf.length();
				pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
			}
			int xref = pdf.length();
			// Entry 0 is the head of the free list, so the table lists objects.length + 1 entries,
			// each exactly 20 bytes including its trailing space and newline.
			pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
			for (int i = 0; i < objects.length; i++)
				pdf.append(String.format("%010d 00000 n \n", offsets[i]));
			pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
					.append(xref).append("\n%%EOF\n");

			// Every character is one byte, so the offsets above are byte offsets
			byte[] data = new byte[pdf.length()];
			// text has already turned characters outside Latin-1 into '?', and the rest is ASCII
			// digits and names, so this cast loses nothing.
			for (int i = 0; i < data.length; i++)
				data[i] = (byte)pdf.charAt(i);

			StorageFile file = new StorageFile();
			file.setFileName(FILE_NAME);
			// When the file cannot be opened, nothing is written and result stays false.
			if (file.openForWriting(false, logger))
			{
				result = file.writeBytes(data, data.length);
				file.closeOutput();
			}
		}
		catch (Exception e)
		{
			logger.logExceptionMessage("PdfReportWriter");
			result = false;
		}
		return result;
	}

	// The characters before the first '\0'; characters outside Latin-1 become '?'
	private static String text(char[] chars)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; chars != null && i < chars.length && chars[i] != 0; i++)
			s.append(chars[i] < 256 ? chars[i] : '?');
		return s.toString();
	}

	private static void showText(StringBuilder page, String font, int size, double x, double y, String s)
	{
		page.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(num(x)).append(' ')
				.append(num(y)).append(" Td (");
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			// Parentheses and backslashes are escaped so they cannot end the PDF string, and
			// control characters such as tab are printed as spaces.
			if (ch == '(' || ch == ')' || ch == '\\')
				page.append('\\');
			page.append(ch < 32 ? ' ' : ch);
		}
		page.append(") Tj ET\n");
	}

	// One decimal place, with a '.' whatever the locale
	private static String num(double v)
	{
		long tenths = Math.round(v * 10);
		// Rounds to tenths, then splits the result into whole and tenth parts. For example, -3.26
		// gives -33 tenths and prints -3.3, while 0.04 prints 0.0.
		return (tenths < 0 ? "-" : "") + Math.abs(tenths) / 10 + "." + Math.abs(tenths) % 10;
	}
}
