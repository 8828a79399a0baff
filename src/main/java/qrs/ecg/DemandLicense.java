/*
 * Keeps a prepaid balance in cents and a private UsageCounters copy whose counters act as per-test
 * prices, and turns them into an encrypted product key. The constructor takes the balance and date
 * from a PackedRecord only when that record matches the serial number and the copied counters,
 * then builds display labels once. startTest checks and deducts a price for the chosen process
 * type and sets PermissionFlags to match; finishTest adds a price back. Each balance change made
 * by startTest, finishTest or chargeAndRun ends in requestLicense. requestLicense derives a TEA
 * key from serial, date, balance and counter checksum, stores it in the ProductIdHolder, and
 * persists it through writeBlock, either as a length-prefixed stream or as registry entries.
 */
package qrs.ecg;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.TeaCipher;
import utility.Logger.CardiologyLogger;

public class DemandLicense {

    /**
     * Private copy of the counters passed to the constructor. startTest deducts its counters as
     * prices, in the same cents unit as balance, and the setters below write into it.
     */
    private UsageCounters credits;
    @SuppressWarnings("FieldCanBeLocal")
    private Date info;
    /**
     * Available funds in cents: the version label prints it as balance/100 dollars, and
     * chargeAndRun rounds a dollar amount into it.
     */
    private int balance;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString status;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString versionLabel;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString serialLabel;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString restingLabel;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString stressLabel;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString holterLabel;
    @SuppressWarnings("FieldCanBeLocal")
    private CharString abpmLabel;

    /**
     * Builds all state inside one try block. Any exception nulls every label but keeps whatever
     * credits, info and balance had already been set.
     */
    public DemandLicense(PackedRecord packedRecord, SerialNumber serialNumber, UsageCounters counters) {
        long len;
        final byte[] buf = new byte[512];
        try {
            credits = new UsageCounters();
            info = new Date();
            // Round-trips counters through a 512-byte buffer so credits is a separate object from
            // the caller's; with null counters, deserialize is handed a length of zero.
            if (counters != null) {
                len = counters.serialize(buf, buf.length);
            } else {
                len = 0;
            }
            credits.deserialize(buf, len);
            // The record's sequence and date are accepted only when it matches both the serial
            // number and the copied counters. Otherwise balance is 0 and the date fields are zero,
            // which the year test below shows as expired.
            if (packedRecord != null && packedRecord.matches(serialNumber, credits)) {
                balance = packedRecord.getSequence();
                packedRecord.fillDate(info);
            } else {
                balance = 0;
                info.month = 0;
                info.day = 0;
                info.year = 0;
            }
            // Years after 2000 print as day.month.two-digit-year with no zero padding: 5 March
            // 2024 gives "D  5.3.24  ".
            if (info.year > 2000) {
                CharString status__ = new CharString();
                status__.setString("D  ");
                status__.setLong((long)info.day);
                status__.setString(".");
                status__.setLong((long)info.month);
                status__.setString(".");
                status__.setLong(info.year - 2000);
                status__.setString("  ");
                status = status__;
            } else {
                status = new CharString();
                status.setString("D  - exp -  ");
            }
            // Formats cents as dollars. Balance 1205 gives "$ 12.", then a padding "0" because 5 <
            // 10, then "5", i.e. "$ 12.05".
            CharString balance_str = new CharString();
            balance_str.setString("$ ");
            balance_str.setLong((long)(balance/100));
            balance_str.setString(".");
            if (balance%100<10) {
                balance_str.setString("0");
            }
            balance_str.setLong(balance%100);
            versionLabel = balance_str;
            serialLabel = credits.formatFirstThree();
            restingLabel = credits.formatCounterEF();
            stressLabel = credits.formatCounterGH();
            holterLabel = credits.formatCounterI();
            abpmLabel = credits.formatCounterJ();
        } catch (Exception e) {
            status = null;
            versionLabel = null;
            serialLabel = null;
            restingLabel = null;
            stressLabel = null;
            holterLabel = null;
            abpmLabel = null;
        }
    }

    /**
     * Maps 0–9 to '0'–'9' and 10–15 to 'A'–'F'; 16 and above become '.'. writeHex only ever passes
     * values 0–15.
     */
    private char toHexDigit(byte byte_1) {
        if (byte_1 < 10) {
            return (char)(byte_1 + 0x30);
        } else if (byte_1 < 16) {
            return (char)(byte_1 - 10 + 'A');
        } else {
            return '.';
        }
    }

    /**
     * Returns null when the serial string is null or any step throws; the assertions require a
     * non-null serial and date.
     */
    private CharString computeKey(SerialNumber serialNumber, Date date,
                                  int balance, byte checksum) {
        final long[] o_pl = new long[4];
        long[] i_txt = new long[4];
        final char[] o_buf = new char[32];
        assert serialNumber != null;
        assert date != null;
        CharString result = null;
        try {
            TeaCipher sl = new TeaCipher();
            // pr is loaded with balance as its low bits, then with serial, counter checksum and
            // date. Its getKey and getPacked results feed the cipher, so a change to any of these
            // changes the key.
            PackedRecord pr = new PackedRecord();
            CalendarTime lt = new CalendarTime();
            lt.setDate(date);
            pr.setLowBits(balance);
            pr.initFrom(serialNumber, checksum, lt);
            CharString sn_local = serialNumber.getSerial();
            if (sn_local != null) {
                // Packs serial characters 0–11 little-endian, four per word: character 0 goes in
                // the lowest byte of word 0 and character 3 in its highest.
                i_txt[0] = sn_local.charAt(3);
                i_txt[0] = i_txt[0]<<8;
                i_txt[0] += sn_local.charAt(2);
                i_txt[0] = i_txt[0]<<8;
                i_txt[0] += sn_local.charAt(1);
                i_txt[0] = i_txt[0]<<8;
                i_txt[0] += sn_local.charAt(0);
                i_txt[1] = sn_local.charAt(7);
                i_txt[1] = i_txt[1]<<8;
                i_txt[1] += sn_local.charAt(6);
                i_txt[1] = i_txt[1]<<8;
                i_txt[1] += sn_local.charAt(5);
                i_txt[1] = i_txt[1]<<8;
                i_txt[1] += sn_local.charAt(4);
                i_txt[2] = sn_local.charAt(11);
                i_txt[2] = i_txt[2]<<8;
                i_txt[2] += sn_local.charAt(10);
                i_txt[2] = i_txt[2]<<8;
                i_txt[2] += sn_local.charAt(9);
                i_txt[2] = i_txt[2]<<8;
                i_txt[2] += sn_local.charAt(8);
                i_txt[3] = 0;
                // Keeps only the low 24 bits of word 2, so character 11 has no effect on the key;
                // word 3 is always zero.
                i_txt[2] = i_txt[2]&0xff_ffff;
                // o_pl receives the encrypted words; only o_pl[0] and o_pl[1] appear in the
                // output.
                sl.encrypt(pr.getKey(), pr.getPacked(), o_pl, i_txt);
                // Each word becomes two 4-digit hex groups, high half first. For a non-negative
                // word, /0x10000 and %0x10000 split it, so 0x1A2B3C4D yields "1A2B-3C4D".
                writeHex(o_buf, 0, 4, o_pl[0]/0x10000);
                o_buf[4] = '-';
                writeHex(o_buf, 5, 4, o_pl[0]%0x10000);
                o_buf[9] = '-';
                writeHex(o_buf, 10, 4, o_pl[1]/0x10000);
                o_buf[14] = '-';
                writeHex(o_buf, 15, 4, o_pl[1]%0x10000);
                o_buf[19] = 'Z';
                o_buf[20] = 'C';
                o_buf[21] = 0;
                // the 'Z' placeholder is replaced by a checksum letter over the preceding characters
                int len = 0;
                long s_chsm = 0;
                // Sums the 19 characters before 'Z', i.e. four hex groups and three dashes.
                while (len<o_buf.length && o_buf[len]!='Z') {
                    s_chsm += o_buf[len];
                    ++len;
                }
                if (o_buf[len] == 'Z') {
                    // The sum mod 26 picks a letter: a sum of 1000 gives 1000 % 26 = 12, i.e. 'M'.
                    o_buf[len] = (char)(s_chsm%26+'A');
                } else {
                    assert false;
                }
                CharString o_str = new CharString();
                o_str.appendChars(o_buf);
                result = o_str;
            }
        } catch (Exception ignored) {
            result = null;
        }
        return result;
    }

    /**
     * Regenerates and saves the key for the current info and balance. Callers that change balance
     * do so first, so the stored key reflects the new amount.
     */
    private void requestLicense(SerialNumber serialNumber, ProductIdHolder productIdHolder,
                                UsageCounters counters, PlatformAdapter platformAdapter,
                                RegistryConfig registryConfig, CardiologyLogger logger) {
        final boolean bl = true;
        assert registryConfig != null;
        assert logger != null;
        // Missing inputs log OEM error 10 and leave the product id unchanged.
        if (serialNumber == null || productIdHolder == null || counters == null) {
            logger.logOemError("DemandLicense", 10, "sn && pid && pl");
            return;
        }
        // An invalid serial has its counter bumped before the key is built. Validity is tested
        // again afterwards to choose how to persist.
        if (!serialNumber.isValid()) {
            serialNumber.incrementCounter();
        }
        CharString prod = computeKey(serialNumber, info, balance, counters.computeChecksum());
        if (prod != null) {
            productIdHolder.setProductId(prod);
            // A valid serial persists through the length-prefixed stream; otherwise serial,
            // product id and counters go to the registry.
            if (serialNumber.isValid()) {
                writeBlock(bl, serialNumber, productIdHolder, counters,
                    platformAdapter, registryConfig, logger);
            } else {
                writeBlock(false, serialNumber, productIdHolder, counters,
                    platformAdapter, registryConfig, logger);
            }
        } else {
            logger.logOemError("DemandLicense", 9, "s null");
        }
    }

    /**
     * Fills length characters ending at offset+length-1, least significant nibble last. Higher
     * nibbles are dropped, so 0x12345 with length 4 writes "2345".
     */
    private void writeHex(final char[] buffer, final int offset, final int length, long hex) {
        for (int i=offset+length-1; i>=offset; i--) {
            final byte val = (byte)(hex&0xf);
            buffer[i] = toHexDigit(val);
            hex = hex >> 4;
        }
    }

    public CharString getStatus() {
        return status;
    }

    /**
     * Sets counter A, the price startTest charges for a resting test that is neither BI_CARD nor
     * BI_AUTO. Only an assertion guards a missing credits, so with assertions off nothing happens.
     */
    public void setCode(int code) {
        if (credits != null) {
            credits.setCounterA(code);
        } else {
            assert false;
        }
    }

    /**
     * Grants every permission with no limit and leaves balance untouched, unlike startTest, which
     * sets only the flags that were paid for.
     */
    public void applyDefaults(PermissionFlags permissionFlags) {
        permissionFlags.level = 3;
        permissionFlags.standardFlag = 1;
        permissionFlags.limit = 0;
        permissionFlags.speedClass = 4;
        permissionFlags.hiresFlag = 1;
        permissionFlags.holterFlag = 1;
        permissionFlags.reserved = 0;
    }

    /**
     * Replaces the balance rather than adding to it, converting v dollars to cents rounded half up
     * for positive v: 12.347 gives 1234.7 + 0.5 = 1235.2, stored as 1235.
     */
    public void chargeAndRun(SerialNumber serialNumber, ProductIdHolder productIdHolder,
                             PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                             double v, CardiologyLogger logger) {
        balance = (int)(100*v+.5);
        requestLicense(serialNumber, productIdHolder, credits,
            platformAdapter, registryConfig, logger);
    }

    /**
     * Re-issues and persists the key without changing balance.
     */
    public void runTest(SerialNumber serialNumber, ProductIdHolder productIdHolder,
                        PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                        CardiologyLogger logger) {
        requestLicense(serialNumber, productIdHolder, credits,
            platformAdapter, registryConfig, logger);
    }

    /**
     * Clears every flag except limit first, so a refused test returns with no permissions and no
     * key update.
     */
    public void startTest(SerialNumber serialNumber, ProductIdHolder productIdHolder,
                          ProcessType processType, PermissionFlags permissionFlags,
                          PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                          long limit, BeatInfo beatInfo, CardiologyLogger logger) {
        permissionFlags.level = 0;
        permissionFlags.standardFlag = 0;
        permissionFlags.limit = (int)limit;
        permissionFlags.speedClass = 0;
        permissionFlags.hiresFlag = 0;
        permissionFlags.holterFlag = 0;
        permissionFlags.reserved = 0;
        // For resting tests, BI_CARD charges counter C and sets level 3 with reserved 1, BI_AUTO
        // charges B with level 3, and any other mode charges A with level 2. finishTest reads
        // these flags back to pick its refund.
        if (processType == ProcessType.QRSPROC_RESTING) {
            if (beatInfo == BeatInfo.BI_CARD) {
                if (balance>=credits.getCounterC()) {
                    balance -= credits.getCounterC();
                    // The key is regenerated after the deduction so that it records the reduced
                    // balance.
                    requestLicense(serialNumber, productIdHolder, credits,
                        platformAdapter, registryConfig, logger);
                    permissionFlags.level = 3;
                    permissionFlags.reserved = 1;
                } else {
                    logger.logSystemError("Insufficient funds to perform resting test with auto cardiologist");
                }
            } else if (beatInfo == BeatInfo.BI_AUTO) {
                if (balance>=credits.getCounterB()) {
                    balance -= credits.getCounterB();
                    requestLicense(serialNumber, productIdHolder, credits,
                        platformAdapter, registryConfig, logger);
                    permissionFlags.level = 3;
                } else {
                    logger.logSystemError("Insufficient funds to perform resting test with auto interpretation");
                }
            } else if (balance>=credits.getCounterA()) {
                balance -= credits.getCounterA();
                requestLicense(serialNumber, productIdHolder, credits,
                    platformAdapter, registryConfig, logger);
                permissionFlags.level = 2;
            } else {
                logger.logSystemError("Insufficient funds to perform resting test");
            }
        } else if (processType == ProcessType.QRSPROC_STRESS) {
            // Counter D must be affordable first. With BI_CARD, the E check runs on the already
            // reduced balance, so D plus E must be available; then D is given back and E charged.
            // Example: balance 1000, D 300, E 500 leaves 700 ≥ 500, then 700 + 300 − 500 = 500. If
            // E is not affordable, D stays charged, reserved stays 0 and the key is still renewed.
            if (balance>=credits.getCounterD()) {
                balance -= credits.getCounterD();
                permissionFlags.standardFlag = 1;
                if (beatInfo == BeatInfo.BI_CARD) {
                    if (balance>=credits.getCounterE()) {
                        permissionFlags.reserved = 1;
                        balance += credits.getCounterD();
                        balance -= credits.getCounterE();
                    } else {
                        logger.logSystemError("Insufficient funds to perform stress interpretation");
                    }
                }
                requestLicense(serialNumber, productIdHolder, credits,
                    platformAdapter, registryConfig, logger);
            } else {
                logger.logSystemError("Insufficient funds to perform stress test");
            }
        } else if (processType == ProcessType.QRSPROC_HOLTER) {
            // Holter follows the stress pattern with counters F and G, setting speedClass instead
            // of standardFlag.
            if (balance>=credits.getCounterF()) {
                balance -= credits.getCounterF();
                permissionFlags.speedClass = 4;
                if (beatInfo == BeatInfo.BI_CARD) {
                    if (balance>=credits.getCounterG()) {
                        permissionFlags.reserved = 1;
                        balance += credits.getCounterF();
                        balance -= credits.getCounterG();
                    } else {
                        logger.logSystemError("Insufficient funds to perform holter interpretation");
                    }
                }
                requestLicense(serialNumber, productIdHolder, credits,
                    platformAdapter, registryConfig, logger);
            } else {
                logger.logSystemError("Insufficient funds to perform holter test");
            }
        } else if (processType == ProcessType.QRSPROC_ABPM) {
            if (balance>=credits.getCounterH()) {
                balance -= credits.getCounterH();
                permissionFlags.hiresFlag = 1;
                requestLicense(serialNumber, productIdHolder, credits,
                    platformAdapter, registryConfig, logger);
            } else {
                logger.logSystemError("Insufficient funds to perform abpm test");
            }
        } else if (processType == ProcessType.QRSPROC_SPIRO) {
            if (balance>=credits.getCounterI()) {
                balance -= credits.getCounterI();
                permissionFlags.holterFlag = 1;
                requestLicense(serialNumber, productIdHolder, credits,
                    platformAdapter, registryConfig, logger);
            } else {
                logger.logSystemError("Insufficient funds to perform spiro test");
            }
        } else {
            // Other process types log OEM error 0; the flags have already been cleared, apart from
            // limit.
            logger.logOemError("DemandLicense", 0, "Invalid test");
        }
    }

    /**
     * Adds a price back to balance and re-issues the key, so permissionFlags must be the object
     * that startTest filled. For resting tests, reserved is tested before level: a BI_CARD test
     * gets C back, BI_AUTO gets B, and any other mode gets A.
     */
    public void finishTest(SerialNumber serialNumber, ProductIdHolder productIdHolder,
                           ProcessType processType, PermissionFlags permissionFlags,
                           PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                           CardiologyLogger logger) {
        if (processType == ProcessType.QRSPROC_RESTING) {
            if (permissionFlags.reserved == 1) {
                balance += credits.getCounterC();
            } else if (permissionFlags.level == 3) {
                balance += credits.getCounterB();
            } else {
                balance += credits.getCounterA();
            }
            requestLicense(serialNumber, productIdHolder, credits, platformAdapter, registryConfig, logger);
        } else if (processType == ProcessType.QRSPROC_STRESS) {
            balance += credits.getCounterD();
            requestLicense(serialNumber, productIdHolder, credits, platformAdapter, registryConfig, logger);
        } else if (processType == ProcessType.QRSPROC_HOLTER) {
            balance += credits.getCounterF();
            requestLicense(serialNumber, productIdHolder, credits, platformAdapter, registryConfig, logger);
        } else if (processType == ProcessType.QRSPROC_ABPM) {
            balance += credits.getCounterH();
            requestLicense(serialNumber, productIdHolder, credits, platformAdapter, registryConfig, logger);
        } else if (processType == ProcessType.QRSPROC_SPIRO) {
            balance += credits.getCounterI();
            requestLicense(serialNumber, productIdHolder, credits, platformAdapter, registryConfig, logger);
        } else {
            logger.logOemError("DemandLicense", 1, "Invalid test");
        }
    }

    /**
     * With bl true, builds a stream of a 4-byte little-endian length, then the product id at one
     * byte per char, then the serialized counters, and hands it to validateStream. With bl false,
     * writes each part to registryConfig instead.
     */
    public void writeBlock(boolean bl, SerialNumber serialNumber,
                           ProductIdHolder productIdHolder, UsageCounters usageCounters,
                           PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                           CardiologyLogger logger) {
        int len;
        byte[] i_buffer = new byte[512];
        byte[] o_buffer = new byte[512];
        if (bl) {
            int i_rs;
            int i_pp = o_buffer.length;
            o_buffer[0] = 0;
            o_buffer[1] = 0;
            o_buffer[2] = 0;
            o_buffer[3] = 0;
            // write position, after the 4-byte length header
            int pos = 4;
            assert i_pp>=pos;
            // i_pp counts space left in the 512-byte buffer, which caps how many counter bytes
            // serialize may supply.
            i_pp -= pos;
            CharString str = productIdHolder.getProductId();
            if (str != null) {
                i_rs = 0;
                len = str.length();
                while (i_rs<len) {
                    // Each char is narrowed to its low byte; the id has to fit in the 508 bytes
                    // after the header.
                    o_buffer[pos] = (byte)str.charAt(i_rs);
                    ++i_rs;
                    ++pos;
                }
            } else {
                len = 0;
            }
            assert i_pp>=len;
            // iblen counts header plus id bytes; the counter bytes are added once serialize
            // reports them.
            int iblen = len + 4;
            i_pp -= len;
            int count = (int)usageCounters.serialize(i_buffer, i_pp);
            i_rs = 0;
            while (i_rs<count) {
                o_buffer[pos] = i_buffer[i_rs];
                ++i_rs;
                ++pos;
            }
            assert i_pp>=count;
            iblen = iblen + count;
            // Low byte first: a 65-byte stream stores 65 and 0 in the first two header bytes.
            o_buffer[0] = (byte)(iblen%256);
            o_buffer[1] = (byte)(iblen/256%256);
            o_buffer[2] = (byte)(iblen/65536%256);
            o_buffer[3] = (byte)(iblen/65536%256);
            // A false result from validateStream only logs OEM error 8; nothing is retried.
            bl = serialNumber.validateStream(o_buffer, iblen, logger);
            if (!bl) {
                logger.logOemError("DemandLicense", 8, "R wr");
            }
        } else {
            // The registry path runs no validation and has no failure result here.
            serialNumber.writeSkid(registryConfig, logger);
            productIdHolder.writeTo(registryConfig, logger);
            usageCounters.saveTo(registryConfig);
        }
    }

    /**
     * Works like requestLicense, but with a caller-supplied date and amount n. It changes neither
     * info nor balance, bumps no serial counter, and lets bl alone pick the persistence path.
     * Returns true only when a key was computed and stored.
     */
    public boolean activate(boolean bl, SerialNumber serialNumber, ProductIdHolder productIdHolder,
                            UsageCounters usageCounters, PlatformAdapter platformAdapter, RegistryConfig registryConfig,
                            Date date, int n, CardiologyLogger logger) {
        assert registryConfig != null;
        assert logger != null;
        if (serialNumber == null || productIdHolder == null || usageCounters == null) {
            logger.logOemError("DemandLicense", 5, "sn && pid && pl");
            return false;
        }
        CharString s = computeKey(serialNumber, date, n, usageCounters.computeChecksum());
        if (s != null) {
            productIdHolder.setProductId(s);
            if (bl) {
                writeBlock(true, serialNumber, productIdHolder, usageCounters, platformAdapter, registryConfig, logger);
            } else {
                writeBlock(false, serialNumber, productIdHolder, usageCounters, platformAdapter, registryConfig, logger);
            }
            return true;
        }
        logger.logOemError("DemandLicense", 4, "s null");
        return false;
    }

    public CharString getVersion() {
        return versionLabel;
    }

    /**
     * Sets counter B, the BI_AUTO resting price. Each counter setter also changes the checksum
     * that the next key uses, but not the prebuilt labels.
     */
    public void setPlan(int plan) {
        if (credits != null) {
            credits.setCounterB(plan);
        } else {
            assert false;
        }
    }

    public CharString getSerial() {
        return serialLabel;
    }

    /**
     * Sets counter C, the BI_CARD resting price.
     */
    public void setLevel(int level) {
        if (credits != null) {
            credits.setCounterC(level);
        } else {
            assert false;
        }
    }

    public CharString getRestingLabel() {
        return restingLabel;
    }

    /**
     * Sets counter D, the base stress price.
     */
    public void setCount(int count) {
        if (credits != null) {
            credits.setCounterD(count);
        } else {
            assert false;
        }
    }

    public CharString getStressLabel() {
        return stressLabel;
    }

    /**
     * Sets counter E, the BI_CARD stress price.
     */
    public void setLimit(int limit) {
        if (credits != null) {
            credits.setCounterE(limit);
        } else {
            assert false;
        }
    }

    /**
     * Reads counter A from credits rather than the balance field; returns -1 when credits is null.
     */
    public int getBalance() {
        return credits!=null?credits.getCounterA():-1;
    }

    /**
     * Sets counter F, the base holter price.
     */
    public void setFlag(int flag) {
        if (credits != null) {
            credits.setCounterF(flag);
        } else {
            assert false;
        }
    }

    public int getAutoCost() {
        return credits!=null?credits.getCounterB():-1;
    }

    /**
     * Sets counter G, the BI_CARD holter price.
     */
    public void setHolterLimit(int limit) {
        if (credits != null) {
            credits.setCounterG(limit);
        } else {
            assert false;
        }
    }

    /**
     * Returns counter C; the getters below return D, E, F and G in that order, each -1 without
     * credits.
     */
    public int getRestingCost() {
        return credits!=null?credits.getCounterC():-1;
    }

    public int getStressCost() {
        return credits!=null?credits.getCounterD():-1;
    }

    public int getHolterCost() {
        return credits!=null?credits.getCounterE():-1;
    }

    public int getAbpmCost() {
        return credits!=null?credits.getCounterF():-1;
    }

    public int getSpiroCost() {
        return credits!=null?credits.getCounterG():-1;
    }
}
