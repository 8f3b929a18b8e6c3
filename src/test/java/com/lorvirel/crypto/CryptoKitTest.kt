/*
 * Exercises the client crypto kit in four steps. It checks the TLV framing of cipher material and
 * reading that framing from a stream. It then runs a full request and response with a simulated
 * server through a KMS from CryptKitRegistry, and finally checks that bad attestation quotes are
 * rejected. The server side is played with plain JCE: RSA-OAEP unseals the data key, and AES-CTR
 * carries the bodies.
 */
package com.lorvirel.crypto

import android.util.Base64
import com.google.protobuf.ByteString
import com.lorvirel.crypto.proto.AndesCryptoKitProto.CipherMaterialV2
import com.lorvirel.crypto.proto.AndesCryptoKitProto.ClientMaterial
import com.lorvirel.crypto.trustee.AttestationException
import com.lorvirel.crypto.trustee.QuoteVerifierApp
import com.lorvirel.crypto.trustee.Status
import com.lorvirel.crypto.trustee.Trustee
import com.lorvirel.crypto.util.CipherMaterialUtil
import com.lorvirel.crypto.util.CryptoUtil
import cryptkit.CryptKitRegistry
import java.io.ByteArrayInputStream
import java.security.KeyPairGenerator
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoKitTest {

    @Test
    fun cipherMaterialTlvRoundTrip() {
        val material = CipherMaterialV2.newBuilder()
            .setIv(ByteString.copyFrom(ByteArray(16) { it.toByte() }))
            .setClientMaterial(ClientMaterial.newBuilder().setKeystoreCipherDEK(ByteString.copyFromUtf8("dek")))
            .setHmac(true)
            .build()
        val tlv = CipherMaterialUtil.assembleCipherMaterial(material.toByteArray())

        // The assembled frame must open with these four fixed bytes, whatever the payload.
        assertArrayEquals(byteArrayOf(26, 43, 60, 77), tlv.copyOf(4))
        assertEquals(material, CipherMaterialV2.parseFrom(CipherMaterialUtil.analysisTLVData(tlv)))
        // A frame whose first four bytes differ from that marker yields null rather than an
        // exception.
        assertNull(CipherMaterialUtil.analysisTLVData(byteArrayOf(1, 2, 3, 4, 0, 0, 0, 1, 9)))
    }

    @Test
    fun cipherMaterialIsReadWholeFromAStreamThatArrivesInChunks() {
        val content = ByteArray(40) { (it + 1).toByte() }
        val tlv = CipherMaterialUtil.assembleCipherMaterial(content)
        // A network body hands over a few bytes per read.
        val chunked = object : ByteArrayInputStream(tlv) {
            // Caps every read at 8 bytes, so the 40-byte payload and its header arrive over
            // several reads. readCipherMaterialFromStream has to keep reading until it has all of
            // them.
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 8))
        }

        assertArrayEquals(content, CipherMaterialUtil.readCipherMaterialFromStream(chunked))
    }

    @Test
    fun kmsEncryptsRequestAndDecryptsResponse() {
        val server = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // CryptKitRegistry is a process-wide object, so this host must not have been registered by
        // anything run earlier in the same JVM.
        assertNull(CryptKitRegistry.getServiceKms("kms.test"))
        CryptKitRegistry.registerServiceKms("kms.test", Base64.encodeToString(server.public.encoded, Base64.NO_WRAP))
        val kms = CryptKitRegistry.getServiceKms("kms.test")!!

        // client: request body
        val body = """{"prompt":"cat"}"""
        // With mode 1 the kit wraps the plain body. getCipherMaterial returns the TLV header
        // carrying the IV and the data key sealed under the registered public key, and source
        // yields the encrypted body.
        val request = kms.newEngineTransCipher(1, null, ByteArrayInputStream(body.toByteArray()), false)!!
        val header = request.getCipherMaterial()
        val cipherBody = request.source().buffer().readByteArray()
        request.close()

        // server: unseal the DEK with its private key, read the body, answer under the same DEK
        val material = CipherMaterialV2.parseFrom(CipherMaterialUtil.analysisTLVData(header))
        // The OAEP parameters must match the kit's CryptoUtil ones, or doFinal cannot unseal the
        // data key.
        val dek = Cipher.getInstance(CryptoUtil.RSA_TRANSFORMATION).run {
            init(Cipher.DECRYPT_MODE, server.private, CryptoUtil.OAEP_SPEC)
            doFinal(material.serverMaterial.asymCipherDEK.toByteArray())
        }
        assertEquals(body, String(ctr(Cipher.DECRYPT_MODE, dek, material.iv.toByteArray(), cipherBody)))
        // The answer keeps the request's material and data key but takes a fresh 16-byte IV,
        // because CTR mode must not reuse a key and IV pair.
        val iv = CryptoUtil.createIv(16)
        val answer = """{"id":7}"""
        // Response data is the TLV header followed directly by the ciphertext. With mode 2 the kit
        // reads that header off the front of the stream and decrypts the rest.
        val responseData = CipherMaterialUtil.assembleCipherMaterial(
            material.toBuilder().setIv(ByteString.copyFrom(iv)).build().toByteArray()
        ) + ctr(Cipher.ENCRYPT_MODE, dek, iv, answer.toByteArray())

        // client: response data
        val response = kms.newEngineTransCipher(2, null, ByteArrayInputStream(responseData), false)!!
        assertEquals(answer, response.source().buffer().readUtf8())
    }

    @Test
    fun sgxQuoteVerificationRejectsMissingAndMalformedQuotes() {
        // An empty quote is reported as a status, not an exception. 600 bytes of patterned filler
        // throw instead.
        assertEquals(Status.STATUS_MISSING_PARAMETERS, QuoteVerifierApp.sgxAttestationVerifyQuote(ByteArray(0)))
        assertThrows(AttestationException::class.java) {
            QuoteVerifierApp.sgxAttestationVerifyQuote(ByteArray(600) { (it * 31).toByte() })
        }
        // Well-formed evidence JSON still fails verify when its quote is 48 zero bytes. Empty
        // evidence fails earlier, in getRemoteAttestation itself.
        val evidence = """{"cpu_type":"Intel","evidence":{"quote":"${Base64.encodeToString(ByteArray(48), Base64.NO_WRAP)}"}}"""
        assertThrows(AttestationException::class.java) {
            Trustee.getRemoteAttestation(evidence.toByteArray()).verify()
        }
        assertThrows(AttestationException::class.java) { Trustee.getRemoteAttestation(ByteArray(0)) }
    }

    /**
     * CTR is a stream mode, so output length equals input length and the same call serves both
     * directions.
     */
    private fun ctr(mode: Int, key: ByteArray, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CTR/NoPadding").run {
            init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            doFinal(data)
        }
}
