/*
 * Plain holder for three byte arrays: an IV, a key and the tlvCipherMaterial blob. Each setter
 * stores the caller's array reference as given, and each getter returns it.
 */
package com.lorvirel.crypto.entity;

public class CipherMaterialEntity {
    private byte[] iv;
    private byte[] key;
    private byte[] tlvCipherMaterial;

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getTlvCipherMaterial() {
        return tlvCipherMaterial;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setTlvCipherMaterial(byte[] tlvCipherMaterial) {
        this.tlvCipherMaterial = tlvCipherMaterial;
    }
}
