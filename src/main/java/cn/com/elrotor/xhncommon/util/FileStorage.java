/*
 * Reads, writes, creates and deletes files whose paths are given relative to the external storage
 * root, and also exposes the app's internal files directory. The constructor records the external
 * root, the internal files directory and whether external storage was mounted at that moment, so
 * later mount changes are not seen. Each file method joins the stored root and the caller's
 * relative path with "//" and builds a new File, so the methods share no state beyond those stored
 * strings. saveToFile and readBytesAsText form a matching pair that uses the platform default
 * charset in both directions.
 */
package cn.com.elrotor.xhncommon.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileStorage {

	private Context context;

	private String internalPath;

	private String externalPath;

	private boolean mounted = false;

	public FileStorage(Context context) {
		this.context = context;
		mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		externalPath = Environment.getExternalStorageDirectory().getPath();
		internalPath = this.context.getFilesDir().getPath();
	}

	public File getOrCreateFile(String path) throws IOException {
		File file = new File(externalPath + "//" + path);
		if (!file.exists()) {
			// Only the file itself is created: if a parent directory is missing, createNewFile
			// throws IOException to the caller, whereas saveToFile makes the parents first.
			file.createNewFile();
		}
		return file;
	}

	public boolean deleteFile(String path) {
		boolean state = false;
		File file = new File(externalPath + "//" + path);
		// Returns false when nothing exists at the path or the path names a directory, so
		// directories are never removed here.
		if (file != null && file.exists() && !file.isDirectory()) {
			state = file.delete();
		}
		return state;
	}

	/**
	 * @param content 内容
	 * @param path 保存地址
	 */
	public void writeText(String content, String path) {
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(externalPath + "//" + path);
			File file = new File(externalPath + "//" + path);
			fileWriter.write(content);
			FileOutputStream out = new FileOutputStream(file);
			DataOutputStream dout = new DataOutputStream(out);
			dout.writeShort(2);
			dout.writeUTF("");
			dout.close();
			System.out.println(dout);
			fileWriter.flush();
			fileWriter.close();
			System.out.println(fileWriter);
		} catch (Exception ex) {
		}
	}

	/**
	 * @param path 路径
	 */
	public String readText(String path) {
		StringBuffer sb = new StringBuffer();

		File file = new File(externalPath + "//" + path);

		try {
			FileInputStream fis = new FileInputStream(file);
			int c;
			while ((c = fis.read()) != -1) {
				// Each byte becomes one char with the same 0–255 value, so only single-byte text
				// reads back exactly as written.
				sb.append((char) c);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * @return the internalPath
	 */
	public String getInternalPath() {
		return internalPath;
	}

	/**
	 * @return the externalPath
	 */
	public String getExternalPath() {
		return externalPath;
	}

	public boolean isExternalMounted() {
		return mounted;
	}

	/**
	 * 保存文件到SDcard
	 * 
	 * @param content
	 * @param path
	 */
	public void saveToFile(String content, String path) {
		try {
			File file = new File(externalPath + "//" + path);
			if (!file.exists()) {
				// Parent directories are made first so createNewFile does not fail on a new folder
				// path; an existing file is overwritten from its start because the stream is not
				// opened in append mode.
				new File(file.getParent()).mkdirs();
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(content.getBytes());
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String readBytesAsText(String path) {
		String text = null;

		try {
			File file = new File(externalPath + "//" + path);
			// A missing file or any read error makes the method return null rather than an empty
			// string.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);

				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = fis.read(buf)) != -1) {
					byteOut.write(buf, 0, len);
				}

				String result = byteOut.toString();

				byteOut.close();
				fis.close();
				return result;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text;
	}

}
