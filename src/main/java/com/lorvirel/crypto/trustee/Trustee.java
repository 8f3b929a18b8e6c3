/*
 * Wraps SGX evidence text into a binary packet and parses attestation requests. generateQuote
 * delegates to buildDataPacket, which writes a 28-byte header followed by the UTF-8 payload and
 * returns the packet Base64-encoded. getRemoteAttestation reads a JSON object's cpu_type and
 * evidence fields and returns an IntelRemoteAttestation for Intel; AMD and other types throw.
 */
package com.lorvirel.crypto.trustee;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Trustee {

    // cpu类型
    public static final String AMD = "amd";
    public static final String INTEL = "intel";

    // 构建数据包函数
    private static String buildDataPacket(String sgxEvidence) {
        // 将字符串转换为字节数组
        byte[] sgxEvidenceBytes = sgxEvidence.getBytes(StandardCharsets.UTF_8);

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            // magic
            ByteBuffer magic = ByteBuffer.allocate(4);
            magic.putInt(0x1A2B3C4D);
            output.write(magic.array());

            // 生成 UUID
            UUID uuid = UUID.randomUUID();
            ByteBuffer uuidBytes = ByteBuffer.allocate(16);
            uuidBytes.putLong(uuid.getMostSignificantBits());
            uuidBytes.putLong(uuid.getLeastSignificantBits());
            for (byte b : uuidBytes.array()) {
                System.out.println(String.format("b: %x", b));
            }
            output.write(uuidBytes.array());

            // version
            ByteBuffer version = ByteBuffer.allocate(4);
            version.putInt(1);
            output.write(version.array());

            // length of sgx_evidence
            ByteBuffer length = ByteBuffer.allocate(4);
            length.putInt(sgxEvidenceBytes.length);
            output.write(length.array());

            // payload
            output.write(sgxEvidenceBytes);

            // 将内容转换为字节数组
            byte[] datagen = output.toByteArray();

            // 返回 Base64 编码的字符串
            return Base64.encodeToString(datagen, Base64.NO_WRAP);
        } catch (Exception e) {
            // On failure the method returns null, which generateQuote passes through unchanged.
            e.printStackTrace();
            // 捕获异常并返回null
            return null;
        }
    }

    // quote生成函数
    public static String generateQuote(String inputQuote) {
        String outputQuote = buildDataPacket(inputQuote);

        return outputQuote;
    }

    // json解析
    public static RemoteAttestation getRemoteAttestation(byte[] jsonBytes) throws AttestationException {
        if (jsonBytes == null || jsonBytes.length == 0) {
            throw new AttestationException("Input data cannot be null or empty", null);
        }

        try {
            // 将字节数组转换为字符串,解析JSON
            JSONObject json = null;
            try {
                String jsonString = new String(jsonBytes, StandardCharsets.UTF_8);
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                throw new AttestationException("JSON parse failed", e);
            }

            // 取出json中的 CPU type和Evidence
            String cpuType = json.getString("cpu_type");
            JSONObject evidence = json.getJSONObject("evidence");

            // 基于CPU类型选择attestation，传入 “evidence”字段
            switch (cpuType.toLowerCase()) {
                case INTEL:
                    return new IntelRemoteAttestation(evidence);
                case AMD:
                    // AMD verification not implemented yet
                    throw new AttestationException("AMD attestation not implemented", null);
                default:
                    throw new AttestationException("Unsupported CPU type: " + cpuType, null);
            }
        } catch(IllegalArgumentException e) {
            throw new AttestationException("Data validation failed", e);
        } catch (JSONException e) {
            throw new AttestationException("JSON parse failed", e);
        }
    }
}
