/*
 * Keeps downloaded files in app storage, encrypted with an AES key that is generated once, saved
 * in a password-protected key store file and then held in a static field. Each URL maps to one
 * flat file name, placed under the external files directory when storage is mounted and the
 * internal cache directory otherwise. Cached files are written through a CipherOutputStream and
 * read back through a CipherInputStream. createTempFileWithoutEncryption puts a decrypted copy
 * into a temp subdirectory, which deleteTempFiles empties.
 */
package com.pririvel.commons.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KJFileCache {
	private static String SECRET_KEY_ALIAS = "imageSecretKey";
	private static String KEY_STORE_FILE_NAME = "lg_key_store_file";
	
	/**
	 * Set by the first getCipherWithMode call and reused by every later cipher in the process.
	 */
	private static SecretKey encryptionKey;
	
	/**
	 * Returns a stream that decrypts the cached file as it is read, or null when the file is
	 * missing; the caller must close it.
	 */
	public static CipherInputStream getFile(String url) {
		CipherInputStream fis = null;
		String fileName = getFileName(url);
		
		try {
			File file = new File(getCacheDir(), fileName);
			fis = new CipherInputStream(new FileInputStream(file), getCipherWithMode(Cipher.DECRYPT_MODE));
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getFile: FileNotFoundException. File Name: " + fileName);
		}
			
		return fis;
	}
	
	public static FileInputStream getTempFile(String url) {
		FileInputStream fis = null;
		String fileName = getFileName(url);
		
		try {
			File file = new File(getTempDir(), fileName);
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getTempFile: FileNotFoundException. File Name: " + fileName);
		}
		
		return fis;
	}
	
	/**
	 * Removes only the encrypted cache file; a temp copy for the same URL stays until
	 * deleteTempFiles runs.
	 */
	public static void deleteFile(String theUrl) {
		String fileName = getFileName(theUrl);
		File file = new File(getCacheDir(), fileName);
		if(file != null)
			file.delete();
	}
	
	public static boolean fileExists(String theUrl, boolean isTempFile) {
		String fileName = getFileName(theUrl);
		File file;
		if (isTempFile) {
			file = new File(getTempDir(), fileName);
		} else {
			file = new File(getCacheDir(), fileName);
		}
		return file != null && file.exists();
	}
	
	/**
	 * A copy cut short leaves no file behind, as it would be read later as a complete one; the
	 * failure is thrown.
	 */
	public static void copyFileToInternalStorage(String url, InputStream is) throws IOException {
		CipherOutputStream cipherOut = null;
		File file = null;
		Exception failure = null;
		
		try {
			byte[] buf = new byte[1024];
			int len;
			String fileName = getFileName(url);
			
			file = new File(getCacheDir(), fileName);
			
			cipherOut = new CipherOutputStream(new FileOutputStream(file), getCipherWithMode(Cipher.ENCRYPT_MODE));
			
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				cipherOut.write(buf, 0, len);
			}
		} catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - copyFileToInternalStorage", e);
			failure = e;
		} finally {
			// Closing writes the cipher's final padded block, so a failed close also leaves an
			// incomplete file and counts as a failure.
			if (cipherOut != null) {
				try {
					cipherOut.close();
				} catch (IOException e) {
					Log.e("QuameLix", "KJFileCache - copyFileToInternalStorage", e);
					failure = e;
				}
			}
		}
		if (failure != null) {
			if (file != null) {
				file.delete();
			}
			throw new IOException(failure);
		}
	}
	
	/**
	 * Does nothing when a temp copy already exists, so a newer cache file is not decrypted again
	 * until the temp files are deleted.
	 */
	public static void createTempFileWithoutEncryption(String theUrl) {
		if (!fileExists(theUrl, true)) {
			try {
				CipherInputStream cis = KJFileCache.getFile(theUrl);
				File tempFile = new File(KJFileCache.getTempDir(), KJFileCache.getFileName(theUrl));
				FileOutputStream fos = new FileOutputStream(tempFile);

				// decrypt closes both streams; a failed copy leaves a partial plain file, which is
				// removed so a later call can retry.
				if (!KJFileCache.decrypt(cis, fos)) {
					tempFile.delete();
				}
			} catch (FileNotFoundException e) {
				Log.e("QuameLix", "KJFileCache - createTempFileWithEncryption", e);
			}
		}	
	}
	
	public static void deleteTempFiles() {
		File cacheDir = KJFileCache.getTempDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
	        for (File file : files) {
	            file.delete();
	        }
        }
	}
	
	private static String getFileName(String theUrl) {
		theUrl = theUrl.trim().replace(" ", "%20");
	    int lastIndex = theUrl.lastIndexOf(".");
	    String fileName = theUrl.substring(0, lastIndex);
	    lastIndex = fileName.lastIndexOf("/");
	    fileName = fileName.substring(lastIndex + 1);
	    String subStr = theUrl.substring(0, lastIndex);
	    lastIndex = subStr.lastIndexOf("/");
	    String secondValue = subStr.substring(lastIndex + 1);
	    subStr = subStr.substring(0, lastIndex);
	    String firstValue = subStr.substring(subStr.lastIndexOf("/") + 1);
	    
	    String filename = firstValue + "-" + secondValue + "-" + fileName;
	    
	    return filename;
	}
	
	/**
	 * The choice is made on every call, so once external storage is unmounted, lookups go to the
	 * internal cache directory instead.
	 */
	private static File getCacheDir() {
		File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			cacheDir = LGApplication.getAppContext().getExternalFilesDir(null);
		else
			cacheDir = LGApplication.getAppContext().getCacheDir();
		return cacheDir;
	}
	
	private static Cipher getCipherWithMode(int theMode) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			if (encryptionKey == null) {
				encryptionKey = getSecrectKey();
			}
			cipher.init(theMode, encryptionKey);
			return cipher;
		}
		catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - getCipher", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The password comes from a string resource and protects both the store and the key entry.
	 * With no store file the stream is null, and KeyStore.load with null creates an empty store;
	 * no key is found, so a new AES key is generated, stored under the alias, and the store is
	 * saved to private app storage.
	 */
	private static SecretKey getSecrectKey() {
		String password = LGApplication.getAppContext().getString(R.string.encryption_password);
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		SecretKey key = null;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			
			fis = getKeyStoreFile();
			ks.load(fis, password.toCharArray());
			
			if (fis != null) {
				fis.close();
			}
			
			key = (SecretKey) ks.getKey(SECRET_KEY_ALIAS, password.toCharArray());
			if (key == null) {
				KeyGenerator keyGen = KeyGenerator.getInstance("AES");
				key = keyGen.generateKey();
				 
				ks.setKeyEntry(SECRET_KEY_ALIAS, key, password.toCharArray(), 
					null);
			
				fos = LGApplication.getAppContext().openFileOutput(KEY_STORE_FILE_NAME, Context.MODE_PRIVATE);
				ks.store(fos, password.toCharArray());
			
				if (fos != null) {
					fos.close();
				}
			}
		}
		catch (Exception e) {
			Log.e("QuameLix", "KJFileCache - getSecrectKey", e);
			throw new RuntimeException(e);
		}
		return key;
	}
	
	/**
	 * A missing file is the normal first-run case; null tells the caller to start an empty store.
	 */
	private static FileInputStream getKeyStoreFile() {
		FileInputStream fis = null;
		
		try {
			fis = LGApplication.getAppContext().openFileInput(KEY_STORE_FILE_NAME);
		} catch (FileNotFoundException e) {
			Log.e("QuameLix", "KJFileCache - getKeyStoreFile: store file does not exist yet");
			fis = null;
		}
		
		return fis;
	}
	
	/**
	 * Closes both streams; false when the copy failed, so the caller can drop what was written.
	 */
	private static boolean decrypt(CipherInputStream cis, OutputStream out) {
	    byte[] buf = new byte[1024];

	    int numRead = 0;
	    try {
			// read returns -1 only at the end of the stream; bytes are decrypted as they are
			// pulled.
			while ((numRead = cis.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
			cis.close();
			out.close();
			return true;
		} catch (IOException e) {
			Log.e("QuameLix", "KJFileCache - decrypt", e);
			try {
				out.close();
				cis.close();
			} catch (IOException closeFailure) {
				Log.e("QuameLix", "KJFileCache - decrypt", closeFailure);
			}
			return false;
		}
	}
	
	/**
	 * Created on demand inside the current cache directory, so it follows the same storage choice
	 * as getCacheDir.
	 */
	private static File getTempDir() {
		File cacheDir = KJFileCache.getCacheDir();
		File tempDir = new File(cacheDir.getPath() + "/temp");
		if (!tempDir.exists()) {
			tempDir.mkdir();
		}
		
		return tempDir;
	}
}
