/*
 * Saves a string to one file and reads it back, holding a static lock so reads and writes from
 * every instance run one at a time. The path is the app's data directory joined with the given
 * name, and each write replaces the whole file.
 */
package com.draronix.android.Marcher.Util;

import android.util.Log;

import com.draronix.android.Marcher.Logger.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * To create a JSON ready file
 */
public class JSONFileCreater {
	protected static final String TAG = JSONFileCreater.class.getSimpleName();
	
	private String fileName = "";
	private BufferedWriter fileWriter;
	private BufferedReader fileReader;
	private File file;
	private final String filePath;
	private static Object mutex = new Object();

	/**
	 * To initiate a JSON ready file creator
	 * @param fileName
	 */
	public JSONFileCreater(String fileName) {
		this.fileName = fileName;
		this.filePath = "/data/data/"+Constant.PACKAGE_NAME+"/"+fileName;
		file = new File(filePath);
	}

	public boolean writeFile(String data) {
		synchronized(mutex) {
			boolean status = false;
			try {
				fileWriter = new BufferedWriter(new FileWriter(file, false), 8192);
				if (fileWriter != null) {
					Logger.printMessage(TAG, "Write data to file: " + fileName, Log.DEBUG);
					fileWriter.write(data);
					fileWriter.flush();
					fileWriter.close();
				}
				
				// Success means the file is non-empty after writing, so writing an empty string
				// returns false even though no error occurred.
				if (file.exists() && file.length() > 0) {
					status = true;
				} else {
					status = false;
				}
				
			} catch (IOException e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
			
			return status;
		}
	}

	public String readFile() {
		String data = null;
		synchronized(mutex) {
			try {
				fileReader = new BufferedReader(new FileReader(file));
				if (fileReader != null && file.exists() && file.length() > 0) {
					Logger.printMessage(TAG, "Read data from file: " + fileName, Log.DEBUG);
					StringBuilder sBuilder = new StringBuilder("");
					String line;
					// readLine drops line terminators, so multi-line text comes back joined on one
					// line; JSON parses the same either way.
					while ((line = fileReader.readLine()) != null) {
						sBuilder.append(line);
					}
					data = sBuilder.toString();
				}
				fileReader.close();
			} catch (FileNotFoundException e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			} catch (IOException e) {
				Logger.printMessage(TAG, e.getMessage(), Log.DEBUG);
			}
		}
		// Null when the file is missing or empty, or when reading fails before the text is built.
		return data;
	}
}
