/*
 * Stores and reads named integer values in one JSON object kept in a file under
 * DRemberValue.PathBase. writeInt reads the whole file, sets one key and writes the object back;
 * if parsing or writing throws, it replaces the file with an object holding only that key. readInt
 * parses the same file and returns the given default when the file, the key or valid JSON is
 * absent.
 */
package main.disanfang;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MFileMapShape {

	/**
	 * Shared by writeInt and readInt and reassigned at the start of each call.
	 */
	private static String paths;
	public static void writeInt(String path,String name, int defaultInt) {
		paths = DRemberValue.PathBase + path;
		String text = read(paths);
		try {
			JSONObject json = new JSONObject(text);
			json.put(name, defaultInt);
			List<Byte> data = new ArrayList<Byte>();
			OWRFile.writeString(json.toString(),data);
			OWRFile.writeFile(paths, data);
		} catch (Exception | OutOfMemoryError e) {
			// unreadable or missing file: start a new one with just this key
			write(paths,name, defaultInt);
		}
	}

	private static void write(String path,String name, int defaultInt) {
		System.out.println("name:"+name+","+defaultInt);
		JSONObject json = new JSONObject();
		try {
			json.put(name, defaultInt);
			List<Byte> data = new ArrayList<Byte>();
			OWRFile.writeString(json.toString(),data);
			OWRFile.writeFile(path, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private static String read(String path){
		String readMs = "";
		// A missing file yields an empty string, which JSONObject rejects, so writeInt falls
		// through to its new-file path and readInt returns the default.
		if(new File(path).exists())
		{
				OWRFile owr = new OWRFile(path, false);
				readMs = owr.read_string();
		}
		return readMs;
	}
	public static int readInt(String path,String name, int defaultInt) {
		paths = DRemberValue.PathBase + path;
		String text = read(paths);
		int readInt = defaultInt;
		try {
			JSONObject json = new JSONObject(text);
			readInt = json.optInt(name, defaultInt);
		} catch (Exception e) {
			
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return readInt;
	}

}
