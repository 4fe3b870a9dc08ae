/*
 * RSA public-key encryption for data of any length. The key text is turned into bytes with
 * ByteCodec mode 1 and parsed as an X.509-encoded public key. The plaintext is encrypted in chunks
 * and the ciphertexts are joined in order. Listed checked crypto failures are rethrown as a plain
 * Exception with a short message, without the original cause.
 */
package com.ixtefen.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.ixtefen.plugin.http.ByteCodec;

public class RsaUtils {

	public static byte[] encrypt(byte[] source, String key) throws Exception {
		// Passing null transformation and provider selects RSA/ECB/PKCS1Padding from the default
		// provider.
		return encryptWithKey(source, ByteCodec.decode(key.getBytes(), 1), null, null);

	}

	/**
	 * An empty or null Transformation or provider means "use the default". The four combinations
	 * below pick among getInstance overloads.
	 */
	public static byte[] encryptWithKey(byte[] source, byte[] keyBytes, String Transformation, String provider)
			throws Exception {
		// 校验明文
		if (source == null) {
			throw new Exception("源明文为空, 请设置");
		}

		// 校验公钥
		if (keyBytes == null) {
			throw new Exception("加密公钥为空, 请设置");
		}

		// 解析公钥
		try {
			X509EncodedKeySpec bobPubKeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// 取公钥匙对象
			RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(bobPubKeySpec);

			//设置默认算法加密模式
			String defaultTransformation = "RSA/ECB/PKCS1Padding";
			Cipher cipher = null;

			// 用公钥加密数据
			if ((Transformation != null && Transformation.length() != 0)
					&& (provider != null && provider.length() != 0)) {
				cipher = Cipher
						.getInstance(Transformation, provider);
			} else if ((Transformation != null && Transformation.length() != 0)
					&& (provider == null || provider.length() == 0)) {
				cipher = Cipher.getInstance(Transformation);
			} else if ((Transformation == null || Transformation.length() == 0)
					&& (provider != null && provider.length() != 0)) {
				cipher = Cipher.getInstance(defaultTransformation, provider);
			} else {
				cipher = Cipher.getInstance(defaultTransformation);
			}
			// InvalidKeyException, NoSuchProviderException and the ClassCastException from a
			// non-RSA key are not among the catches below, so they propagate unchanged.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// 分段加密数据
			int blockSize = 1024 / 8 - 11;
			int srcLen = source.length;
			int offSet = 0;
			int i = 0;
			byte[] buffer;
			byte[] result = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty source skips the loop and returns an empty array. For example, 300 bytes
			// splits into chunks of 117, 117 and 66, and with a 1024-bit key yields 3 * 128 = 384
			// ciphertext bytes.
			while (srcLen - offSet > 0) {
				if (srcLen - offSet > blockSize) {
					buffer = cipher.doFinal(source, offSet, blockSize);
				} else {
					buffer = cipher.doFinal(source, offSet, srcLen - offSet);
				}

				out.write(buffer, 0, buffer.length);
				i++;
				// The offset is recomputed from the chunk count, so it always advances by exactly
				// blockSize.
				offSet = i * blockSize;
			}
			result = out.toByteArray();
			out.close();

			return result;
		} catch (NoSuchPaddingException e) {
			throw new Exception("无此填充模式");
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		} catch (IllegalBlockSizeException e) {
			throw new Exception("明文长度非法");
		} catch (BadPaddingException e) {
			throw new Exception("明文数据已损坏");
		}
	}
}
