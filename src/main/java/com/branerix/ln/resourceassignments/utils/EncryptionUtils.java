/*
 * Encrypts a string with a hybrid scheme. A fresh AES-256 key encrypts the message in GCM mode,
 * and that key is then encrypted with RSA-OAEP under the embedded public key. The IV, the RSA
 * transformation name, the wrapped key and the ciphertext are packed into one buffer and returned
 * as single-line Base64. Any failure is caught, printed, and returns null.
 */
package com.branerix.ln.resourceassignments.utils;

import android.os.Build;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * This class represents Encryption functions
 */

public class EncryptionUtils {

    private static final String AES = "AES";
    private static final String AES_GCM_NOPADDING = "AES/GCM/NoPadding";
    private static final String RSA = "RSA";
    /**
     * Base64 form of an X.509-encoded RSA public key, decoded into a PublicKey before the AES key
     * is wrapped.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfzyIAz08a/wWQ7vvxWwpRWjGw1ASuF78LrkbOQt3kdprUoReJjMYQMZjBN/HGT3v72wCyZDWokFkZYmXYmChqkqCK1++52Dvhe2iI7gsHFKOlvVS4QwzNKbSm+FOPMbpASiiYFkh4i6D/97CyKNLOqQOHZmR3X2EinpjOg/csGLRHig5Qf8k9Q4KZqZawFYDXw+bJqMnhqwwDx41VthnEyihjecj0laTqpW2Qqrl2Vq8x9Z57K1TYZ3ohTMg0ZKfwbK7iwi++mIUTtCR/PLds7GJSR1kOerjOYwRglfrPLNwZ/S+teNcFYWOKQRHyixEmBrHhU6O8So1zSyDva9cQIDAQAB";
    private static final String RSA_ECB_OAEP_WITH_SHA1 = "RSA/ECB/OAEPwithSHA-1andMGF1Padding";
    private static final String RSA_ECB_OAEP_WITH_SHA512 = "RSA/ECB/OAEPwithSHA-512andMGF1Padding";
    private static final String SHA_512 = "SHA-512";
    private static final String MGF1 = "MGF1";
    private static final int INT_SIZE = 4;
    private static final int BYTE_SIZE = 1;
    /**
     * 12 bytes is the standard GCM nonce size. The 128-bit tag is appended to the ciphertext by
     * doFinal.
     */
    private static final int IV_LENGTH_BYTE = 12;
    private static final int KEY_SIZE = 256;
    private static final int TAG_LENGTH_BIT = 128;

    public static String encrypt(final String message) {
        byte[] iv = new byte[IV_LENGTH_BYTE];
        // A new random IV and a new key are made on every call, so no key and IV pair is ever
        // reused.
        new SecureRandom().nextBytes(iv);
        String encryptedString = null;
        try {
            final KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
            // Generating key
            keyGenerator.init(KEY_SIZE);
            final SecretKey secretKey = keyGenerator.generateKey();
            // Getting Cipher instance
            final Cipher cipher = Cipher.getInstance(AES_GCM_NOPADDING);
            // Initialise cipher with secret key
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
            // The output is the ciphertext followed by the 16-byte authentication tag, so a 5-byte
            // message yields 21 bytes.
            final byte[] encodedMessageByteArray = cipher.doFinal(message.getBytes());
            // Public key
            final X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT));
            final KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            final PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            // RSA cipher for the secret key
            final Cipher rsaCipher;
            // On API 23 and later, OAEP uses SHA-512 as its digest and MGF1 with SHA-1, as set in
            // the explicit spec. Older devices use the provider's defaults for the SHA-1
            // transformation. The receiver must unwrap the key with the same parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rsaCipher = Cipher.getInstance(RSA_ECB_OAEP_WITH_SHA512);
                rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey,
                        new OAEPParameterSpec(SHA_512, MGF1, MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            } else {
                rsaCipher = Cipher.getInstance(RSA_ECB_OAEP_WITH_SHA1);
                rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            }
            // Encrypting secret key with the RSA cipher
            final byte[] encryptedSecretKey = rsaCipher.doFinal(secretKey.getEncoded());
            // The transformation name travels with the data so the receiver can tell which OAEP
            // variant wrapped the key.
            final byte[] rsaAlgorithmBytes = rsaCipher.getAlgorithm().getBytes();
            // Packing IV, algorithm name, encrypted key and encrypted message
            final ByteBuffer byteBuffer = ByteBuffer.allocate(
                    BYTE_SIZE + IV_LENGTH_BYTE + BYTE_SIZE + rsaAlgorithmBytes.length +
                            INT_SIZE + encryptedSecretKey.length + encodedMessageByteArray.length);
            // Sending other details for decryption
            byteBuffer.put((byte) iv.length);
            byteBuffer.put(iv);
            byteBuffer.put((byte) rsaAlgorithmBytes.length);
            byteBuffer.put(rsaAlgorithmBytes);
            byteBuffer.putInt(encryptedSecretKey.length);
            byteBuffer.put(encryptedSecretKey);
            byteBuffer.put(encodedMessageByteArray);
            // NO_WRAP keeps the output on one line with no newline characters.
            encryptedString = Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }
}
