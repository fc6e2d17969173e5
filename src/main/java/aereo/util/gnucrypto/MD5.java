package aereo.util.gnucrypto;

import java.security.MessageDigest;

/**
 * Resumen MD5 en hexadecimal.
 */
public class MD5
{
	/**
	 * 32 caracteres hexadecimales en mayusculas; null si el algoritmo no esta disponible.
	 */
	public static String calcHashHex(String texto)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes("ISO-8859-1"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hash.length; i++)
				hex.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1));
			return hex.toString().toUpperCase();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
