/*
 * Static file helpers for the app's storage directories defined in AppConstants. At startup they
 * create those directories and set permissions on some of them. They also read and write text
 * files, delete files by type or recursively, hash files with MD5 and format byte counts. Most of
 * them log or print on failure instead of throwing, so an empty string or null can mean an error.
 * Type-based helpers map a UtilsConst code to a parent directory before resolving the relative
 * name.
 */
package com.baidu.vrbrowser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser.utils.constants.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 本地资源读取（文件读取）
 */

public class FileHelper {
	/**
	 * Log tag shared by the error messages below.
	 */
	static String TAG = "FileHelper";

	/**
	 * Creates every app directory that is missing and relaxes permissions on some of them.
	 * writeToCommonFile can only create files once commonDir exists, so this must run before it.
	 */
	public static void initFileDirs() {
		try {
			File videoFile = ProcessUtils.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
			if (videoFile != null) {
				if (!videoFile.exists()) {
					// A failed mkdirs is only logged at debug level; the chmod below is still
					// attempted.
					if (!videoFile.mkdirs()) {
						Logger.debug("initFileDir",
								String.format(" path = %s", videoFile.getPath()));
					}
				}
				// Mode 701 gives other users only execute (traverse) permission, so a known path
				// inside can be reached but the directory cannot be listed. The process is started
				// but never awaited.
				String[] commandVideoFile = { "chmod", "701",
						videoFile.getPath() };
				ProcessBuilder builderVideoFile = new ProcessBuilder(
						commandVideoFile);
				try {
					builderVideoFile.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each directory is created independently: a failure is logged and the next one is still
		// tried.
		if (!AppConstants.appDir.exists()) {
			if(!AppConstants.appDir.mkdirs()){
				Logger.e(TAG, "init apkSaveDir mkdirs fail");
			}
		}
		if(!AppConstants.commonDir.exists()){
			if(!AppConstants.commonDir.mkdirs()){
				Logger.e(TAG, "init commonDir mkdirs fail");
			}
		}
		if(!AppConstants.panoramaDir.exists()){
			if(!AppConstants.panoramaDir.mkdirs()){
				Logger.e(TAG, "init panoramaDir mkdirs fail");
			}
		}
		if(!AppConstants.channelActionDir.exists()){
			if(!AppConstants.channelActionDir.mkdirs()){
				Logger.e(TAG, "init channelActionDir mkdirs fail");
			}
		}
		//ProcessBuilder构造器接收字符串列表：第一个字符串是需要执行的程序名字，其余字符串是命令行参数
		String[] command = { "chmod", "701", ProcessUtils.getAppContext().getFilesDir().getPath() };
		String[] commandApk = { "chmod", "701", AppConstants.appDir.getPath() };
		ProcessBuilder builder = new ProcessBuilder(command);
		ProcessBuilder builderApk = new ProcessBuilder(commandApk);
		try {
			// Neither chmod process is waited for, so the new permissions may not be in place yet
			// when this method returns.
			builder.start();// 调用start()方法立即启动一个新进程
			builderApk.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Its return value is discarded.
		StorageHelper.getSaveDir();
	}

	/**
	 * Returns the external storage root only when its state equals MEDIA_MOUNTED, otherwise null.
	 */
	public static File getSdCardDir() {
		File sdCardDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断SD卡是否存在
		if (sdCardExist) {
			sdCardDir = Environment.getExternalStorageDirectory();
		}
		return sdCardDir;
	}

	/*
	 * 读取SD卡资源
	 */
	public static Bitmap loadBitmapByType(int type, int id) {
		// Stays null when getSdCardDir finds no mounted storage.
		Bitmap bitmap = null;
		File sdDir = getSdCardDir();
		if (sdDir != null) {
			String path = ""; // 文件路径
			switch (type) {
			default:
				try {
					FileInputStream fis = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(fis);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return bitmap;
	}

	/*
	 * 读取SD卡资源
	 */
	public static Bitmap loadBitmap(String filename) {
		// A null filename, a missing file or data BitmapFactory cannot decode yields null; an
		// opened stream is closed in finally.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			if (filename != null) {
				fis = new FileInputStream(filename);
				bitmap = BitmapFactory.decodeStream(fis);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 读取文件
	 */
	public static String readFromFile(String fileName) {
        Logger.debug("FileHelper", "readFromFile");
		// Lines are joined without their line breaks, so a two-line file "a", "b" comes back as
		// "ab". An error partway keeps whatever was read so far.
		String str = "";
		try {
			// Resolves against the app's internal files directory, unlike the common-file helpers
			// below, which use AppConstants.commonDir.
			File file = new File(ProcessUtils.getAppContext().getFilesDir(), fileName);
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader bis = new BufferedReader(new InputStreamReader(fIn));
			String line = null;
			while ((line = bis.readLine()) != null) {
				str = str + line;
			}
			bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}

	/**
	 * 写入常用文件
	 */
	public static void writeToCommonFile(String fileName, String data) {
		// Overwrites any existing file and encodes with the platform default charset. A null data
		// string throws inside the try and is only logged.
		try {
			File file = new File(AppConstants.commonDir, fileName);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = data.getBytes();
			fos.write(buffer);
			fos.close();
		} catch (Exception e) {
			Logger.e(TAG, "writeToCommonFile fail fileName: " + fileName);
			e.printStackTrace();
		}
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isCommonFileExists(String fileName) {
		// Null or empty names give false, and so does a directory of that name, because isFile is
		// required.
		boolean result = false;
		if (fileName != null && !fileName.isEmpty()) {
			File file = new File(AppConstants.commonDir, fileName);
			if (file.isFile() && file.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除文件
	 */
	public static void deleteFromCommonFile(String fileName) {
		// Only a regular file is removed; a directory of that name is left in place.
		File file = new File(AppConstants.commonDir, fileName);
		if (file.isFile() && file.exists()) {
			if (!file.delete()) {
				Logger.e(TAG, "deleteFromCommonFile fail fileName: " + fileName);
			}
		}

	}

	/**
	 * 读取文件
	 */
	public static String readFromCommonFile(String fileName) {
		// A missing file returns an empty string without error; as in readFromFile, line breaks
		// are dropped.
		String str = "";
		try {
			File file = new File(AppConstants.commonDir, fileName);
			if (file.exists()) {
				FileInputStream fIn = new FileInputStream(file);
				BufferedReader bis = new BufferedReader(
						new InputStreamReader(fIn));
				String line = null;
				while ((line = bis.readLine()) != null) {
					str = str + line;
				}
				bis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}


	// 根据入参删除文件
	public static boolean deleteFile(String filePath) {
		// Returns false only when a regular file existed and could not be deleted; a missing path
		// or a directory counts as success.
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			if (!file.delete()) {
				Logger.e(TAG, "deleteFile fail fileName: " + filePath);
				return false;
			}
		}
		return true;
	}

	/**
	 * 读取文件
	 * filePath 文件路径
	 */
	public static String readTextFile(String filePath) {
		// Appends "\n" after every line, the last one included, so lines "a" and "b" give
		// "a\nb\n". A directory or a missing file gives an empty string.
		String res = "";
		File file = new File(filePath);
		if (file.isDirectory()) {
			Logger.debug("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						res += line + "\n";
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Logger.debug("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Logger.debug("TestFile", e.getMessage());
			}
		}
		return res;
	}

	/**
	 * 判断文件是否已经下载
	 */
	public static boolean isDownloaded(int type, String relativeFileName) {
		// Only existence is checked, so a directory or a partly written file with that name also
		// counts as downloaded.
		boolean result = false;
		String parentDir = "";
		switch (type) {
		case UtilsConst.VIDEO:
			parentDir = StorageHelper.getSaveDir().getPath();
			break;
		case UtilsConst.APP:
			parentDir = AppConstants.appDir.getPath();
			break;
		}
		File file = new File(parentDir, relativeFileName);
		if (file.exists()) {
			result = true;
		}

		return result;
	}

	/**
	 * 判断文件是否已经下载
	 */
	public static boolean isFileExists(String fileFullName) {
		boolean result = false;
		File file = new File(fileFullName);
		if (file.exists()) {
			result = true;
		}

		return result;
	}

	public static boolean isFileAlreadyExist(String fileFullName) {
		// Delegates unchanged to isFileExists.
		return isFileExists(fileFullName);
	}

	/**
	 * Unlike deleteFile(String), this overload returns nothing and goes through delete, so a
	 * directory is removed recursively.
	 */
	public static void deleteFile(int type, String relativeFileName) {
		deleteFileByType(type, relativeFileName);
	}

	/**
	 * 删除已下载文件
	 * @param type 类型
	 * @param relativeFileName 相对文件名 相对于只保存下载文件名，部分文件有二级目录
	 */
	public static void deleteFileByType(int type, String relativeFileName) {
		// OPRES is accepted here in addition to the VIDEO and APP types that isDownloaded handles.
		String parentDir = "";
		switch (type) {
			case UtilsConst.VIDEO:
				parentDir = StorageHelper.getSaveDir().getPath();
				break;
			case UtilsConst.APP:
				parentDir = AppConstants.appDir.getPath();
				break;
			case UtilsConst.OPRES:
				parentDir = AppConstants.opResDir.getPath();
				break;
		}
		File file = new File(parentDir, relativeFileName);
		delete(file);
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. Individual delete results are ignored, so a partial failure leaves the
	 * rest in place without any report. A null listFiles result is treated like an empty
	 * directory.
	 */
	public static void delete(File file) {
		if (file != null) {
			if (file.isFile() && file.exists()) {
				file.delete();
			} else if (file.isDirectory()) {
				File childFile[] = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
				} else {
					for (File f : childFile) {
						delete(f);
					}
					file.delete();
				}
			}
		}

	}

	/**
	 * Empties a directory but keeps it, except that an already empty directory is itself deleted;
	 * given a regular file, it deletes that file.
	 */
	public static void deleteChildren(File file) {
		if (file != null) {
			if (file.isFile() && file.exists()) {
				file.delete();
			} else if (file.isDirectory()) {
				File childFile[] = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
				} else {
					for (File f : childFile) {
						delete(f);
					}
				}
			}
		}

	}

	/**
	 * Returns null for anything that is not a regular file and on any read or digest error. The
	 * file is streamed in 1024-byte chunks, so memory use stays flat for large files.
	 */
	public static String computeMd5(File file) {
		String md5 = null;
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;

			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);

				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				return md5;
			}
			// BigInteger drops leading zeros, so the hex string is padded to 32 digits.
			md5 = String.format("%032x", new BigInteger(1, digest.digest()));
		}

		return md5;
	}

	/**
	 * 文件大小换算
	 * 
	 * 
	 * @param fileS
	 *            文件大小
	 * @return 文件大小的string类型
	 */
	public static String formatFileSize(long fileS) {
		// Picks the largest 1024-based unit the size reaches and keeps at most one decimal, with
		// trailing zeros dropped. For example, 1536 gives 1.5KB and 1048576 gives 1MB.
		DecimalFormat df = new DecimalFormat("#.#");
		String wrongSize = "0B";
		if (fileS == 0) {
			return wrongSize;
		}
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

}
