/*
 * Returns the SHA-1 digest of a string's UTF-8 bytes as lowercase hex, 40 characters for SHA-1's
 * 20 bytes.
 */
package pl.renmenia.rmgastromobile;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	private static String convertToHex(byte[] data) 
	{ 
		StringBuilder buf = new StringBuilder(); 
		for (byte d: data) 
		{ 
			int b = d;
			// High nibble first, then low: byte 0xAF (-81) gives 0xA after >>>4 & 0xf, then 0xF,
			// so "af".
			b = (b >>> 4) & 0xf; 
			for (int i=0; i<2; i++)
			{
				if ((b >= 0) && (b <= 9))
				    buf.append((char)('0' + b));
			    else
			        buf.append((char)('a' + (b-10)));
				b = d & 0xf;
			} 
		} 
		return buf.toString(); 
	} 

	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    byte[] sha1hash;
	    md.update(text.getBytes("UTF-8"));
	    sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}

}
