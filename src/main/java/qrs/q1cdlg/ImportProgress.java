package qrs.q1cdlg;

import android.view.Window;

import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

/**
 * Receives progress notifications while report files are imported.
 */
public class ImportProgress {

	/**
	 * The constructor keeps none of its arguments, and every notification below returns without
	 * effect.
	 */
	public ImportProgress(PlatformAdapter pa, Window dialog,
			CardiologyLogger logger) {
	}

	/**
	 * Called when the given file is about to be processed.
	 */
	public void beginFile(char[] path) {

	}

	/**
	 * Called with the running count of imported files and the number of the
	 * current file.
	 */
	public void reportProgress(int importedFileCount, int fileNumber) {

	}

	/**
	 * Called once after the import has been completed.
	 */
	public void finish() {

	}

}
