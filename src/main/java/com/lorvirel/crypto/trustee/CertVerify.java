/*
 * Checks the X.509 certificate chain carried inside an attestation quote. checkCertChain scans the
 * quote bytes for PEM blocks and picks out a self-signed root, an intermediate issued by that root
 * and a leaf kept as the PCK certificate. It stores these in instance fields, so getPck returns
 * the leaf afterwards and null before. Validation first runs PKIX with the parsed leaf under the
 * certificates embedded in this class. If that fails, the parsed chain is tried, but only when its
 * root equals the embedded one.
 */
package com.lorvirel.crypto.trustee;

import com.lorvirel.crypto.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CertVerify {

  /**
   * Kept in PEM form so getCertificateFromPem can parse it on each check; it is the intermediate
   * link of the embedded chain.
   */
  private static String intermediateCertPem = "-----BEGIN CERTIFICATE-----\n"
      + "MIICljCCAj2gAwIBAgIVAJVvXc29G+HpQEnJ1PQzzgFXC95UMAoGCCqGSM49BAMC\n"
      + "MGgxGjAYBgNVBAMMEUludGVsIFNHWCBSb290IENBMRowGAYDVQQKDBFJbnRlbCBD\n"
      + "b3Jwb3JhdGlvbjEUMBIGA1UEBwwLU2FudGEgQ2xhcmExCzAJBgNVBAgMAkNBMQsw\n"
      + "CQYDVQQGEwJVUzAeFw0xODA1MjExMDUwMTBaFw0zMzA1MjExMDUwMTBaMHAxIjAg\n"
      + "BgNVBAMMGUludGVsIFNHWCBQQ0sgUGxhdGZvcm0gQ0ExGjAYBgNVBAoMEUludGVs\n"
      + "IENvcnBvcmF0aW9uMRQwEgYDVQQHDAtTYW50YSBDbGFyYTELMAkGA1UECAwCQ0Ex\n"
      + "CzAJBgNVBAYTAlVTMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAENSB/7t21lXSO\n"
      + "2Cuzpxw74eJB72EyDGgW5rXCtx2tVTLq6hKk6z+UiRZCnqR7psOvgqFeSxlmTlJl\n"
      + "eTmi2WYz3qOBuzCBuDAfBgNVHSMEGDAWgBQiZQzWWp00ifODtJVSv1AbOScGrDBS\n"
      + "BgNVHR8ESzBJMEegRaBDhkFodHRwczovL2NlcnRpZmljYXRlcy50cnVzdGVkc2Vy\n"
      + "dmljZXMuaW50ZWwuY29tL0ludGVsU0dYUm9vdENBLmRlcjAdBgNVHQ4EFgQUlW9d\n"
      + "zb0b4elAScnU9DPOAVcL3lQwDgYDVR0PAQH/BAQDAgEGMBIGA1UdEwEB/wQIMAYB\n"
      + "Af8CAQAwCgYIKoZIzj0EAwIDRwAwRAIgXsVki0w+i6VYGW3UF/22uaXe0YJDj1Ue\n"
      + "nA+TjD1ai5cCICYb1SAmD5xkfTVpvo4UoyiSYxrDWLmUR4CI9NKyfPN+\n"
      + "-----END CERTIFICATE-----";

  /**
   * Serves both as the trust anchor for the embedded chain and as the reference the parsed root
   * must equal before the parsed chain is accepted.
   */
  private static String rootCertPem = "-----BEGIN CERTIFICATE-----\n"
      + "MIICjzCCAjSgAwIBAgIUImUM1lqdNInzg7SVUr9QGzknBqwwCgYIKoZIzj0EAwIw\n"
      + "aDEaMBgGA1UEAwwRSW50ZWwgU0dYIFJvb3QgQ0ExGjAYBgNVBAoMEUludGVsIENv\n"
      + "cnBvcmF0aW9uMRQwEgYDVQQHDAtTYW50YSBDbGFyYTELMAkGA1UECAwCQ0ExCzAJ\n"
      + "BgNVBAYTAlVTMB4XDTE4MDUyMTEwNDUxMFoXDTQ5MTIzMTIzNTk1OVowaDEaMBgG\n"
      + "A1UEAwwRSW50ZWwgU0dYIFJvb3QgQ0ExGjAYBgNVBAoMEUludGVsIENvcnBvcmF0\n"
      + "aW9uMRQwEgYDVQQHDAtTYW50YSBDbGFyYTELMAkGA1UECAwCQ0ExCzAJBgNVBAYT\n"
      + "AlVTMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEC6nEwMDIYZOj/iPWsCzaEKi7\n"
      + "1OiOSLRFhWGjbnBVJfVnkY4u3IjkDYYL0MxO4mqsyYjlBalTVYxFP2sJBK5zlKOB\n"
      + "uzCBuDAfBgNVHSMEGDAWgBQiZQzWWp00ifODtJVSv1AbOScGrDBSBgNVHR8ESzBJ\n"
      + "MEegRaBDhkFodHRwczovL2NlcnRpZmljYXRlcy50cnVzdGVkc2VydmljZXMuaW50\n"
      + "ZWwuY29tL0ludGVsU0dYUm9vdENBLmRlcjAdBgNVHQ4EFgQUImUM1lqdNInzg7SV\n"
      + "Ur9QGzknBqwwDgYDVR0PAQH/BAQDAgEGMBIGA1UdEwEB/wQIMAYBAf8CAQEwCgYI\n"
      + "KoZIzj0EAwIDSQAwRgIhAOW/5QkR+S9CiSDcNoowLuPRLsWGf/Yi7GSX94BgwTwg\n"
      + "AiEA4J0lrHoMs+Xo5o/sX6O9QWxHRAvZUGOdRQ7cvqRXaqI=\n"
      + "-----END CERTIFICATE-----";

  /**
   * checkCertChain fills these three fields and getPck reads pckCert; each stays null until a
   * check finds it.
   */
  private X509Certificate intermediateCert;
  private X509Certificate pckCert;
  private X509Certificate rootCert;
  /**
   * Held as given and read only when checkCertChain runs.
   */
  private final byte[] quoteBytes;

  public CertVerify(byte[] quoteBytes) {
    this.quoteBytes = quoteBytes;
  }

  /**
   * An I/O error from closing the stream is rewrapped, so callers see only CertificateException; a
   * malformed certificate fails inside generateCertificate itself.
   */
  private X509Certificate getCertificateFromPem(String certPem) throws CertificateException {
    try (InputStream stream = new ByteArrayInputStream(certPem.getBytes())) {
      CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
      return (X509Certificate) certificateFactory.generateCertificate(stream);
    } catch (IOException e) {
      throw new CertificateException("Failed to parse certificate from PEM", e);
    }
  }

  /**
   * A certificate counts as self-signed when its own public key verifies its signature; any
   * failure, including an unsupported algorithm, gives false instead of propagating.
   */
  private boolean isSelfSigned(X509Certificate cert) {
    try {
      cert.verify(cert.getPublicKey());
      return true; // Self-signed
    } catch (Exception ex) {
      return false; // Not self-signed or invalid
    }
  }
  /**
   * Needs pckCert already set; it uses the parsed leaf with the two embedded certificates, and
   * turns any parse or validity failure into false so checkCertChain can try its fallback.
   */
  private boolean verifyCertificateChainUsingEmbeddedCerts() {
    try {
      X509Certificate intermediateCert = getCertificateFromPem(intermediateCertPem);
      X509Certificate rootCert = getCertificateFromPem(rootCertPem);
      // Verify the PCK certificate against the embedded intermediate and root certificates
      return verifyCertificateChain(pckCert, intermediateCert, rootCert);
    } catch (GeneralSecurityException ex) {
      LogUtil.e("CertVerify", "verifyCertificateChainUsingEmbeddedCerts failed : ", ex.getMessage());
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Throws AttestationException when a link is missing or no chain validates;
   * GeneralSecurityException from parsing or validity checks is rewrapped with its message.
   */
  public void checkCertChain() throws AttestationException {
    try {
      // Parse the certificate chain from the quote
      List<X509Certificate> quoteCerts = extractCertificatesFromQuote(this.quoteBytes);

      if (quoteCerts == null || quoteCerts.isEmpty()) {
        throw new AttestationException("Certificate chain is empty.");
      }

      // Step 1: Find the root certificate (self-signed)
      for (X509Certificate cert : quoteCerts) {
        if (isSelfSigned(cert)) {
          rootCert = cert;
          break;
        }
      }
      if (rootCert == null) {
        throw new AttestationException("No valid root certificate found (self-signed certificate).");
      }

      // Step 2: Find the intermediate certificate (issued by root)
      for (X509Certificate cert : quoteCerts) {
        if (!cert.equals(rootCert)) {
          if (cert.getIssuerX500Principal().equals(rootCert.getSubjectX500Principal())) {
            intermediateCert = cert;
          }
        }
      }

      // Step 3: Find the PCK certificate issued by the intermediate certificate
      for (X509Certificate cert : quoteCerts) {
        if (!cert.equals(rootCert) && !cert.equals(intermediateCert)) {
          // Check if this certificate is issued by the identified intermediate certificate
          if (intermediateCert != null && cert.getIssuerX500Principal().equals(intermediateCert.getSubjectX500Principal())) {
            pckCert = cert; // This is the PCK certificate
            break;
          } else if (intermediateCert == null) {
            // Check if PCK certificate is directly issued by the root certificate
            if (cert.getIssuerX500Principal().equals(rootCert.getSubjectX500Principal())) {
              pckCert = cert; // PCK certificate is issued directly by the root certificate
              break;
            }
          }
        }
      }

      if (pckCert == null) {
        throw new AttestationException("No valid PCK certificate found.");
      }

      // Step 4: Verify the certificate chain
      boolean chainVerified = verifyCertificateChainUsingEmbeddedCerts();
      // X509Certificate.equals compares encoded forms, so the parsed root must be byte-identical
      // to the embedded one; otherwise the && skips the parsed check. With a null intermediate the
      // path is only the PCK certificate under that root.
      if (!chainVerified) {
        // The parsed chain is only accepted when it ends in the embedded root certificate
        chainVerified = rootCert.equals(getCertificateFromPem(rootCertPem))
            && verifyCertificateChain(pckCert, intermediateCert, rootCert);

        // If neither chain is verified, throw an exception
        if (!chainVerified) {
          throw new AttestationException("Certificate chain verification failed: both embedded and parsed certificate chains did not pass.");
        }
      }
    } catch (GeneralSecurityException ex) {
      LogUtil.e("CertVerify", "checkCertChain failed: ", ex.getMessage());
      throw new AttestationException("Security exception during certificate chain verification: " + ex.getMessage(), ex);
    }
  }

  /**
   * Reads the quote as text and cuts out each span from a BEGIN marker to the next END marker,
   * parsing them in order; bytes between spans are skipped. Example: two complete blocks give a
   * two-element list, while a trailing BEGIN with no END stops the scan and keeps the earlier
   * certificates. A block that fails to parse throws instead of being skipped, and an empty quote
   * gives an empty list.
   */
  List<X509Certificate> extractCertificatesFromQuote(byte[] quote) throws CertificateException {
    List<X509Certificate> certificates = new ArrayList<>();
    String marker = "-----BEGIN CERTIFICATE-----";
    String endMarker = "-----END CERTIFICATE-----";

    String certs = new String(quote);
    int startIdx = 0;

    while ((startIdx = certs.indexOf(marker, startIdx)) != -1) {
      int endIdx = certs.indexOf(endMarker, startIdx);
      if (endIdx != -1) {
        String certPem = certs.substring(startIdx, endIdx + endMarker.length());
        X509Certificate cert = getCertificateFromPem(certPem);
        certificates.add(cert);
        // Resuming after the END marker keeps the next search from finding the same BEGIN again.
        startIdx = endIdx + endMarker.length();
      } else {
        // No end marker follows: stop instead of searching the same position again
        break;
      }
    }
    return certificates;
  }

  /**
   * Null until checkCertChain has found a PCK certificate.
   */
  public X509Certificate getPck() {
    return this.pckCert;
  }

  boolean verifyCertificateChain(X509Certificate pckCert, X509Certificate intermediateCert, X509Certificate rootCert)
      throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertificateException {

    // Without an intermediate the path holds only the PCK certificate, which PKIX then checks
    // directly against the anchor.
    final List<X509Certificate> certList = intermediateCert == null
        ? Collections.singletonList(pckCert)
        : Arrays.asList(pckCert, intermediateCert);
    final CertificateFactory cf = CertificateFactory.getInstance("X.509");
    final CertPath cp = cf.generateCertPath(certList);
    // Only the given root is trusted; the null argument passes no name constraints to the anchor.
    final Set<TrustAnchor> trustAnchors = Collections.singleton(new TrustAnchor(rootCert, null));
    final PKIXParameters params = new PKIXParameters(trustAnchors);
    // With revocation checking off, validation makes no CRL or OCSP lookup.
    params.setRevocationEnabled(false);

    // Check the validity period of the PCK certificate.
    pckCert.checkValidity();

    // Validate the certificate path including the above certificates.
    final CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
    // Only path failures become false. The validity check above throws instead, so an expired PCK
    // makes the embedded check return false; if the parsed root matches, the fallback call then
    // throws, and the result is an AttestationException.
    try {
      cpv.validate(cp, params);
      return true;
    } catch (CertPathValidatorException ex) {
      LogUtil.e("CertVerify", "verifyCertificateChain failed : ", ex.getMessage());
      return false;
    }
  }
}
