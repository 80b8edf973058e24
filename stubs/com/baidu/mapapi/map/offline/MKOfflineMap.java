// Stand-in for the Baidu map SDK (com.baidu.mapapi), written for this project.
package com.baidu.mapapi.map.offline;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Offline map packages. The stand-in has no map data and downloads nothing: a package is a
 * 1-degree cell of the earth, its id the city code that BDLocation gives for a point in it and its
 * name the cell's south-west corner "lat,lng". start() "downloads" it by raising its ratio 10 points
 * every 100 ms on the main looper, calling the listener (TYPE_DOWNLOAD_UPDATE, id) at each step.
 * The packages' state is kept in BaiduMapSDK/offline.properties on external storage (id=ratio,status).
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int STEP = 10;
	private static final long STEP_MS = 100;

	private MKOfflineMapListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	/** Local packages, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		Properties p = load();
		ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
		for (String id : p.stringPropertyNames()) {
			list.add(element(Integer.parseInt(id), p.getProperty(id)));
		}
		return list.isEmpty() ? null : list;
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		String v = load().getProperty(String.valueOf(cityId));
		return v == null ? null : element(cityId, v);
	}

	/** Starts or resumes the download of a cell; false for an unknown id or a finished package. */
	public boolean start(int cityId) {
		if (cellName(cityId) == null) {
			return false;
		}
		MKOLUpdateElement e = getUpdateInfo(cityId);
		if (e != null && e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		save(cityId, e == null ? 0 : e.ratio, MKOLUpdateElement.DOWNLOADING);
		step(cityId);
		return true;
	}

	public boolean pause(int cityId) {
		MKOLUpdateElement e = getUpdateInfo(cityId);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
			return false;
		}
		save(cityId, e.ratio, MKOLUpdateElement.SUSPENDED);
		return true;
	}

	public boolean remove(int cityId) {
		synchronized (MKOfflineMap.class) {
			Properties p = load();
			if (p.remove(String.valueOf(cityId)) == null) {
				return false;
			}
			store(p);
			return true;
		}
	}

	private void step(final int cityId) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MKOLUpdateElement e = getUpdateInfo(cityId);
				if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
					return;
				}
				int ratio = Math.min(100, e.ratio + STEP);
				save(cityId, ratio, ratio == 100 ? MKOLUpdateElement.FINISHED : MKOLUpdateElement.DOWNLOADING);
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
				if (ratio < 100) {
					step(cityId);
				}
			}
		}, STEP_MS);
	}

	/** "lat,lng" of the cell's south-west corner, or null for an id that is no cell. */
	private static String cellName(int id) {
		if (id < 1 || id > 180 * 360) {
			return null;
		}
		return String.format(Locale.US, "%d,%d", (id - 1) / 360 - 90, (id - 1) % 360 - 180);
	}

	private static MKOLUpdateElement element(int id, String value) {
		String[] v = value.split(",");
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = id;
		e.cityName = cellName(id);
		e.ratio = Integer.parseInt(v[0]);
		e.status = Integer.parseInt(v[1]);
		return e;
	}

	private static File file() {
		return new File(Environment.getExternalStorageDirectory(), "BaiduMapSDK/offline.properties");
	}

	private static synchronized void save(int id, int ratio, int status) {
		Properties p = load();
		p.setProperty(String.valueOf(id), ratio + "," + status);
		store(p);
	}

	private static synchronized Properties load() {
		Properties p = new Properties();
		File f = file();
		if (f.exists()) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					p.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("MKOfflineMap", "read " + f, e);
			}
		}
		return p;
	}

	private static synchronized void store(Properties p) {
		File f = file();
		f.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("MKOfflineMap", "write " + f, e);
		}
	}
}
