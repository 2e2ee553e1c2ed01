/*
 * Packs a JSON request for the server. AppUtils.encrypt supplies a key and a text, and the key is
 * RSA-encrypted with an embedded public key using PKCS#1 padding. Both then go out together in a
 * JSON string. Failures come back as the strings "-1", "-2" or "-3" instead of exceptions, and
 * callers must check for them before using the result. decrypt Base64-decodes its input and runs
 * the same key in decrypt mode; both paths share the chunk loop in doCipher.
 */
package app.ui.main;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import app.core.AppUtils;

public abstract class RsaUtil {
	public static final String UTF8 = StandardCharsets.UTF_8.name();

	public static String encrypt(JSONObject params) {
		String data = params.toString();
		JSONObject resultJson = new JSONObject();
		try {
			JSONObject encryptResult = AppUtils.encrypt(data);
			// An empty or absent key yields "-1" before any RSA work starts.
			if (encryptResult.optString("key").equals("")) {
				return "-1";
			}

			String keyText = encryptResult.optString("key");
			String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5AC61EGolNr6Bufac4A5jR3eP+rVHYwu9bUAjNo415+bG7OuFyDMIgXHLoNabs5V9ZBKyd3Hm+Xcn8SB+UeXM4RzOW44KOD3FV4JAgTcMmwfyyKy9uA06OcNXqLNPSdYk/pG2uIbQTk1Mb/0r2ouoW/plYE2I4ElUZAubBKvlEwIDAQAB";
			byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
			PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// The key text is split into 117-byte pieces; Base64.DEFAULT wraps the encoded output
			// with line breaks.
			String encrypted = Base64.encodeToString(doCipher(cipher, keyText.getBytes(UTF8), 117), Base64.DEFAULT);

			if (encrypted.equals("")) {
				return "-2";
			}
			// res1 carries the text from AppUtils.encrypt unchanged; res2 carries the
			// RSA-encrypted key.
			resultJson.put("res1", encryptResult.optString("txt"));
			resultJson.put("res2", encrypted);
			return resultJson.toString();
		} catch (Exception e) {
			// Any failure, including one inside AppUtils.encrypt or while building the JSON, maps
			// to "-3".
			return "-3";
		}
	}

	// runs the cipher over the input in blocks of at most blockSize bytes
	public static byte[] doCipher(Cipher cipher, byte[] bytes, int blockSize) throws IOException, BadPaddingException, IllegalBlockSizeException {
		int i = 0;
		int totalLength = bytes.length;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int offset = 0;
		// Each pass calls doFinal on one chunk and restarts at i * blockSize: 200 bytes with
		// blockSize 117 give chunks of 117 and 83, then offset 234 ends the loop; empty input
		// yields an empty array.
		while (totalLength - offset > 0) {
			byte[] part = totalLength - offset > blockSize
					? cipher.doFinal(bytes, offset, blockSize)
					: cipher.doFinal(bytes, offset, totalLength - offset);
			outputStream.write(part, 0, part.length);
			i++;
			offset = i * blockSize;
		}
		byte[] result = outputStream.toByteArray();
		outputStream.close();
		return result;
	}

	public static String decrypt(String base64Data) throws
			IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5AC61EGolNr6Bufac4A5jR3eP+rVHYwu9bUAjNo415+bG7OuFyDMIgXHLoNabs5V9ZBKyd3Hm+Xcn8SB+UeXM4RzOW44KOD3FV4JAgTcMmwfyyKy9uA06OcNXqLNPSdYk/pG2uIbQTk1Mb/0r2ouoW/plYE2I4ElUZAubBKvlEwIDAQAB";
		byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
		PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);

		byte[] dataBytes = Base64.decode(base64Data, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pubKey);

		// Decrypts in 128-byte blocks and decodes the result with the platform default charset.
		byte[] decrypted = doCipher(cipher, dataBytes, 128);
		return new String(decrypted);
	}
}
