package com.mivono.weather.util;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies the databases that ship in the assets out once and keeps them open.
 */
public class AppUtils {

	private static AppUtils instance;
	private final Application application;
	private final Map<String, SQLiteDatabase> databases = new HashMap<>();

	private AppUtils(Application application) {
		this.application = application;
	}

	/**
	 * Only the first call counts; later calls with another Application are ignored. getInstance
	 * returns null until this has run.
	 */
	public static void init(Application application) {
		if (instance == null) {
			instance = new AppUtils(application);
		}
	}

	public static AppUtils getInstance() {
		return instance;
	}

	/**
	 * Opens the named asset database read-only, copying it to the app's database folder first
	 * when no copy is there. Returns null when it can't be copied.
	 */
	public synchronized SQLiteDatabase openDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		// A database that was closed is opened again rather than handed back.
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = application.getDatabasePath(name);
		// Only a missing file is copied. A copy already present is opened as it is, even when the
		// asset differs.
		if (!file.exists() && !copyAsset(application, name, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(name, db);
		return db;
	}

	/**
	 * Copies an asset to the file through a temporary file, so no half copy is left.
	 */
	static boolean copyAsset(Context context, String name, File file) {
		// The copy is written under a .part name and only renamed once it is whole. That keeps the
		// exists check above from accepting a cut-off file.
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name);
				FileOutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The partial copy is removed so that a later call starts over.
			part.delete();
			return false;
		}
		return part.renameTo(file);
	}
}
