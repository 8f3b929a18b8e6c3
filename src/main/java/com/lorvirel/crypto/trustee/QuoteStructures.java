/*
 * Defines the fixed-size and length-prefixed binary records of an SGX or TDX quote. Each record
 * has a parse method that reads its fields in wire order from a ByteBuffer the caller supplies.
 * Every parse advances that shared buffer position, so composite records such as the v3 and v4
 * auth data call their parts one after another and stop at the first that returns false. A read
 * past the buffer's limit throws inside parse, which logs it and returns false instead of
 * throwing, leaving any fields already read in place. Integer byte order comes from the supplied
 * buffer.
 */
package com.lorvirel.crypto.trustee;

import com.lorvirel.crypto.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Binary structures of an Intel(r) SGX/TDX quote.
 */
public class QuoteStructures {

    public QuoteStructures() {
    }

    /**
     * The 48-byte quote header.
     */
    public static class Header {
        private int version;
        private int attestationKeyType;
        private int teeType;
        private int qeSvn;
        private int pceSvn;
        /**
         * Fixed-length arrays. Their sizes decide how many bytes parse consumes for these fields.
         */
        private final byte[] qeVendorId = new byte[16];
        private final byte[] userData = new byte[20];

        public int getAttestationKeyType() {
            return attestationKeyType;
        }

        public byte[] getQeVendorId() {
            // Returns a copy, so callers cannot change the stored vendor ID.
            return Arrays.copyOf(qeVendorId, qeVendorId.length);
        }

        public int getTeeType() {
            return teeType;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Reads 2+2+4+2+2+16+20 = 48 bytes. Masking with 0xffff turns a signed short such as -1
         * into 65535, while teeType stays a signed int, so a raw value above 2^31−1 comes out
         * negative.
         */
        public boolean parse(ByteBuffer buffer) {
            try {
                // uint16
                version = buffer.getShort() & 0xffff;
                // uint16
                attestationKeyType = buffer.getShort() & 0xffff;
                //uint32
                teeType = buffer.getInt();
                // uint16
                qeSvn = buffer.getShort() & 0xffff;
                // uint16
                pceSvn = buffer.getShort() & 0xffff;
                // byte[]
                buffer.get(qeVendorId);
                // byte[]
                buffer.get(userData);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse Header.");
                // Unlike the other record parsers, the header parser also prints the stack trace
                // before returning false.
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Descriptor of 2 + 4 = 6 bytes that precedes the report in quotes newer than version 4.
     */
    public static class Body {
        private int bodyType;
        private long size;

        public int getBodyType() {
            return bodyType;
        }

        public long getSize() {
            return size;
        }

        /**
         * size is masked to 32 bits and kept in a long, so a raw int of -1 becomes 4294967295
         * instead of a negative value. Quote then compares it with exact report lengths.
         */
        public boolean parse(ByteBuffer buffer) {
            try {
                // uint16
                bodyType = buffer.getShort() & 0xffff;
                // uint32
                size = buffer.getInt() & ((1L << 32) - 1);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse Body.");
                return false;
            }
        }
    }

    /**
     * The 384-byte SGX report layout. It is used for the quote's own report and for the QE report
     * inside the auth data.
     */
    public static class EnclaveReport {
        private final byte[] cpuSvn = new byte[16];
        private long miscSelect;
        private final byte[] reserved1 = new byte[28];
        private final byte[] attributes = new byte[16];
        private final byte[] mrEnclave = new byte[32];
        private final byte[] reserved2 = new byte[32];
        private final byte[] mrSigner = new byte[32];
        private final byte[] reserved3 = new byte[96];
        private int isvProdID;
        private int isvSvn;
        private final byte[] reserved4 = new byte[60];
        private final byte[] reportData = new byte[64];

        public byte[] getReportData() {
            // Returns a copy, so later changes to the result do not reach the parsed report.
            return Arrays.copyOf(reportData, reportData.length);
        }

        /**
         * Reads 16+4+28+16+32+32+32+96+2+2+60+64 = 384 bytes in field order. The reserved arrays
         * are kept so that rawBlob can reproduce the exact bytes.
         */
        public boolean parse(ByteBuffer buffer) {
            try {
                // 16 byte
                buffer.get(cpuSvn);
                // uint32
                miscSelect = buffer.getInt() & ((1L << 32) - 1);
                // 28 byte
                buffer.get(reserved1);
                // 16 byte
                buffer.get(attributes);
                // 32 byte
                buffer.get(mrEnclave);
                // 32 byte
                buffer.get(reserved2);
                // 32 byte
                buffer.get(mrSigner);
                // 96 byte
                buffer.get(reserved3);
                // uint16
                isvProdID = buffer.getShort() & 0xffff;
                // uint16
                isvSvn = buffer.getShort() & 0xffff;
                // 60 byte
                buffer.get(reserved4);
                // 64 byte
                buffer.get(reportData);

                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse EnclaveReport.");
                return false;
            }
        }

        /**
         * Re-encodes the fields in the same order and in little-endian, giving 384 bytes for a
         * report parsed from a little-endian buffer. The int and short casts keep only the low 32
         * or 16 bits, which restores the values parse masked.
         */
        public byte[] rawBlob() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(
                    cpuSvn.length + 4 + reserved1.length + attributes.length
                            + mrEnclave.length + reserved2.length + mrSigner.length
                            + reserved3.length + 2 + 2 + reserved4.length + reportData.length);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put(cpuSvn);
            byteBuffer.putInt((int) miscSelect);
            byteBuffer.put(reserved1);
            byteBuffer.put(attributes);
            byteBuffer.put(mrEnclave);
            byteBuffer.put(reserved2);
            byteBuffer.put(mrSigner);
            byteBuffer.put(reserved3);
            byteBuffer.putShort((short) isvProdID);
            byteBuffer.putShort((short) isvSvn);
            byteBuffer.put(reserved4);
            byteBuffer.put(reportData);
            return byteBuffer.array();
        }
    }

    /**
     * The 584-byte TD report 1.0. Every field is copied as raw bytes, with no integer decoding.
     */
    public static class TDReport10 {
        private final byte[] teeTcbSvn = new byte[16];
        private final byte[] mrSeam = new byte[48];
        private final byte[] mrSignerSeam = new byte[48];
        private final byte[] seamAttributes = new byte[8];
        private final byte[] tdAttributes = new byte[8];
        private final byte[] xFAM = new byte[8];
        private final byte[] mrTd = new byte[48];
        private final byte[] mrConfigId = new byte[48];
        private final byte[] mrOwner = new byte[48];
        private final byte[] mrOwnerConfig = new byte[48];
        private final byte[] rtMr0 = new byte[48];
        private final byte[] rtMr1 = new byte[48];
        private final byte[] rtMr2 = new byte[48];
        private final byte[] rtMr3 = new byte[48];
        private final byte[] reportData = new byte[64];

        /**
         * Reads 16 + 2×48 + 3×8 + 8×48 + 64 = 584 bytes in field order.
         */
        public boolean parse(ByteBuffer buffer) {
            try {
                // 16 byte
                buffer.get(teeTcbSvn);
                // 48 byte
                buffer.get(mrSeam);
                // 48 byte
                buffer.get(mrSignerSeam);
                // 8 byte
                buffer.get(seamAttributes);
                // 8 byte
                buffer.get(tdAttributes);
                // 8 byte
                buffer.get(xFAM);
                // 48 byte
                buffer.get(mrTd);
                // 48 byte
                buffer.get(mrConfigId);
                // 48 byte
                buffer.get(mrOwner);
                // 48 byte
                buffer.get(mrOwnerConfig);
                // 48 byte
                buffer.get(rtMr0);
                // 48 byte
                buffer.get(rtMr1);
                // 48 byte
                buffer.get(rtMr2);
                // 48 byte
                buffer.get(rtMr3);
                // 64 byte
                buffer.get(reportData);

                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse TDReport10.");
                return false;
            }
        }
    }

    /**
     * TD report 1.5 adds 16 + 48 bytes after the 1.0 fields, for 648 bytes in total.
     */
    public static class TDReport15 extends TDReport10 {
        private final byte[] teeTcbSvn2 = new byte[16];
        private final byte[] mrServiceTd = new byte[48];

        @Override
        public boolean parse(ByteBuffer buffer) {
            // The 1.0 fields come first on the wire, so super.parse must run before the two extra
            // arrays are read. If it fails, nothing more is consumed here.
            if (!super.parse(buffer)) {
                return false;
            }

            try {
                // 16 byte
                buffer.get(teeTcbSvn2);
                // 48 byte
                buffer.get(mrServiceTd);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse TDReport15.");
                return false;
            }

        }
    }

    /**
     * A 64-byte signature copied as raw bytes.
     */
    public static class Ecdsa256BitSignature {
        private final byte[] signature = new byte[64];

        public byte[] getSignature() {
            // The clone keeps callers from altering the parsed signature.
            return signature.clone(); 
        }

        public boolean parse(ByteBuffer buffer) {
            try {
                buffer.get(signature);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse Ecdsa256BitSignature.");
                return false;
            }
        }
    }

    // Uncompressed format.
    public static class Ecdsa256BitPubkey {
        /**
         * Holds exactly 64 bytes read as raw bytes.
         */
        private final byte[] pubKey = new byte[64];

        public byte[] getPubKey() {
            return pubKey.clone();
        }

        public boolean parse(ByteBuffer buffer) {
            try {
                buffer.get(pubKey);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse Ecdsa256BitPubkey.");
                return false;
            }
        }
    }

    /**
     * A uint16 length followed by that many bytes.
     */
    public static class QeAuthData {
        private byte[] data;
        private int parsedDataSize;

        public byte[] getData() {
            return Arrays.copyOf(data, data.length);
        }

        public boolean parse(ByteBuffer buffer) {
            try {
                // uint16
                short size = buffer.getShort();
                // The length is read as a signed short, so prefixes of 0x8000 and above come out
                // negative and are rejected, as is any length past the remaining bytes. A length
                // of 0 gives an empty array.
                if (size < 0 || size > buffer.remaining()) {
                    LogUtil.e("QuoteStructures", "parse", "Failed to parse QeAuthData.");
                    return false;
                }
                parsedDataSize = size;
                data = new byte[parsedDataSize];
                buffer.get(data);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse QeAuthData.");
                return false;
            }
        }
    }

    /**
     * A uint16 type, a uint32 length, then the payload. In v4 and later quotes, Quote parses a
     * payload again as QEReportCertificationData.
     */
    public static class CertificationData {
        private byte[] data;
        private int type;
        private int parsedDataSize;

        public byte[] getData() {
            // Returns the stored array itself, so changes to the result change this object.
            return data;
        }

        public int getType() {
            return type;
        }

        public boolean parse(ByteBuffer buffer) {
            try {
                // uint16
                short type = buffer.getShort();
                // The type is widened from a signed short, so 65535 on the wire is stored as -1,
                // which falls outside the 1 to 5 and 6 values that validate accepts.
                this.type = type;

                // uint32
                int size = buffer.getInt();
                // size is a signed int, so values of 2^31 and above read negative and are rejected
                // along with lengths past the remaining bytes. This also keeps the allocation
                // below no larger than the buffer.
                if (size < 0 || size > buffer.remaining()) {
                    LogUtil.e("QuoteStructures", "parse", "Failed to parse CertificationData.");
                    return false;
                }
                parsedDataSize = size;

                data = new byte[parsedDataSize];

                buffer.get(data);
                return true;
            } catch (Exception e) {
                LogUtil.e("QuoteStructures", "parse", "Failed to parse CertificationData.");
                return false;
            }
        }
    }

    /**
     * The auth data layout of a version 3 quote. The fields are declared in wire order.
     */
    public static class Ecdsa256BitQuoteV3AuthData {
        private final Ecdsa256BitSignature ecdsa256BitSignature = new Ecdsa256BitSignature();
        private final Ecdsa256BitPubkey ecdsaAttestationKey = new Ecdsa256BitPubkey();
        private final EnclaveReport qeReport = new EnclaveReport();
        private final Ecdsa256BitSignature qeReportSignature = new Ecdsa256BitSignature();
        private final QeAuthData qeAuthData = new QeAuthData();
        private final CertificationData certificationData = new CertificationData();

        public CertificationData getCertificationData() {
            return certificationData;
        }

        public Ecdsa256BitSignature getEcdsa256BitSignature() {
            return ecdsa256BitSignature;
        }

        public Ecdsa256BitPubkey getEcdsaAttestationKey() {
            return ecdsaAttestationKey;
        }

        public QeAuthData getQeAuthData() {
            return qeAuthData;
        }

        public EnclaveReport getQeReport() {
            return qeReport;
        }

        public Ecdsa256BitSignature getQeReportSignature() {
            return qeReportSignature;
        }

        /**
         * Each part advances the same buffer, so the calls must follow wire order. The fixed parts
         * take 64+64+384+64 = 576 bytes before the two length-prefixed ones, and the first failing
         * part leaves later parts unfilled.
         */
        public boolean parse(ByteBuffer buffer) {
            if (!ecdsa256BitSignature.parse(buffer)) {
                return false;
            }

            if (!ecdsaAttestationKey.parse(buffer)) {
                return false;
            }

            if (!qeReport.parse(buffer)) {
                return false;
            }

            if (!qeReportSignature.parse(buffer)) {
                return false;
            }

            if (!qeAuthData.parse(buffer)) {
                return false;
            }

            if (!certificationData.parse(buffer)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Auth data for version 4 and later. The QE report material sits inside the certification data
     * payload rather than directly here.
     */
    public static class Ecdsa256BitQuoteV4AuthData {
        private final Ecdsa256BitSignature ecdsa256BitSignature = new Ecdsa256BitSignature();
        private final Ecdsa256BitPubkey ecdsaAttestationKey = new Ecdsa256BitPubkey();
        private final CertificationData certificationData = new CertificationData();

        public CertificationData getCertificationData() {
            return certificationData;
        }

        public Ecdsa256BitSignature getEcdsa256BitSignature() {
            return ecdsa256BitSignature;
        }

        public Ecdsa256BitPubkey getEcdsaAttestationKey() {
            return ecdsaAttestationKey;
        }

        /**
         * 64 + 64 = 128 fixed bytes come before the length-prefixed certification data.
         */
        public boolean parse(ByteBuffer buffer) {
            if (!ecdsa256BitSignature.parse(buffer)) {
                return false;
            }

            if (!ecdsaAttestationKey.parse(buffer)) {
                return false;
            }

            if (!certificationData.parse(buffer)) {
                return false;
            }

            return true;
        }
    }

    /**
     * The payload of type-6 certification data. Its order matches the tail of the v3 auth data: QE
     * report, its signature, QE auth data, then the inner certification data.
     */
    public static class QEReportCertificationData {
        private final EnclaveReport qeReport = new EnclaveReport();
        private final Ecdsa256BitSignature qeReportSignature = new Ecdsa256BitSignature();
        private final QeAuthData qeAuthData = new QeAuthData();
        private final CertificationData certificationData = new CertificationData();

        public CertificationData getCertificationData() {
            return certificationData;
        }

        public QeAuthData getQeAuthData() {
            return qeAuthData;
        }

        public EnclaveReport getQeReport() {
            return qeReport;
        }

        public Ecdsa256BitSignature getQeReportSignature() {
            return qeReportSignature;
        }

        /**
         * Quote parses this from a separate buffer wrapping the outer payload, so reads here are
         * bounded by that payload and not by the quote buffer.
         */
        public boolean parse(ByteBuffer buffer) {
            if (!qeReport.parse(buffer)) {
                return false;
            }

            if (!qeReportSignature.parse(buffer)) {
                return false;
            }

            if (!qeAuthData.parse(buffer)) {
                return false;
            }

            if (!certificationData.parse(buffer)) {
                return false;
            }

            return true;
        }
    }
}
