/*
 * Obtains an X.509 certificate, keeps it encrypted on the device, and serves its public key.
 * Construction runs init, which first tries the copy stored in SharedPreferences. That copy is
 * decrypted with an AES-GCM key held in AndroidKeyStore, parsed, and checked for date validity. If
 * that yields nothing, the certificate is downloaded, checked for validity and for trust against
 * the system trust store, then encrypted and saved. getPublicKey reuses the cached certificate
 * while it is in date, and otherwise repeats the download or the full init. The encrypted form is
 * Base64 of the 12-byte IV followed by the GCM ciphertext, and encrypt, decrypt and the
 * stored-copy reader all rely on that layout.
 */
package com.lorvirel.crypto.manager;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.lorvirel.crypto.util.HttpUtil;
import com.lorvirel.crypto.util.LogUtil;
import com.lorvirel.crypto.util.SpUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CertManager {
    public static final String TAG = "CertManager";
    /**
     * Byte count of the IV prefix in the stored blob. Readers split the decoded bytes at this
     * offset, so it must equal the IV length the cipher produces in encrypt.
     */
    private static final int IV_LENGTH = 12;
    /**
     * Cached certificate. It is null until a load succeeds, and it is replaced only after the
     * certificate has been parsed and has passed validation.
     */
    private X509Certificate mCertificate;
    private final Context mContext;


    public CertManager(@NonNull Context context) {
        this.mContext = context;
        init();
    }

    private byte[] decrypt(byte[] iv, byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The 128-bit tag length must match the tag that encryption appended. doFinal throws a
        // BadPaddingException subtype if the tag does not verify, for example when the data or the
        // IV is altered.
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        SecretKey key = getKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, spec);
        return cipher.doFinal(data);

    }

    private String encrypt(byte[] data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] iv = new byte[IV_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        SecretKey key = getKey();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed here, so the keystore cipher picks its own IV.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The IV reported by the cipher is the one actually used, so it is the one stored.
        // Decryption then succeeds with it.
        iv = cipher.getIV();
        byte[] res = cipher.doFinal(data);
        // Output layout is IV followed by ciphertext plus tag. For example, a 1000-byte input
        // gives 12 + 1000 + 16 = 1028 bytes before Base64.
        byte[] cipherData = new byte[iv.length + res.length];
        System.arraycopy(iv, 0, cipherData, 0, iv.length);
        System.arraycopy(res, 0, cipherData, iv.length, res.length);
        return Base64.encodeToString(cipherData, Base64.NO_WRAP);
    }

    private X509Certificate generateCertificate(byte[] cert) throws CertificateException {

        InputStream inputStream = new ByteArrayInputStream(cert);
        // CertificateFactory accepts either DER bytes or PEM text, so the downloaded string's
        // bytes can be passed directly.
        X509Certificate x509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return x509Cert;
    }


    private void getCertificate() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String cipherTextStr = mContext.getSharedPreferences("andes_crypto_kit_sp", Context.MODE_PRIVATE)
                .getString("certificate_info", null);
        byte[] cipherData = Base64.decode(cipherTextStr, Base64.NO_WRAP);

        byte[] iv = Arrays.copyOf(cipherData, IV_LENGTH);
        byte[] cipherText = Arrays.copyOfRange(cipherData, IV_LENGTH, cipherData.length);
        byte[] cert = decrypt(iv, cipherText);
        InputStream inputStream = new ByteArrayInputStream(cert);

    }

    private SecretKey getKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException {
        // The AndroidKeyStore must be loaded with a null parameter before aliases can be queried.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        boolean isEntryContained = keyStore.containsAlias("andes_crypto_kit_key");
        if (isEntryContained) {
            return (SecretKey) keyStore.getKey("andes_crypto_kit_key", null);
        } else {
            // On first use, the AES key is created inside the keystore under the same alias. Later
            // calls find it and return it, so data stays decryptable across runs.
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(
                            "andes_crypto_kit_key",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());
            return keyGenerator.generateKey();
        }

    }


    /**
     * The network is contacted only when no usable stored certificate was found. A stored copy
     * that fails decryption or the date check leaves mCertificate null and triggers the download.
     */
    private void init() {
        upgradeCertificateFromSp();
        if (mCertificate == null) {
            upgradeCertificateFromNet();
        }
    }

    private void saveCert(String cert) {
        mContext.getSharedPreferences("andes_crypto_kit_sp", Context.MODE_PRIVATE).edit().putString("certificate_info", cert).apply();

    }


    private void upgradeCertificateFromNet() {
        // Try-with-resources closes the response. Any failure, including a JSON error, a parse
        // error, a verification error or a crypto error, is caught below and leaves mCertificate
        // unchanged.
        try (Response response = HttpUtil.downloadCertificate()) {
            if (response.code() == 200) {
                ResponseBody body = response.body();
                if (body != null) {
                    String res = body.string();
                    JSONObject result = new JSONObject(res);
                    String cert = result.getString("cert");
                    X509Certificate certificate = generateCertificate(cert.getBytes());
                    verifyCertificate(certificate);
                    // The certificate is persisted before the field is set, so a certificate that
                    // failed verification is never cached or saved.
                    saveCert(encrypt(cert.getBytes()));
                    mCertificate = certificate;
                } else {
                    LogUtil.e(TAG, "upgradeCertificateFromNet", "response body is null");
                }
            } else {
                LogUtil.e(TAG, "upgradeCertificateFromNet", "error message is " + response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeCertificateFromSp() {
        String cipherData = SpUtil.getCertificateInfo(mContext);
        // A missing entry means nothing has been saved yet, so the method returns without touching
        // mCertificate.
        if (cipherData == null) {
            return;
        }
        byte[] cipherDataBytes = Base64.decode(cipherData, Base64.NO_WRAP);
        byte[] iv = Arrays.copyOf(cipherDataBytes, IV_LENGTH);
        byte[] cipherText = Arrays.copyOfRange(cipherDataBytes, IV_LENGTH, cipherDataBytes.length);

        try {
            byte[] cert = decrypt(iv, cipherText);
            X509Certificate certificate = generateCertificate(cert);
            // An out-of-date stored certificate throws a CertificateException subtype here. It is
            // caught, so init falls through to the download.
            certificate.checkValidity();
            mCertificate = certificate;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                 UnrecoverableKeyException | CertificateException | KeyStoreException | IOException |
                 NoSuchProviderException | InvalidKeyException | IllegalBlockSizeException |
                 BadPaddingException e) {
            e.printStackTrace();
        }

    }

    private void verifyCertificate(X509Certificate certificate) throws NoSuchAlgorithmException, CertificateException, KeyStoreException {
        certificate.checkValidity();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X.509");
        // Use the system default trust store
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
        // This throws CertificateException if the certificate does not chain to a trusted CA. That
        // exception propagates to upgradeCertificateFromNet, which aborts the save.
        x509TrustManager.checkServerTrusted(new X509Certificate[]{certificate}, "RSA");

    }


    public PublicKey getPublicKey() {
        // Returns null when no certificate can be obtained. Callers must handle that case.
        if (mCertificate != null) {
            try {
                mCertificate.checkValidity();
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                // An expired or not-yet-valid cached certificate causes a fresh download attempt.
                // On failure, the previously held certificate remains in the field.
                upgradeCertificateFromNet();
                if (mCertificate != null) {
                    return mCertificate.getPublicKey();
                } else {
                    return null;
                }
            }
            return mCertificate.getPublicKey();
        } else {
            // With nothing cached, the whole stored-then-network sequence runs again on each call
            // until it succeeds.
            init();
            if (mCertificate != null) {
                return mCertificate.getPublicKey();
            } else {
                return null;
            }
        }
    }
}
