/*
 * Runs the full SGX quote check on raw quote bytes: the certificate chain is checked first, then
 * the quote is parsed and validated, then its signatures are verified with the PCK certificate
 * taken from the chain check.
 */
package com.lorvirel.crypto.trustee;

import com.lorvirel.crypto.util.LogUtil;

public class QuoteVerifierApp {

    private static final String CLASS_TAG = "QuoteVerifierApp";

    /**
     * SGX 远程认证验证 Quote
     */
    public static Status sgxAttestationVerifyQuote(byte[] quote) throws AttestationException {

        // 参数检查
        if((quote == null) || (quote.length == 0)){
            LogUtil.e(CLASS_TAG, "sgxAttestationVerifyQuote", "Missing required parameters");
            return Status.STATUS_MISSING_PARAMETERS;
        }

        // (1) 校验 Quote 中的证书链
        CertVerify certVerify = new CertVerify(quote);
        certVerify.checkCertChain();

        // (2) 解析并校验 Quote
        Quote quoteV3 = new Quote();
        quoteV3.parse(quote);
        quoteV3.validate();

        // (3) 使用 PCK 证书验证 Quote 的签名
        QuoteVerifier quoteVerifier = new QuoteVerifier();
        quoteVerifier.verify(quoteV3, certVerify.getPck());

        return Status.STATUS_OK;
    }
}
