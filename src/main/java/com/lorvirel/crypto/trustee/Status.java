/*
 * Enum of the four outcomes a quote check can report.
 */
package com.lorvirel.crypto.trustee;

/**
 * SGX Quote 校验结果.
 */
public enum Status {
    STATUS_OK,
    STATUS_MISSING_PARAMETERS,
    STATUS_INVALID_PARAMETER,
    STATUS_INVALID_QE_REPORT_DATA
}
