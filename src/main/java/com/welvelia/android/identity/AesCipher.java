/*
 * Encrypts and decrypts strings with AES under a key built from a seed string. encryptHex and
 * decryptHex form a pair: padKey cycles the seed bytes into a 16-byte key, the text is encrypted
 * with the provider's default AES transformation, and the result is written as uppercase hex that
 * decryptHex parses back. encryptCbc uses the seed bytes directly as the key.
 */
package com.welvelia.android.identity;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand alone AES Cipher.
 *
 */
public final class AesCipher {

    static String encryptHex(final String seed, final String cleartext) throws Exception {
        // String.getBytes uses the platform default charset, so encrypt and decrypt must run under
        // the same one to agree.
        byte[] rawKey = padKey(seed.getBytes());
        byte[] result = cleartext.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(result);
        return toHex(encrypted);
    }
    
    /**
     * The seed's bytes are the key as they stand, so they must be 16, 24 or 32 bytes long or init
     * throws.
     */
    public static byte[] encryptCbc(final String seed, byte[] data) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(seed.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec("\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes()));
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }
    
    /**
     * Repeats the key bytes cyclically to exactly 16 and drops anything past 16. For example, seed
     * "abc" becomes abcabcabcabcabca. A null or empty key gives null.
     */
    private static byte[] padKey(byte[] key) throws Exception{
    	byte[] rawKey;
    	if (key == null || key.length <= 0) {
    		rawKey = null;
    	} else {
    		int length = key.length;
    		rawKey = new byte[16];
    		for(int i = 0; i < 16; i++){
    			rawKey[i] = key[i % length];
    		}
    	}
		return rawKey;
	}

    static String decryptHex(final String seed, final String encrypted) throws Exception {
    	byte[] rawKey = padKey(seed.getBytes());
        byte[] result = null;
        if (encrypted != null && encrypted.length() > 0) {
        	// Two hex characters make one byte, so an odd trailing character is dropped.
        	result = new byte[encrypted.length() / 2];
        	for (int i = 0; i < result.length; i++) {
        		// Parses each pair in base 16; "FF" gives 255, which byteValue narrows to -1.
        		result[i] = Integer.valueOf(encrypted.substring(i * 2, i * 2 + 2), 16).byteValue();
        	}
        }
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(result);
        return new String(decrypted);
    }

    /**
     * Writes each byte as two hex digits, high nibble first; masking with 0xF makes byte -1 yield
     * "FF". A null buffer gives an empty string.
     */
    private static String toHex(byte[] buf) {
    	String result;
        if (buf != null) {
        	StringBuffer hexaString = new StringBuffer(buf.length * 2);
            final String HEXA_DIGITS = "0123456789ABCDEF";
            for (int i = 0; i < buf.length; i++) {
		        hexaString = hexaString
            		.append(HEXA_DIGITS.charAt((buf[i] >> 4) & 0xF))
            		.append(HEXA_DIGITS.charAt((buf[i]) & 0xF));
            }
			result = hexaString.toString();
        } else {
        	result = "";
        }
        return result;
    }
}
