/*
 * Parses a raw SGX or TDX quote into its header, report body and ECDSA authentication data, then
 * checks the parsed fields against allowed versions, key types, TEE types and vendor ID. parse
 * walks one little-endian ByteBuffer from front to back. It reads the header, then picks the
 * report layout: versions above 4 use a typed body descriptor, lower versions use the TEE type. It
 * records how many leading bytes are signed and decodes the length-prefixed auth data inside a
 * size-limited slice. validate reads only fields that parse stores, so it gives meaningful results
 * only after parse has returned without throwing.
 */
package com.lorvirel.crypto.trustee;

import com.lorvirel.crypto.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/* Intel(r) SGX / TDX quote structure.
 */
public class Quote {
    /**
     * Versions that validate accepts. parse decodes auth data for version 3 and for any version of
     * 4 or higher, so a quote can parse and still fail this check.
     */
    private static final List<Integer> ALLOWED_QUOTE_VERSIONS = Arrays.asList(3, 4, 5);
    /**
     * The header is replaced on every parse call, but the body only when the version is above 4.
     * For older versions the body keeps whatever an earlier call or the initializer left.
     */
    private QuoteStructures.Header header = new QuoteStructures.Header();
    private QuoteStructures.Body body = new QuoteStructures.Body();
    /**
     * Leading quote bytes covered by the quote signature: the header plus the report, and for
     * versions above 4 also the 6-byte body descriptor.
     */
    private byte[] signedData;
    private byte[] quoteSignature;
    private byte[] attestKeyData;

    /**
     * Each parse refills only one of the two auth data fields, chosen by header version, and
     * validate reads the one that matches the version.
     */
    private QuoteStructures.Ecdsa256BitQuoteV3AuthData authDataV3 = new QuoteStructures.Ecdsa256BitQuoteV3AuthData();
    private QuoteStructures.Ecdsa256BitQuoteV4AuthData authDataV4 = new QuoteStructures.Ecdsa256BitQuoteV4AuthData();
    private byte[] qeReportSignature;
    private QuoteStructures.EnclaveReport qeReport = new QuoteStructures.EnclaveReport();
    private byte[] qeAuthData;
    /**
     * For version 3 this is the certification data inside the v3 auth data. For version 4 and up
     * it is the certification data nested inside the QE report certification data, not the outer
     * type-6 block.
     */
    private QuoteStructures.CertificationData certificationData = new QuoteStructures.CertificationData();

    /**
     * Each parse sets at most one of these three report fields, chosen by body type or TEE type.
     * The other two keep their previous value, or null if never set.
     */
    private QuoteStructures.EnclaveReport enclaveReport;
    private QuoteStructures.TDReport10 tdReport10;
    private QuoteStructures.TDReport15 tdReport15;

    /**
     * The message is built with String.format, so the arguments must match the placeholders in
     * format.
     */
    private void LOG_ERROR(String format, Object... data) {
        LogUtil.e("Quote", "Quote Parse Error", String.format(format, data));
    }

    private void LOG_INFO(String format, Object... data) {
        LogUtil.d("Quote", "Quote", String.format(format, data));
    }

    public byte[] getAttestKeyData() {
        return attestKeyData;
    }

    public QuoteStructures.Header getHeader() {
        return header;
    }

    public byte[] getQeAuthData() {
        return qeAuthData;
    }

    public QuoteStructures.EnclaveReport getQeReport() {
        return qeReport;
    }

    public byte[] getQeReportSignature() {
        return qeReportSignature;
    }

    public byte[] getQuoteSignature() {
        return quoteSignature;
    }

    public byte[] getSignedData() {
        return signedData;
    }

    /**
     * Fills this object's fields from quote and throws AttestationException at the first structure
     * that is too short, has an unexpected size or has an unknown type. Fields set before the
     * failure stay set. quote must be non-null, because its length is read first.
     */
    public void parse(byte[] quote) throws AttestationException {
        // Quotes shorter than 1020 bytes are rejected before any field is read.
        final Integer MIN_QUOTE_SIZE = 1020;
        if (quote.length < MIN_QUOTE_SIZE) {
            LOG_ERROR("Quote size %d is less than minimum %d.", quote.length, MIN_QUOTE_SIZE);
            throw new AttestationException(
                    String.format("Quote size %d is less than minimum %d.", quote.length, MIN_QUOTE_SIZE));
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(quote);
        // All multi-byte integers in the quote are little-endian. The sub-parsers that read from
        // this same buffer inherit this order.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Becomes the length of signedData. Each successful report branch below sets it to the
        // byte position where its report ends.
        int signatureStartOffSet = 0;

        // Header
        header = new QuoteStructures.Header();

        // A successful Header.parse consumes exactly 48 bytes, leaving the buffer at the report or
        // at the body descriptor.
        if (!header.parse(byteBuffer)) {
            LOG_ERROR("Failed to parse header.");
            throw new AttestationException("Failed to parse header.");
        }

        // Versions above 4 carry a 6-byte body descriptor (a uint16 type and a uint32 size) that
        // names the report layout. Version 4 and below choose the layout by TEE type instead.
        if (header.getVersion() > 4) {
            body = new QuoteStructures.Body();
            if (!body.parse(byteBuffer)) {
                LOG_ERROR("Failed to parse body.");
                throw new AttestationException("Failed to parse body.");
            }

            // Body
            switch (body.getBodyType()) {
                case 1:
                    // The declared size must equal the fixed SGX report length, because
                    // EnclaveReport.parse reads a fixed layout and the signed-data offset assumes
                    // it.
                    if (body.getSize() != 384) {
                        LOG_ERROR("Unexpected SGX enclave report size. Expected size: %d", 384);
                        throw new AttestationException(
                                String.format("Unexpected SGX enclave report size. Expected size: %d", 384));
                    }

                    enclaveReport = new QuoteStructures.EnclaveReport();

                    if (!enclaveReport.parse(byteBuffer)) {
                        LOG_ERROR("Failed to parse SGX Enclave Report.");
                        throw new AttestationException("Failed to parse SGX Enclave Report.");
                    }

                    // header (48) + body descriptor (6) + SGX enclave report (384)
                    signatureStartOffSet = 438;
                    break;

                case 2:
                    // 584 = 16 + 2×48 + 3×8 + 8×48 + 64, which is the TD report 1.0 layout that
                    // TDReport10 reads.
                    if (body.getSize() != 584) {
                        LOG_ERROR("Unexpected TDX TD Report 1.0 size. Expected size: %d", 584);
                        throw new AttestationException(
                                String.format("Unexpected TDX TD Report 1.0 size. Expected size: %d", 584));
                    }

                    tdReport10 = new QuoteStructures.TDReport10();

                    if (!tdReport10.parse(byteBuffer)) {
                        LOG_ERROR("Failed to parse TDX TD Report 1.0.");
                        throw new AttestationException("Failed to parse TDX TD Report 1.0.");
                    }

                    // header (48) + body descriptor (6) + TD report 1.0 (584)
                    signatureStartOffSet = 638;
                    break;

                case 3:
                    // 648 is the 584-byte TD report 1.0 plus the 16 + 48 extra bytes that
                    // TDReport15 reads.
                    if (body.getSize() != 648) {
                        LOG_ERROR("Unexpected TDX TD Report 1.5 size. Expected size: %d", 648);
                        throw new AttestationException(
                                String.format("Unexpected TDX TD Report 1.5 size. Expected size: %d", 648));
                    }

                    tdReport15 = new QuoteStructures.TDReport15();

                    if (!tdReport15.parse(byteBuffer)) {
                        LOG_ERROR("Failed to parse TDX TD Report 1.5.");
                        throw new AttestationException("Failed to parse TDX TD Report 1.5.");
                    }

                    // header (48) + body descriptor (6) + TD report 1.5 (648)
                    signatureStartOffSet = 702;
                    break;

                // Any other body type, including 0 or 4, stops parsing before the auth data is
                // read.
                default:
                    LOG_ERROR("Unknown body type.");
                    throw new AttestationException("Unknown body type.");
            }
        }
        else {
            // Logs the buffer position, which is 48 here after a successful header parse.
            LOG_INFO("" + byteBuffer.position());
            // TEE type 0: SGX
            if (header.getTeeType() == 0) {
                enclaveReport = new QuoteStructures.EnclaveReport();

                if (!enclaveReport.parse(byteBuffer)) {
                    LOG_ERROR("Failed to parse SGX Enclave Report.");
                    throw new AttestationException("Failed to parse SGX Enclave Report.");
                }

                // header (48) + SGX enclave report (384)
                signatureStartOffSet = 432;
            } else if (header.getTeeType() == 129) {
                // Without a body descriptor, TEE type 129 can only take the TD report 1.0 layout.
                tdReport10 = new QuoteStructures.TDReport10();

                if (!tdReport10.parse(byteBuffer)) {
                    LOG_ERROR("Failed to parse TDX TD Report 1.0.");
                    throw new AttestationException("Failed to parse TDX TD Report 1.0.");
                }

                // header (48) + TD report 1.0 (584)
                signatureStartOffSet = 632;
            } else {
                // Any TEE type other than 0 or 129, for example 1, is rejected here.
                LOG_ERROR("Unknown TEE Type: %d", header.getTeeType());
                throw new AttestationException(String.format("Unknown TEE Type: %d", header.getTeeType()));
            }
        }

        // copy SignedData
        signedData = Arrays.copyOfRange(quote, 0, signatureStartOffSet);

        // The auth data length prefix is a little-endian int32 placed right after the signed part.
        // For a version 3 SGX quote it sits at offset 432.
        if (byteBuffer.remaining() < 4) {
            LOG_ERROR("Not enough data to read authDataSize.");
            throw new AttestationException("Not enough data to read authDataSize.");
        }
        int authDataSize = byteBuffer.getInt();
        // getInt is signed, so a prefix with the top bit set reads as negative and is rejected,
        // along with any size that overruns the quote. Example: a 1020-byte v3 SGX quote leaves
        // 1020 − 436 = 584 bytes, so a declared size of 600 fails here.
        if (authDataSize < 0 || authDataSize > byteBuffer.remaining()) {
            LOG_ERROR("Declared auth data size %d is bigger than remaining buffer size %d", authDataSize,
                    byteBuffer.remaining());
            throw new AttestationException(String.format(
                    "Declared auth data size %d is bigger than remaining buffer size %d",
                    authDataSize, byteBuffer.remaining()));
        }

        // quoteSignature, attestKeyData, qeReport, qeReportSignature, qeAuthData,
        // certificationData
        if (header.getVersion() == 3) {
            // slice starts at the current position and shares the quote's bytes, but its byte
            // order resets to big-endian, hence the order call. The limit makes a sub-parser fail
            // instead of reading bytes past the declared auth data.
            ByteBuffer buff = byteBuffer.slice();
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.limit(authDataSize);

            authDataV3 = new QuoteStructures.Ecdsa256BitQuoteV3AuthData();
            if(!authDataV3.parse(buff)) {
                LOG_ERROR("Failed to parse authDataV3.");
                throw new AttestationException("Failed to parse authDataV3.");
            }

            // Reads from the slice do not move byteBuffer, so its position is advanced past the
            // auth data by hand.
            byteBuffer.position(byteBuffer.position() + authDataSize);

            // In v3 auth data the QE report, its signature, the QE auth data and the certification
            // data all appear directly, so they are taken as they are.
            qeReportSignature = authDataV3.getQeReportSignature().getSignature();
            qeReport = authDataV3.getQeReport();
            attestKeyData = authDataV3.getEcdsaAttestationKey().getPubKey();
            qeAuthData = authDataV3.getQeAuthData().getData();
            certificationData = authDataV3.getCertificationData();
            quoteSignature = authDataV3.getEcdsa256BitSignature().getSignature();
        } else if (header.getVersion() >= 4) {
            // Same bounded-slice approach as the version 3 branch, but with the shorter v4 layout.
            ByteBuffer buff = byteBuffer.slice();
            buff.order(ByteOrder.LITTLE_ENDIAN);
            buff.limit(authDataSize);

            authDataV4 = new QuoteStructures.Ecdsa256BitQuoteV4AuthData();
            if(!authDataV4.parse(buff)) {
                LOG_ERROR("Failed to parse authDataV4.");
                throw new AttestationException("Failed to parse authDataV4.");
            }

            byteBuffer.position(byteBuffer.position() + authDataSize);

            // For version 4 and up, the outer certification data payload is itself a QE report
            // certification data structure. It is wrapped in its own little-endian buffer and
            // parsed separately.
            ByteBuffer certificationDataBuffer = ByteBuffer.wrap(authDataV4.getCertificationData().getData());
            certificationDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

            QuoteStructures.QEReportCertificationData QEReportCertificationData = new QuoteStructures.QEReportCertificationData();
            if (!QEReportCertificationData.parse(certificationDataBuffer)) {
                LOG_ERROR("Failed to parse QEReportCertificationData.");
                throw new AttestationException("Failed to parse QEReportCertificationData.");
            }
                
            // The QE report material comes from the nested structure, while the quote signature
            // and attestation key come from the outer v4 auth data.
            qeReportSignature = QEReportCertificationData.getQeReportSignature().getSignature();
            qeReport = QEReportCertificationData.getQeReport();
            qeAuthData = QEReportCertificationData.getQeAuthData().getData();
            certificationData = QEReportCertificationData.getCertificationData();
            quoteSignature = authDataV4.getEcdsa256BitSignature().getSignature();
            attestKeyData = authDataV4.getEcdsaAttestationKey().getPubKey();
        } else {
            // Only versions 0 to 2 can reach here, since version 3 and every higher version were
            // handled above.
            LOG_ERROR("Unsupported quote version: %d", header.getVersion());
            throw new AttestationException(String.format("Unsupported quote version: %d", header.getVersion()));
        }
    }

    /**
     * Checks run in a fixed order: version, key type, TEE type and vendor ID first, then rules
     * tied to each version. The exception names the first check that fails.
     */
    public void validate() throws AttestationException {
        if (!ALLOWED_QUOTE_VERSIONS.contains(header.getVersion())) {
            LOG_ERROR("Invalid quote version: %d", header.getVersion());
            throw new AttestationException(String.format("Invalid quote version: %d", header.getVersion()));
        }
        if (!Constants.ALLOWED_ATTESTATION_KEY_TYPES.contains(header.getAttestationKeyType())) {
            LOG_ERROR("Attestation Key type %d is not supported", header.getAttestationKeyType());
            throw new AttestationException(
                    String.format("Attestation Key type %d is not supported", header.getAttestationKeyType()));
        }
        if (!Constants.ALLOWED_TEE_TYPES.contains(header.getTeeType())) {
            LOG_ERROR("TEE Type %d is not supported", header.getTeeType());
            throw new AttestationException(String.format("TEE Type %d is not supported", header.getTeeType()));
        }
        if (!Arrays.equals(header.getQeVendorId(), Constants.INTEL_QE_VENDOR_ID)) {
            LOG_ERROR("Wrong QE vendor ID.");
            throw new AttestationException("Wrong QE vendor ID.");
        }

        // A version 3 quote must be SGX (TEE type 0) and must carry certification data of type 1
        // to 5 directly in its auth data.
        if (header.getVersion() == 3) {
            if (header.getTeeType() != 0) {
                LOG_ERROR("Quote v3 supports only SGX TEE type but found %d", header.getTeeType());
                throw new AttestationException(
                        String.format("Quote v3 supports only SGX TEE type but found %d", header.getTeeType()));
            }
            if (authDataV3.getCertificationData().getType() < 1 || authDataV3.getCertificationData().getType() > 5) {
                LOG_ERROR("Quote v3 supports certification data types from 1 to 5 but found %d",
                        authDataV3.getCertificationData().getType());
                throw new AttestationException(
                        String.format("Quote v3 supports certification data types from 1 to 5 but found %d",
                                authDataV3.getCertificationData().getType()));
            }
        }

        // For versions 4 and 5, both certification layers are checked. Example: outer type 6 with
        // inner type 5 passes, but an outer type of 5 fails at the first check.
        if (header.getVersion() == 4 || header.getVersion() == 5) {
            // certification data type 6: QE report certification data
            if (authDataV4.getCertificationData().getType() != 6) {
                LOG_ERROR("Quote v4 supports only %d certification data type but found %d",
                        6, authDataV4.getCertificationData().getType());
                throw new AttestationException(
                        String.format("Quote v4 supports only %d certification data type but found %d",
                                6, authDataV4.getCertificationData().getType()));
            }
            if (certificationData.getType() < 1 || certificationData.getType() > 5) {
                LOG_ERROR("Quote v4 supports QE Report Certification data types from 1 to 5 but found: %d",
                        certificationData.getType());
                throw new AttestationException(
                        String.format("Quote v4 supports QE Report Certification data types from 1 to 5 but found: %d",
                                certificationData.getType()));
            }
        }

        // Only version 5 has a body descriptor to check. SGX body type 1 must pair with TEE type 0
        // and vice versa, so TEE 0 with body 2 fails and TEE 129 with body 1 fails.
        if (header.getVersion() == 5) {
            if (!Constants.ALLOWED_BODY_TYPES.contains(body.getBodyType())) {
                LOG_ERROR("Invalid body type %d", body.getBodyType());
                throw new AttestationException(String.format("Invalid body type %d", body.getBodyType()));
            }

            // body type 1: SGX enclave report
            if (header.getTeeType() == 0 && body.getBodyType() != 1) {
                LOG_ERROR("TEE Type SGX but body type is not SGX Enclave Report");
                throw new AttestationException("TEE Type SGX but body type is not SGX Enclave Report");
            }

            if (header.getTeeType() != 0 && body.getBodyType() == 1) {
                LOG_ERROR("TEE Type is not SGX but body type is SGX Enclave Report");
                throw new AttestationException("TEE Type is not SGX but body type is SGX Enclave Report");
            }
        }

    }

}
