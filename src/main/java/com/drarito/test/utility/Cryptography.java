package com.drarito.test.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The test sets' config file format: AES-GCM under a key derived from the set folder's name. A
 * file is the 12-byte nonce followed by the sealed text, so a wrong key gives no config.
 */
public class Cryptography {

	private static final int NONCE = 12;

	public byte[] EncryptConfig(String file, String key) {
		try {
			byte[] nonce = new byte[NONCE];
			new SecureRandom().nextBytes(nonce);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(getImagedata(file));
			byte[] out = Arrays.copyOf(nonce, NONCE + sealed.length);
			System.arraycopy(sealed, 0, out, NONCE, sealed.length);
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] DecryptConfig(String file, String key) {
		try {
			byte[] data = getImagedata(file);
			return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, NONCE))
					.doFinal(data, NONCE, data.length - NONCE);
		} catch (Exception e) {
			return null;
		}
	}

	// The file's bytes, or null where there is no such file
	public byte[] getImagedata(String file) {
		File f = new File(file);
		if (!f.isFile())
			return null;
		byte[] data = new byte[(int) f.length()];
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0)
						break;
					read += n;
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key, byte[] nonce) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, nonce));
		return c;
	}
}
