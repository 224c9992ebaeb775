/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters, or null if hashing throws.
 */
package cyberix.tv.hall.update;

import java.security.MessageDigest;

/**
 * MD5工具类
 *
 */

public final class Md5Utils {
	/**
	 * MD5加密
	 * 
	 * @param str 加密源
	 */
	public static String md5(String str){
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            md.update(str.getBytes());
            byte[] digest = md.digest();
            char[] hexChars = new char[32];
            for(int i = 0, k = 0; i < 16; i++) {
                byte digestByte = digest[i];
                // High nibble first, then low: byte 0xA3 yields 'a' then '3', and the mask drops
                // the sign-extended bits.
                hexChars[k++] = hexDigits[digestByte >>> 4 & 0xf];
                hexChars[k++] = hexDigits[digestByte & 0xf];
            }
            return new String(hexChars);
        } catch(Exception e) {
        }
        return null;
    }
}
