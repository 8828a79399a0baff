/*
 * Joins the serial, the stored product id and the usage counters into one DemandLicense, and
 * exposes its operations and values to the screens. The constructor reads the serial and the
 * product id from the registry, deciphers the id only when both reads succeed, loads the counters
 * and builds the licence, which otherwise gets a null record. Every other method forwards to the
 * licence, passing the shared SerialNumber and ProductIdHolder so it can advance the serial and
 * store a new id.
 */
package qrs.ecg;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.TeaCipher;
import utility.Logger.CardiologyLogger;

/**
 * The licence and credit store of the screens: the serial (SKID), the product id (PID) and the
 * usage counters (CBI) from the registry, and the pay-per-use licence DemandLicense builds from
 * them. Each cost pair below is one counter: resting A, B, C (manual, auto, cardiologist), stress
 * D, E and holter F, G (auto, cardiologist).
 */
public class ReportEncryption {
	private final SerialNumber serialNumber = new SerialNumber();
	private final ProductIdHolder productIdHolder = new ProductIdHolder();
	private final DemandLicense license;

	public ReportEncryption(PlatformAdapter platformAdapter, RegistryConfig registryConfig, CardiologyLogger logger) {
		// The counters are local, so after construction only the licence holds them.
		final UsageCounters counters = new UsageCounters();
		final boolean serialRead = serialNumber.readSkid(registryConfig, logger);
		PackedRecord record = null;
		// Both reads always run, and the serial's counter is set whenever its read succeeds. If
		// either read fails, record stays null and the licence starts without a valid record.
		if (productIdHolder.readFrom(registryConfig, logger) && serialRead) {
			record = decipher(productIdHolder.getProductId(), serialNumber.getSerial());
		}
		counters.loadFrom(registryConfig);
		license = new DemandLicense(record, serialNumber, counters);
	}

	/**
	 * The inverse of DemandLicense.computeKey: the four hex groups of the id, deciphered under the
	 * first eleven serial characters. A character that is not hex gives null.
	 */
	private static PackedRecord decipher(CharString productId, CharString serial) {
		final long[] text = new long[2];
		final long[] key = new long[4];
		final long[] words = new long[2];
		// The id is read as 19 characters, four groups of four hex digits with separators at 4, 9
		// and 14 skipped. Dividing the index by 10 sends characters 0-8 to the first word and
		// 10-18 to the second, each word gathering eight digits.
		for (int i = 0; i < 19; ++i) {
			if (i % 5 != 4) {
				final int digit = Character.digit(productId.charAt(i), 16);
				if (digit < 0) {
					return null;
				}
				text[i / 10] = text[i / 10] << 4 | digit;
			}
		}
		for (int i = 0; i < 11; ++i) {
			// Character i goes into key word i/4 at byte i%4, low byte first. Characters 0-10,
			// dashes included, fill words 0 to 2, word 3 stays 0, and the counter digits after
			// position 14 never enter the key.
			key[i / 4] |= (long)serial.charAt(i) << (8 * (i % 4));
		}
		// A key that does not fit gives words that PackedRecord.matches rejects, rather than an
		// error here.
		new TeaCipher().decrypt(text[0], text[1], words, key);
		return new PackedRecord(words);
	}

	/**
	 * Charges the test; permissionFlags.level stays 0 when the credit does not cover it.
	 */
	public void readPage(ProcessType processType, PermissionFlags permissionFlags, PlatformAdapter platformAdapter,
			RegistryConfig registryConfig, long technicianId, BeatInfo beatInfo, CardiologyLogger logger) {
		license.startTest(serialNumber, productIdHolder, processType, permissionFlags, platformAdapter,
				registryConfig, technicianId, beatInfo, logger);
	}

	/**
	 * Gives back the charge of a test that was not completed.
	 */
	public void readRecord(ProcessType processType, PermissionFlags permissionFlags, PlatformAdapter platformAdapter,
			RegistryConfig registryConfig, CardiologyLogger logger) {
		license.finishTest(serialNumber, productIdHolder, processType, permissionFlags, platformAdapter,
				registryConfig, logger);
	}

	public void readInfo(PermissionFlags permissionFlags, RegistryConfig registryConfig, CardiologyLogger logger) {
		license.applyDefaults(permissionFlags);
	}

	/**
	 * At the first start of a device with a serial, issues its first product id.
	 */
	public void createNew(PlatformAdapter platformAdapter, RegistryConfig registryConfig, CardiologyLogger logger) {
		// Runs only when a serial was read and no product id exists, so later starts keep the
		// stored id.
		if (serialNumber.getSerial() != null && productIdHolder.getProductId() == null) {
			license.runTest(serialNumber, productIdHolder, platformAdapter, registryConfig, logger);
		}
	}

	public boolean hasCosts() {
		// A balance of -1 is the value that means no costs.
		return license.getBalance() != -1;
	}

	/**
	 * What each accessor from here on returns or sets is given by the DemandLicense call it
	 * forwards to, not by its own name.
	 */
	public int getSectionCount() {
		return license.getBalance();
	}

	public void setMode(int cost) {
		license.setCode(cost);
	}

	public int getSpeed() {
		return license.getAutoCost();
	}

	public void setSectionCount(int cost) {
		license.setPlan(cost);
	}

	public int getGain() {
		return license.getRestingCost();
	}

	public void setSpeed(int cost) {
		license.setLevel(cost);
	}

	public int getWidth() {
		return license.getStressCost();
	}

	public void setGain(int cost) {
		license.setCount(cost);
	}

	public int getHeight() {
		return license.getHolterCost();
	}

	public void setWidth(int cost) {
		license.setLimit(cost);
	}

	public int getMargin() {
		return license.getAbpmCost();
	}

	public void setHeight(int cost) {
		license.setFlag(cost);
	}

	public int getDepth() {
		return license.getSpiroCost();
	}

	public void setMargin(int cost) {
		license.setHolterLimit(cost);
	}

	/**
	 * Stores the costs set above, with the balance unchanged.
	 */
	public void render(PlatformAdapter platformAdapter, RegistryConfig registryConfig, CardiologyLogger logger) {
		license.runTest(serialNumber, productIdHolder, platformAdapter, registryConfig, logger);
	}

	/**
	 * Sets the balance, in currency units.
	 */
	public void renderScaled(PlatformAdapter platformAdapter, RegistryConfig registryConfig, double balance,
			CardiologyLogger logger) {
		license.chargeAndRun(serialNumber, productIdHolder, platformAdapter, registryConfig, balance, logger);
	}

	public CharString getInfo() {
		return productIdHolder.getProductId();
	}

	public CharString getHeader() {
		// Returns the serial's own CharString. When the serial is missing or invalid, the caller
		// gets a new INVALID string instead.
		CharString header = serialNumber.getSerial();
		if (header == null) {
			header = new CharString();
			header.setString("INVALID");
		}
		return header;
	}

	public CharString getBlockA() {
		return license.getVersion();
	}

	public CharString getBlockB() {
		return license.getSerial();
	}

	public CharString getBlockC() {
		return license.getRestingLabel();
	}

	public CharString getBlockD() {
		return license.getStressLabel();
	}

	public CharString getBlockE() {
		return license.getStatus();
	}
}
