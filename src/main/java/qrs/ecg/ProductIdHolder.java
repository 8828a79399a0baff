/*
 * Holds a product ID copied from the registry, checks its dash layout and check letter, and writes
 * it back only when the check passes. readFrom and validate both clear the held ID on failure.
 * After a failed read or check, getProductId returns null and a later writeTo logs a write error.
 */
package qrs.ecg;

import app.core.CharString;
import utility.Logger.CardiologyLogger;

public class ProductIdHolder {
	private CharString productId;

	public ProductIdHolder() {
		this.productId = null;
	}

	public CharString getProductId() {
		return this.productId;
	}

	/**
	 * A failed copy also leaves the ID null rather than half built.
	 */
	public void setProductId(final CharString source) {
		if (source != null) {
			try {
				(this.productId = new CharString()).setFrom(source);
			}
			catch (Exception ex) {
				this.productId = null;
			}
		}
		else {
			this.productId = null;
		}
	}

	public boolean readFrom(final RegistryConfig registryConfig, final CardiologyLogger cardiologyLogger) {
		boolean valid = false;
		assert registryConfig != null;
		assert cardiologyLogger != null;
		final CharString pid = registryConfig.getPid();
		if (pid != null) {
			this.setProductId(pid);
			if (this.validate(cardiologyLogger)) {
				valid = true;
				return valid;
			}
		}
		else {
			cardiologyLogger.logOemError("ProductId", 0, "read");
		}
		if (this.productId != null) {
			this.productId = null;
		}
		return valid;
	}

	public boolean validate(final CardiologyLogger cardiologyLogger) {
		boolean valid = false;
		assert cardiologyLogger != null;
		if (this.productId != null) {
			final char[] chars = this.productId.toCharArray2();
			// Dashes at 4, 9 and 14; the character at 19 is a check letter over the first 19 characters.
			if (chars[4] == '-' && chars[9] == '-' && chars[14] == '-') {
				long sum = 0L;
				int i = 0;
				while (i < 19) {
					sum += (byte) chars[i];
					++i;
				}
				// The sum of the codes of characters 0 to 18, taken modulo 26, maps to 'A' through
				// 'Z'. For a sum of 1300, 1300 % 26 = 0, which gives 'A'.
				if (sum % 26L + 65L == (byte) chars[i]) {
					valid = true;
					return valid;
				}
				cardiologyLogger.logOemError("ProductId", 2, "cksum");
			}
			else {
				cardiologyLogger.logOemError("ProductId", 3, "1234-1234-1234-12345");
			}
		}
		if (this.productId != null) {
			this.productId = null;
		}
		return valid;
	}

	public boolean writeTo(final RegistryConfig registryConfig, final CardiologyLogger cardiologyLogger) {
		assert registryConfig != null;
		assert cardiologyLogger != null;
		boolean written;
		// Validating first also clears an invalid ID before the write error is logged.
		if (this.validate(cardiologyLogger)) {
			written = registryConfig.setPid(this.productId);
		}
		else {
			cardiologyLogger.logOemError("ProductId", 1, "write");
			written = false;
		}
		return written;
	}
}
