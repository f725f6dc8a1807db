/*
 * The Base64 key is decoded into X.509 bytes and turned into a PublicKey. The UTF-8 text is
 * encrypted block by block, and the ciphertext blocks are joined and returned as one Base64 string
 * with no line breaks. Any exception is logged and gives an empty string.
 */
package com.landaRen.support.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a Base64 public key (PKCS#1 padding), in blocks for text longer than one block.
 */
public class RSAUtils {
    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = data.getBytes("UTF-8");
            // getOutputSize(0) is the key length in bytes, for example 256 for a 2048-bit key.
            // PKCS#1 padding takes 11 bytes, which leaves 245 plaintext bytes per block.
            int block = cipher.getOutputSize(0) - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 500-byte text with 245-byte blocks is encrypted as 245, 245 and 10 bytes, giving
            // three 256-byte ciphertext blocks. Empty text makes no blocks and returns an empty
            // string.
            for (int i = 0; i < bytes.length; i += block) {
                // doFinal resets the cipher, so the same instance can encrypt the next block.
                out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("rsa encrypt error " + e);
            return "";
        }
    }
}
