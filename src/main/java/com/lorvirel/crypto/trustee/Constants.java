/*
 * Holds the numeric codes, byte lengths and allow-lists used when reading attestation quotes. The
 * allow-lists bundle the accepted quote versions, body types, TEE types and attestation key types.
 * Each is a fixed list built from the int constants below.
 */
package com.lorvirel.crypto.trustee;

import java.util.Arrays;
import java.util.List;

public class Constants {
  private Constants() {
  }

  /**
   * 0x81 is 129 in decimal; the two values tell SGX and TDX quotes apart.
   */
  public static final int TEE_TYPE_SGX = 0x00000000;
  public static final int TEE_TYPE_TDX = 0x00000081;

  /**
   * The qualified names let these lists use constants declared further down. Those are
   * compile-time constants, so the lists hold 3, 4 and 5, not zeros.
   */
  public static final List<Integer> ALLOWED_QUOTE_VERSIONS = Arrays.asList(
      Constants.QUOTE_VERSION_3,
      Constants.QUOTE_VERSION_4,
      Constants.QUOTE_VERSION_5
  );

  /**
   * Body types 1, 2 and 3 match the SGX enclave report and the two TD report layouts, whose
   * lengths appear below.
   */
  public static final List<Integer> ALLOWED_BODY_TYPES = Arrays.asList(
      Constants.BODY_SGX_ENCLAVE_REPORT_TYPE,
      Constants.BODY_TD_REPORT10_TYPE,
      Constants.BODY_TD_REPORT15_TYPE
  );

  public static final List<Integer> ALLOWED_TEE_TYPES = Arrays.asList(
      TEE_TYPE_SGX,
      TEE_TYPE_TDX
  );

  /**
   * Only code 2, ECDSA P-256, is listed; code 3 for P-384 is defined but left out, so a lookup of
   * 3 in this list finds nothing.
   */
  public static final List<Integer> ALLOWED_ATTESTATION_KEY_TYPES = Arrays.asList(
      Constants.ECDSA_256_WITH_P256_CURVE
  );

  /**
   * A sixteen-byte value kept as raw bytes.
   */
  public static final byte[] INTEL_QE_VENDOR_ID = new byte[]{
      (byte) 0x93, (byte) 0x9A, (byte) 0x72, (byte) 0x33, (byte) 0xF7, (byte) 0x9C, (byte) 0x4C, (byte) 0xA9,
      (byte) 0x94, (byte) 0x0A, (byte) 0x0D, (byte) 0xB3, (byte) 0x95, (byte) 0x7F, (byte) 0x06, (byte) 0x07
  };

  // Quote body types
  public static final int BODY_SGX_ENCLAVE_REPORT_TYPE = 1;
  public static final int BODY_TD_REPORT10_TYPE = 2;
  public static final int BODY_TD_REPORT15_TYPE = 3;

  // SGX TCB SVN component count
  public static final int SGX_TCB_SVN_COMP_COUNT = 16;

  // Platform CA Framework
  public static final int PLATFORM_CA_EXTENSION_COUNT = 7;

  // Processor CA Framework
  public static final int PROCESSOR_CA_EXTENSION_COUNT = 5;

  // PCKId
  public static final int PCK_ID_PLAIN_PPID = 1;
  /**
   * The PCK identifier codes run from 1 to 6 in sequence.
   */
  public static final int PCK_ID_ENCRYPTED_PPID_2048 = 2;
  public static final int PCK_ID_ENCRYPTED_PPID_3072 = 3;
  public static final int PCK_ID_PCK_CERTIFICATE = 4;
  public static final int PCK_ID_PCK_CERT_CHAIN = 5;
  public static final int PCK_ID_QE_REPORT_CERTIFICATION_DATA = 6;

  public static final int HEADER_BYTE_LEN = 48;
  public static final int BODY_BYTE_SIZE = 6;
  // Quote Constants
  public static final int QUOTE_VERSION_3 = 3;
  public static final int QUOTE_VERSION_4 = 4;
  public static final int QUOTE_VERSION_5 = 5;
  public static final int ECDSA_256_WITH_P256_CURVE = 2;
  public static final int ECDSA_384_WITH_P384_CURVE = 3;
  public static final int ENCLAVE_REPORT_BYTE_LEN = 384;
  public static final int TD_REPORT10_BYTE_LEN = 584;
  public static final int TD_REPORT15_BYTE_LEN = 648;
  public static final int AUTH_DATA_SIZE_BYTE_LEN = 4;
  /**
   * Set equal to TD_REPORT10_BYTE_LEN, so its value is 584.
   */
  public static final int AUTH_DATA_MIN_BYTE_LEN = TD_REPORT10_BYTE_LEN;
  /**
   * A raw P-256 ECDSA signature is r and s at 32 bytes each, giving 64; the public key length is
   * 64 for the same reason, x and y at 32 bytes each.
   */
  public static final int ECDSA_SIGNATURE_BYTE_LEN = 64;
  public static final int ECDSA_P256_SIGNATURE_BYTE_LEN = 64;
  public static final int ECDSA_PUBKEY_BYTE_LEN = 64;
  public static final int QE_REPORT_BYTE_LEN = 384;
  public static final int QUOTE_MIN_BYTE_LEN = 1020;
  public static final int QE_REPORT_SIG_BYTE_LEN = 64;
  public static final int QE_AUTH_DATA_SIZE_BYTE_LEN = 2;
  public static final int QE_CERT_DATA_TYPE_BYTE_LEN = 2;
  public static final int QE_CERT_DATA_SIZE_BYTE_LEN = 4;
  public static final int CERTIFICATION_DATA_TYPE_BYTE_LEN = 2;
  public static final int CERTIFICATION_DATA_SIZE_BYTE_LEN = 4;

  public static final String SGX_ID = "SGX";
  public static final String TDX_ID = "TDX";


}
