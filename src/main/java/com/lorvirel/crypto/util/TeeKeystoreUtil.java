package com.lorvirel.crypto.util;

import android.annotation.SuppressLint;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A utility class for encrypting and decrypting data using Android Keystore
 * with AES encryption in GCM mode.
 */
public class TeeKeystoreUtil {

    public static final String TAG = "TeeKeystoreUtil";

    /**
     * Every key lookup, generation and deletion goes through this alias. Changing it means initKey
     * creates a new key, and data encrypted under the old alias can no longer be decrypted.
     */
    private static final String ALIAS = "andes_crypto_kit_key";
    /**
     * Limits encrypt to 3 tries. Each failed try deletes and regenerates the key before the next
     * one.
     */
    private static final int MAX_ATTEMPTS = 3;

    private boolean isStrongBox;
    private SecretKey mSecretKey;

    /**
     * Holder idiom: INSTANCE, and with it the initKey call, is created on the first getInstance
     * call. The JVM makes that class initialization thread-safe.
     */
    private static class KeystoreUtilInstance {
        private static final TeeKeystoreUtil INSTANCE = new TeeKeystoreUtil();

        static TeeKeystoreUtil getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Private constructor; use {@link #getInstance()}.
     */
    private TeeKeystoreUtil() {
        // Initialize the key when the utility class is instantiated
        initKey();
    }

    /**
     * Gets the singleton instance of TeeKeystoreUtil.
     *
     * @return The singleton instance.
     */
    public static TeeKeystoreUtil getInstance() {
        return KeystoreUtilInstance.getInstance();
    }

    /**
     * Encrypts the given plaintext using AES/GCM/NoPadding.
     *
     * @param plaintext The data to encrypt.
     * @return The encrypted data with IV prepended, or null if encryption fails.
     */
    public synchronized byte[] encrypt(byte[] plaintext) {
        // mSecretKey is still null when both key lookup and generation failed in initKey. Callers
        // get null, not an exception.
        if (mSecretKey == null) {
            LogUtil.e(TAG, "encrypt", "SecretKey is null.");
            return null;
        }
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            try {
                // No IV is passed, so the keystore picks a fresh random one on every call. The key
                // requires randomized encryption and would reject an IV supplied by the caller.
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                // Output layout is IV, then ciphertext, then tag, and decrypt relies on it. For
                // example, a 20-byte plaintext gives 12 + 20 + 16 = 48 bytes.
                return TransformUtil.mergeByteArray(cipher.getIV(), cipher.doFinal(plaintext));// IV + Ciphertext

            } catch (Exception e) {
                LogUtil.e(TAG, "encrypt", "Encryption attempt " + attempt + " failed: " + e.getMessage());
                // Attempt to recover by reinitializing the key
                deleteKey();
                // When the delete succeeded, this generates a new key, so anything encrypted under
                // the previous key can no longer be decrypted.
                initKey();
                e.printStackTrace();
                if (attempt == MAX_ATTEMPTS - 1) {
                    LogUtil.e(TAG, "encrypt", "Max encryption attempts reached. Encryption failed.");
                }
            }
        }
        return null;
    }

    /**
     * Decrypts the given encrypted data using AES/GCM/NoPadding.
     *
     * @param encryptedData The encrypted data with IV prepended.
     * @return The decrypted plaintext, or null if decryption fails.
     */
    public synchronized byte[] decrypt(byte[] encryptedData) {
        // The first 12 bytes are the IV. Any output of encrypt is at least 28 bytes (12-byte IV
        // plus 16-byte tag). Inputs of 13 to 27 bytes pass this check but fail in doFinal, and
        // null is returned.
        if (encryptedData == null || encryptedData.length <= 12) {
            LogUtil.e(TAG, "decrypt", "Invalid cipherText or length too short.");
            return null;
        }

        try {
            // Extract IV (first 12 bytes)
            byte[] iv = Arrays.copyOf(encryptedData, 12);
            // Extract ciphertext
            byte[] cipherText = Arrays.copyOfRange(encryptedData, 12, encryptedData.length);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag matches the keystore's GCM default, which encrypt relies on by not
            // setting a tag length.
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, mSecretKey, spec);
            // doFinal checks the tag. Altered data or data from a different key throws, the
            // exception is caught below, and null is returned.
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            LogUtil.e(TAG, "decrypt", "Decryption failed: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Initializes the secret key. Attempts to use StrongBox if available,
     * otherwise falls back to the software Keystore.
     */
    void initKey() {
        // Held across the alias check and the generation below, so finding and creating the alias
        // happen as one step for anyone else taking this lock.
        ProcessLockUtil.acquireProcessLock();
        LogUtil.d(TAG, "initKey", "Start Init");
        try {
            KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded before it can be queried. It takes no stream or
            // password, hence null.
            mKeyStore.load(null);
            // An existing key is reused whichever branch created it. isStrongBox is set only by
            // the generation paths below, so here it keeps its previous value.
            if (mKeyStore.containsAlias(ALIAS)) {
                LogUtil.d(TAG, "initKey", "containsAlias");
                // The key exists, retrieve it.
                mSecretKey = (SecretKey) mKeyStore.getKey(ALIAS, null);
            } else {
                // No key under the alias yet, generate one in StrongBox
                try {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    // setRandomizedEncryptionRequired(true) makes the keystore refuse
                    // caller-chosen IVs for encryption, which is why encrypt lets the Cipher
                    // generate one.
                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                            ALIAS,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(true)
                            .setIsStrongBoxBacked(true)
                            .build();

                    keyGenerator.init(spec);
                    mSecretKey = keyGenerator.generateKey();
                    isStrongBox = true;
                    LogUtil.d(TAG, "initKey", "Key generated in StrongBox.");
                } catch (Exception e) {
                    // Any failure of the StrongBox attempt, including a device without StrongBox,
                    // ends up here. A key is then generated under the same alias without that
                    // requirement.
                    LogUtil.e(TAG, "initKey", "StrongBox key generation failed, falling back to software Keystore.");
                    isStrongBox = false;
                    generateSoftwareKey();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "initKey", "Exception during key initialization: " + e.getMessage());
            e.printStackTrace();
        }
        ProcessLockUtil.releaseProcessLock();
    }

    /**
     * Generates a key using the software Keystore in GCM mode when StrongBox is unavailable.
     */
    @SuppressLint("NewApi")
    private void generateSoftwareKey() {
        // The spec is the StrongBox one without the StrongBox flag, so the ciphertext format is
        // the same. If this fails, mSecretKey keeps its prior value, which is null on first
        // initialization.
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true)
                    .build();

            keyGenerator.init(spec);
            mSecretKey = keyGenerator.generateKey();
            LogUtil.d(TAG, "generateSoftwareKey", "Key generated and stored in software Keystore.");
        } catch (Exception e) {
            LogUtil.e(TAG, "generateSoftwareKey", "Failed to generate key with software Keystore: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Deletes the existing key from the Keystore.
     */
    private void deleteKey() {
        // Does nothing if the alias is absent. Failures are only logged, so a later initKey may
        // find and reuse the existing key.
        LogUtil.d(TAG, "deleteKey", "Deleting AndroidKeyStore alias: " + ALIAS);
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias(ALIAS)) {
                keyStore.deleteEntry(ALIAS);
                LogUtil.d(TAG, "deleteKey", "Key deleted successfully.");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteKey", "Failed to delete key: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Indicates whether the key is stored in the StrongBox.
     *
     * @return {@code true} if using StrongBox, {@code false} otherwise.
     */
    public boolean isStrongBoxMode() {
        // Reflects only key generation done by this instance. It is false until a StrongBox key
        // has been generated.
        return isStrongBox;
    }
}
