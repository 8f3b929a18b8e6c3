/*
 * Reads the base64 text under the evidence's "quote" key and decodes it. The raw bytes go to the
 * quote verifier, and any status other than STATUS_OK gives false.
 */
package com.lorvirel.crypto.trustee;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelRemoteAttestation implements RemoteAttestation {

  JSONObject mEvidence;

  IntelRemoteAttestation(JSONObject evidence) {
    this.mEvidence = evidence;
  }

  @Override
  public boolean verify() throws AttestationException {
    try {
      String quote = mEvidence.getString("quote");
      byte[] quoteBytes = Base64.decode(quote, Base64.NO_WRAP);

      Status resp = QuoteVerifierApp.sgxAttestationVerifyQuote(quoteBytes);

      // A missing key or malformed base64 is raised as AttestationException, not false.
      return resp.equals(Status.STATUS_OK);
    } catch (JSONException ex) {
      throw new AttestationException("JSON parse error : " + ex.getMessage(), ex);
    } catch (IllegalArgumentException ex) {
      throw new AttestationException("Base64 parse error : " + ex.getMessage(), ex);
    }
  }
}
