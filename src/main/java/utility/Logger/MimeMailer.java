/*
 * Composes a plain or multipart MIME mail message in a fixed-size character buffer and sends it
 * through an SMTP exchange driven by an HttpConnector. An optional file attachment is loaded first
 * with loadAttachment, which keeps its bytes and name in fields. send then encodes the
 * credentials, opens and authenticates the socket, issues the envelope commands, and only then
 * calls buildBody. buildBody fills outputBuffer through appendHeader and appendLine, and the
 * filled buffer is handed to sendData. All text is handled as zero-terminated char arrays, and
 * every append step reports overflow as a false result that is folded into one success flag.
 */
package utility.Logger;

import app.core.CharString;
import app.core.HttpConnector;
import app.core.SmtpClient;
import app.core.StorageFile;

/**
 * One instance holds at most one attachment and one built message; loadAttachment and buildBody
 * assert that their fields are still null, so with assertions enabled each can run only while
 * those fields are unset.
 */
public class MimeMailer {
    // All text constants are zero-terminated character arrays.
    private static char [] subjectHeader = "Subject:\0".toCharArray();
    /**
     * Holds only the terminator, so appendLine emits a bare CRLF, the blank line that ends a MIME
     * header block.
     */
    private static char [] emptyLine = "\0".toCharArray();
    private static char [] equalsSign = "=\0".toCharArray();
    private static char [] quoteMark = "\"\0".toCharArray();
    private static char [] mimeVersionHeader = "MIME-Version:\0".toCharArray();
    private static char [] contentTypeHeader = "Content-Type:\0".toCharArray();
    private static char [] contentTransferEncodingHeader = "Content-Transfer-Encoding:\0".toCharArray();
    private static char [] contentDispositionHeader = "Content-Disposition:\0".toCharArray();
    private static char [] mimeVersionValue = "1.0\0".toCharArray();
    /**
     * The declared boundary already begins with two dashes; the delimiter lines below add two
     * more, because MIME requires each delimiter to be the boundary prefixed by "--".
     */
    private static char [] multipartMixedType = ("multipart/mixed; boundary=\"--SAMPLEECGDATA\"\0").toCharArray();
    private static char [] textPlainType = "text/plain\0".toCharArray();
    private static char [] base64Type = "application/base64\0".toCharArray();
    /**
     * Sits before the first boundary, where MIME-aware readers ignore it, so only clients that do
     * not parse multipart messages show it.
     */
    private static char [] unreadableNotice = ("If you can read this line then your email "+
                                               "system has failed to interpret the enclosed data.\0").toCharArray();
    private static char [] supportNotice = ("Notify Acme at support@acme.example for further "+
                                            "information.\0").toCharArray();
    /**
     * Opens each part; boundaryEnd adds the trailing "--" that closes the multipart body.
     */
    private static char [] boundaryStart = "----SAMPLEECGDATA\0".toCharArray();
    private static char [] boundaryEnd = "----SAMPLEECGDATA--\0".toCharArray();
    private static char [] base64Encoding = "base64\0".toCharArray();
    private static char [] attachmentFilenameHeader = "attachment;filename\0".toCharArray();
    private static char [] lineEnd = "\r\n\0".toCharArray();

    /**
     * Size of outputBuffer, recomputed by buildBody for each message from the attachment and text
     * lengths.
     */
    private int bufferCapacity;
    private CardiologyLogger logger;
    /**
     * Raw attachment bytes; when null, buildBody produces a single-part plain message instead of a
     * multipart one.
     */
    private byte [] attachmentData;
    private char [] attachmentName;
    private int attachmentLength;
    /**
     * Zero-terminated message text handed to sendData; outputLength indexes its terminator.
     */
    private char [] outputBuffer;
    private int outputLength;

    public MimeMailer(CardiologyLogger logger) {
        assert(logger != null);
        this.logger = logger;
        this.attachmentData = null;
        this.attachmentName = null;
        this.attachmentLength = 0;
        this.outputBuffer = null;
        this.outputLength = 0;
    }

    /**
     * Drops the built message so that a later buildBody, which asserts the buffer is null, can
     * allocate a new one.
     */
    private void clearOutput() {
        assert(this.outputBuffer != null);
        this.outputBuffer = null;
        this.outputLength = 0;
    }

    // Appends a zero-terminated line followed by CRLF to the output buffer.
    private boolean appendLine(char[] line) {
        assert(this.outputBuffer != null);
        assert(this.outputLength < this.bufferCapacity);
        assert(line != null);
        assert(logger != null);
        // Each character is checked against capacity before it is written; on overflow the method
        // returns false with the partial line left in the buffer, and buildBody then discards the
        // whole message.
        for(int i1 = 0;line[i1] != '\0';i1++) {
            if (this.outputLength >= this.bufferCapacity) {
                return false;
            }
            this.outputBuffer[this.outputLength++] = line[i1];
        }
        for(int i1 = 0;lineEnd[i1] != '\0';i1++) {
            if (this.outputLength >= this.bufferCapacity) {
                return false;
            }
            this.outputBuffer[this.outputLength++] = lineEnd[i1];
        }
        // Keeps the buffer zero-terminated after every append, so it is a complete string at any
        // point.
        this.outputBuffer[this.outputLength] = '\0';
        return true;
    }

    // Encodes a zero-terminated character string as Base64 into a zero-terminated output.
    private boolean encodeBase64(char [] output, char [] input, long outCapacity) {
        long b0, b1, b2;
        byte [] quad = new byte[4];
        assert(input != null);
        assert(output != null);
        int inputLength = 0;
        // The length is found by scanning for the terminator, so input must contain a '\0' within
        // its bounds.
        for(int i1 = 0;input[i1] != '\0';i1++) {
            inputLength++;
        }
        int outIndex = 0;
        // Each pass takes up to three input characters and emits four output characters; remaining
        // counts what is left, so a short final group can be zero-filled and padded.
        for(int i1 = 0;i1 < inputLength;i1+=3) {
            long remaining = inputLength - i1;
            // Only the low eight bits of each char are used; the cast to byte may sign-extend, but
            // the masks below keep just the bits of that byte.
            b0 = (byte)(input[i1]);
            if (remaining > 1) {
                b1 = (byte)(input[i1+1]);
            }
            else {
                b1 = 0x00;
            }
            if (remaining > 2) {
                b2 = (byte)(input[i1+2]);
            }
            else {
                b2 = 0x00;
            }
            // Splits 24 bits into four 6-bit values; for example 'M', 'a', 'n' are 77, 97, 110,
            // giving 19, 22, 5, 46.
            quad[0] = (byte)((b0 >> 2) & 0x3f);
            quad[1] = (byte)((((b0 << 4) & 0x30) + ((b1 >> 4) & 0x0f)) & 0x3f); 
            quad[2] = (byte)((((b1 << 2) & 0x3c) + ((b2 >> 6) & 0x03)) & 0x3f);
            quad[3] = (byte)(b2 & 0x3f);
            for(int i2 = 0;i2 < 4;i2++) {
                assert(quad[i2] >= 0);
                // Maps 0-25 to 'A'-'Z' (+65), 26-51 to 'a'-'z' (+71), 52-61 to '0'-'9' (-4), then
                // 62 and 63 to '+' and '/'; the example 19, 22, 5, 46 becomes "TWFu".
                if (quad[i2] < 26) {
                    quad[i2] += 65;
                }
                else if (quad[i2] < 52) {
                    quad[i2] += 71;
                }
                else if (quad[i2] < 62) {
                    quad[i2] -= 4;
                }
                else if (quad[i2] == 62) {
                    quad[i2] = '+';
                }
                else if (quad[i2] == 63) {
                    quad[i2] = '/';
                }
                else {
                    assert(false);
                }
                if (remaining < 2) {
                    quad[2] = '=';
                }
                if (remaining < 3) {
                    quad[3] = '=';
                }
            }
            // Four slots are needed per group, plus one for the terminator checked after the loop;
            // with the 256-character buffers used by send, input of up to 189 characters (63
            // groups, 252 characters) fits.
            if (outCapacity < 4) {
                return false;
            }
            output[outIndex] = (char)quad[0];
            output[++outIndex] = (char)quad[1];
            outIndex++;
            // A group with one input character ends in "==" and one with two ends in "="; for
            // example "M" alone gives 19 and 16 and encodes as "TQ==".
            if (remaining > 1) {
                output[outIndex] = (char)quad[2];
            }
            else {
                output[outIndex] = '=';
            }
            outIndex++;
            if (remaining > 2) {
                output[outIndex] = (char)quad[3];
            }
            else {
                output[outIndex] = '=';
            }
            outIndex++;
            outCapacity -= 4;
        }
        // Fails when the last group used up all the capacity, since no slot then remains for the
        // terminator.
        if (outCapacity > 0) {
            output[outIndex] = '\0';
        }
        else {
            return false;
        }
        return true;
    }

    // Builds the message body; with an attachment loaded it becomes a multipart MIME message
    // whose attachment is Base64-encoded in lines of 72 characters.
    private boolean buildBody(char [] subject, char [] text) {
        long b0, b1, b2;
        int sourceIndex, outputIndex;
        long remaining;
        byte [] quad = new byte[4];
        char [] line = new char[128];
        assert(outputBuffer == null);
        boolean success = false;
        try {
            // Capacity is four characters per attachment byte, plus 8*258 for header-sized lines,
            // plus the text, notice and boundary lengths; for a 300-byte attachment and a
            // 100-character text that is 1200 + 2064 + 100 plus the constant terms.
            this.bufferCapacity = this.attachmentLength*4 + 8*258 + text.length + unreadableNotice.length
                                  + supportNotice.length + 3*boundaryEnd.length + 8;
            this.outputBuffer = new char[this.bufferCapacity];
            this.outputLength = 0;
            this.outputBuffer[this.outputLength] = '\0';
            // The subject is always the first header, and it is the only header of a plain
            // message.
            success = appendHeader(subjectHeader,subject);
            // With an attachment the message gets MIME headers, a preamble, a text/plain part
            // holding the given text and a Base64 part; boundaryStart opens each part and
            // boundaryEnd closes the whole.
            if (this.attachmentData != null) {
                success &= appendHeader(mimeVersionHeader,mimeVersionValue);
                success &= appendHeader(contentTypeHeader,multipartMixedType);
                success &= appendLine(emptyLine);
                success &= appendLine(unreadableNotice);
                success &= appendLine(supportNotice);
                success &= appendLine(boundaryStart);
                success &= appendHeader(contentTypeHeader,textPlainType);
                success &= appendLine(emptyLine);
                success &= appendLine(text);
                success &= appendLine(boundaryStart);
                success &= appendHeader(contentTypeHeader,base64Type);
                success &= appendHeader(contentTransferEncodingHeader,base64Encoding);
                // Builds the value attachment;filename="name" from the stored zero-terminated
                // name; appendHeader cuts it if the line would pass 255 characters.
                CharString disposition = new CharString();
                disposition.appendChars(attachmentFilenameHeader);
                disposition.appendChars(equalsSign);
                disposition.appendChars(quoteMark);
                disposition.appendChars(this.attachmentName);
                disposition.appendChars(quoteMark);
                success &= appendHeader(contentDispositionHeader,disposition.toCharArray2());
                success &= appendLine(emptyLine);
                int len = this.attachmentLength;
                sourceIndex = 0;
                // Stops encoding as soon as any append has failed, so an overflow does not keep
                // looping over the attachment.
                while((sourceIndex < len) && success) {
                    outputIndex = 0;
                    // Each inner pass emits four characters, so a line holds 18 groups, or 54
                    // attachment bytes; a 100-byte attachment gives one 72-character line and one
                    // 64-character line ending in "==".
                    while((outputIndex < 72) && (sourceIndex < len)) {
                        remaining = len - sourceIndex;
                        // Negative bytes sign-extend through the char cast, but the masks below
                        // keep only the bits that came from the byte.
                        b0 = (char)this.attachmentData[sourceIndex];
                        if (remaining > 1) {
                            b1 = (char)this.attachmentData[sourceIndex+1];
                        }
                        else {
                            b1 = 0x00;
                        }
                        if (remaining > 2) {
                            b2 = (char)this.attachmentData[sourceIndex+2];
                        }
                        else {
                            b2 = 0x00;
                        }
                        quad[0] = (byte)((b0 >> 2) & 0x3f);
                        quad[1] = (byte)((((b0 << 4) & 0x30) + ((b1 >> 4) & 0x0f)) & 0x3f); 
                        quad[2] = (byte)((((b1 << 2) & 0x3c) + ((b2 >> 6) & 0x03)) & 0x3f);
                        quad[3] = (byte)(b2 & 0x3f);
                        for(int i1 = 0;i1 < 4;i1++) {
                            assert(quad[i1] >= 0);
                            if (quad[i1] < 26) {
                                quad[i1] += 65;
                            }
                            else if (quad[i1] < 52) {
                                quad[i1] += 71;
                            }
                            else if (quad[i1] < 62) {
                                quad[i1] -= 4;
                            }
                            else if (quad[i1] == 62) {
                                quad[i1] = '+';
                            }
                            else if (quad[i1] == 63) {
                                quad[i1] = '/';
                            }
                            else {
                                assert(false);
                            }
                            if (remaining < 2) {
                                quad[2] = '=';
                            }
                            if (remaining < 3) {
                                quad[3] = '=';
                            }
                        }
                        line[outputIndex++] = (char)quad[0];
                        line[outputIndex++] = (char)quad[1];
                        if (remaining > 1) {
                            line[outputIndex++] = (char)quad[2];
                        }
                        else {
                            line[outputIndex++] = '=';
                        }
                        if (remaining > 2) {
                            line[outputIndex++] = (char)quad[3];
                        }
                        else {
                            line[outputIndex++] = '=';
                        }
                        // Advances a full group even for a short last group, which also ends both
                        // loops because sourceIndex then reaches or passes len.
                        sourceIndex += 3;
                    }
                    // line has room for 128 characters, so a 72-character line and its terminator
                    // always fit.
                    line[outputIndex] = '\0';
                    success &= appendLine(line);
                }
                success &= appendLine(boundaryEnd);
            }
            else {
                // Without an attachment the body is the subject header, a blank line and the text.
                success &= appendLine(emptyLine);
                success &= appendLine(text);
            }
            // A failed build leaves no buffer behind, so send never passes a partial message to
            // sendData.
            if (!success) {
                clearOutput();
            }
        }
        catch(Exception ex) {
            // On an exception, a memory error is logged, the partial message is dropped and the
            // build reports failure.
            logger.logMemoryError(this.toString(),0);
            success = false;
            // The exception may come before or after outputBuffer is allocated, and clearOutput
            // asserts that it is set.
            if (this.outputBuffer != null) {
                clearOutput();
            }
        }
        return success;
    }

    // Appends "header value" as one line; the value is cut to fit a 256-character line.
    private boolean appendHeader(char [] header, char [] value) {
        assert(header != null);
        assert(value != null);
        int sourceIndex = 0;
        // combined holds 255 characters plus a terminator; the header is copied in full and
        // followed by a space.
        char [] combined = new char[256];
        int outputIndex = 0;
        while(header[sourceIndex] != '\0') {
            combined[outputIndex++] = header[sourceIndex++];
        }
        combined[outputIndex++] = ' ';
        sourceIndex = 0;
        // The value is copied until its terminator or until index 255, where the terminator is
        // then placed.
        while((value[sourceIndex] != '\0') && (outputIndex < combined.length-1)) {
            combined[outputIndex++] = value[sourceIndex++];
        }
        combined[outputIndex] = '\0';
        return appendLine(combined);
    }

    // Sends the message over SMTP on port 587 with Base64-encoded credentials.
    public boolean send(HttpConnector connector, 
                        char [] serverName, 
                        char [] ehloName,
                        char [] userName, 
                        char [] password, 
                        boolean authenticate,
                        char [] subject, 
                        char [] message, 
                        char [] mailTo) {
        SmtpClient smtp;
        boolean success;
        char[] encodedUserName = new char[256];
        char[] encodedPassword = new char[256];
        assert(connector != null);
        success = false;
        // Credentials are encoded into 256-character buffers before any connection is made, so an
        // overlong user name or password fails without opening a socket.
        if (!encodeBase64(encodedUserName,userName,encodedUserName.length)) {
            // The codes passed to logOemError count down from 8 to 0 in step order, so each
            // failure point logs a distinct value.
            logger.logOemError("OutgoingMessage2",8,"Send: ConvertToBase64 u");
            success = false;
        }
        else if (!encodeBase64(encodedPassword,password,encodedPassword.length)) {
            logger.logOemError("OutgoingMessage2",7,"Send: ConvertToBase64 p");
            success = false;
        }
        else {
            smtp = connector.createSocket();
            if (smtp == null) {
                logger.logOemError("OutgoingMessage2",6,"Send: CreateNewSmtpSocket");
                success = false;
            }
            else {
                // Port 587 is the standard mail submission port; the encoded credentials and the
                // authenticate flag are passed to handshake.
                if (!connector.handshake(smtp,587,serverName,ehloName,encodedUserName,encodedPassword,authenticate)) {
                    logger.logOemError("OutgoingMessage2",5,"Send: ConnectSmtpSocket");
                    success = false;
                }
                else if (!connector.sendMailFrom(smtp,mailTo)) {
                    logger.logOemError("OutgoingMessage2",4,"Send: Smtp_Mail");
                    success = false;
                }
                else if (!connector.sendRcptTo(smtp,mailTo)) {
                    logger.logOemError("OutgoingMessage2",3,"Send: Smtp_Rcpt");
                    success = false;
                }
                else if (!buildBody(subject,message)) {
                    logger.logOemError("OutgoingMessage2",2,"Send: CreateBody");
                    success = false;
                }
                else if (!connector.sendData(smtp,this.outputBuffer)) {
                    logger.logOemError("OutgoingMessage2",1,"Send: Smtp_Send");
                    success = false;
                    clearOutput();
                }
                else if (!connector.sendQuit(smtp)) {
                    logger.logOemError("OutgoingMessage2",0,"Send: Smtp_Quit");
                    success = false;
                    clearOutput();
                }
                else {
                    // On success outputBuffer is left allocated, and buildBody asserts that it is
                    // null before building.
                    success = true;
                }
                // Runs whenever a socket was created, whichever later step failed.
                connector.flushInput(smtp);
            }
        }
        return success;
    }

    // Reads the attachment file into memory and keeps a copy of its zero-terminated name.
    public boolean loadAttachment(char[] attachmentPath, char[] attachmentFilename) {
        boolean success = false;
        // Both fields must still be null, so an attachment is loaded at most once per instance,
        // and to be included it must be loaded before send calls buildBody.
        assert(this.attachmentData == null);
        assert(this.attachmentName == null);
        assert(attachmentFilename != null);
        try {
            StorageFile file = new StorageFile();
            if (file.setFileName(attachmentPath)) {
                if (file.loadFile(0,0,this.logger)) {
                    // An empty file counts as a failure and leaves attachmentData null, so the
                    // method returns false.
                    if (file.getLength() > 0) {
                        this.attachmentLength = file.getLength();
                        try {
                            this.attachmentData = new byte[this.attachmentLength];
                            if (file.copyFromBuffer(this.attachmentData,0,this.attachmentLength)) {
                                // len counts the name's characters plus one for the terminator
                                // copied at the end.
                                int len = 0;
                                while(attachmentFilename[len] != '\0') {
                                    len++;
                                }
                                len++;
                                this.attachmentName = new char[len];
                                int i1;
                                for(i1 = 0;attachmentFilename[i1] != '\0';i1++) {
                                    this.attachmentName[i1] = attachmentFilename[i1];
                                }
                                this.attachmentName[i1] = '\0';
                            }
                            else {
                                assert(false);
                                this.attachmentData = null;
                            }
                        }
                        catch(Exception ex) {
                            assert(false);
                        }
                    }
                    else {
                        assert(false);
                    }
                }
                else {
                    assert(false);
                }
            }
            else {
                assert(false);
            }
        }
        catch(Exception ex) {
            assert(false);
        }
        // The result depends only on whether attachmentData was assigned, not on which branch or
        // exception was reached.
        if (this.attachmentData != null) {
            success = true;
        }
        return success;
    }
}
