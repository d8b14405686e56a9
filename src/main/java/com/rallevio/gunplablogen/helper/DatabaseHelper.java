/*
 * Keeps saved blog posts, YouTube videos and Flickr photos in one SQLite file copied from the
 * app's assets. createDatabase has to run first, because getDatabase opens the file read-write
 * without creating it. Every other method goes through getDatabase, which shares one static
 * handle: insert, delete and create-table calls close it in finally, and the next call reopens it,
 * while exist and select calls leave it open. Each row gets a yyyyMMdd CREATE_DATE, and the select
 * methods return rows newest day first.
 */
package com.rallevio.gunplablogen.helper;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rallevio.gunplablogen.MainAct;
import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.bean.FlickrVo;
import com.rallevio.gunplablogen.bean.YouTubeVo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DatabaseHelper {

	/**
	 * The one handle all methods share; because write methods close it, getDatabase checks isOpen
	 * before reuse.
	 */
	private static SQLiteDatabase db;
	/**
	 * Joined to dbFileName by plain concatenation, so it has to end with a slash.
	 */
	public static String dbFilePath = "/data/data/com.rallevio.gunplablogen/database/";
	public static String dbFileName = "gunplablogen.sqlite";

	/**
	 * Reopens when missing or closed by an earlier write. Returns null if the file cannot be
	 * opened, and callers then fail on the null.
	 */
	public static SQLiteDatabase getDatabase() {
		if (db == null || db.isOpen() == false) {
			try {
				db = SQLiteDatabase.openDatabase(dbFilePath + dbFileName, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				e.printStackTrace();
				db = null;
			}
		}
		return db;
	}

	/**
	 * Copies the bundled asset of the same name only when no file exists yet; an existing file is
	 * never replaced by a newer asset. A copy that fails leaves no file, so the next start tries
	 * again.
	 */
	public static void createDatabase(MainAct act) {
		InputStream is = null;
		BufferedInputStream inBuf = null;
		FileOutputStream outStream = null;
		try {
			File dir = new File(dbFilePath);
			File file = new File(dbFilePath + dbFileName);
			if( file.exists()){
				return;
			}

			// If the directory still cannot be made, createNewFile throws and the method ends
			// through the catch.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			file.createNewFile();

			AssetManager asset = act.getResources().getAssets();
			outStream = new FileOutputStream(file);
			is = asset.open(dbFileName);
			inBuf = new BufferedInputStream(is);
			int cnt = 0;
			// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
			byte[] buf = new byte[1024];
			while ((cnt = inBuf.read(buf)) > 0) {
				outStream.write(buf, 0, cnt);
				outStream.flush();
			}
			inBuf.close();
		} catch (Exception e) {
			e.printStackTrace();
			new File(dbFilePath + dbFileName).delete();
		} finally {
			if( inBuf != null ){
				try{
					inBuf.close();
				}catch(Exception e){}
			}
			if( outStream != null ){
				try{
					outStream.close();
				}catch(Exception e){}
			}
		}

	}

	/**
	 * Writes one row stamped with today's date and returns a BlogVo from the same arguments, so
	 * the row keeps the raw title, description and date while the result carries BlogVo's cleanup;
	 * null comes back only when an exception is thrown, such as from a null handle.
	 */
	public static BlogVo insertBlog(String title, String desc, String link,
			String comment, String author, String pubDate) {
		BlogVo blog = null;
		SQLiteDatabase db = getDatabase();
		try {
			Calendar cal = Calendar.getInstance();
			// yyyyMMdd text sorts in date order, which ORDER BY CREATE_DATE in the select methods
			// relies on; rows from the same day come back in no set order.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			ContentValues values = new ContentValues();
			values.put("TITLE", title);
			values.put("DESC", desc);
			values.put("LINK", link);
			values.put("COMMENT", comment);
			values.put("AUTHOR", author);
			values.put("PUBDATE", pubDate);
			values.put("CREATE_DATE", sdf.format(cal.getTime()));
			db.insert("BLOG", null, values);

			blog = new BlogVo(title, desc, link, comment, author, pubDate);

		} catch (Exception e) {
			Log.i("DatabaseHelper.insertBlog", e.toString());
		} finally {
			if (db != null)
				try {
					// Closing the shared handle here means the next getDatabase call opens the
					// file again.
					db.close();
				} catch (Exception e) {
				}
		}

		return blog;
	}

	/**
	 * Removes every row with this link; a link with no match changes nothing.
	 */
	public static void deleteBlog(String link) {
		SQLiteDatabase db = getDatabase();
		try {
			db.delete("BLOG", "LINK = ?", new String[] { link });
		} catch (Exception e) {
			Log.i("DatabaseHelper.deleteBlog", e.toString());
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}

	}

	/**
	 * True when at least one row has this link; the loop stops at the first match and the shared
	 * handle is left open.
	 */
	public static boolean existBlog(String link) {
		boolean exisBlog = false;

		String sql = "SELECT TITLE, DESC, LINK, COMMENT, AUTHOR, PUBDATE   FROM BLOG  WHERE LINK = ?";
		Log.i("sql", sql);

		// String.valueOf turns a null link into the text null, so the bind never gets a null
		// argument.
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(link) });
		while (cursor.moveToNext()) {
			exisBlog = true;
			break;
		}
		cursor.close();

		return exisBlog;
	}

	/**
	 * Reads every row into a BlogVo, newest CREATE_DATE first; an empty table gives an empty list.
	 * Stored dates longer than eight characters come back with dashes through BlogVo's
	 * constructor.
	 */
	public static ArrayList<BlogVo> selectBlog() {
		ArrayList<BlogVo> list = new ArrayList<BlogVo>();
		String sql = "SELECT TITLE, DESC, LINK, COMMENT, AUTHOR, PUBDATE   FROM BLOG  ORDER BY CREATE_DATE DESC";
		Cursor cursor = getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String title = cursor.getString(0);
			String desc = cursor.getString(1);
			String link = cursor.getString(2);
			String comment = cursor.getString(3);
			String author = cursor.getString(4);
			String pubDate = cursor.getString(5);
			list.add(new BlogVo(title, desc, link, comment, author, pubDate));
		}
		cursor.close();
		return list;

	}

	public static boolean createYouTubeTable() {
		// ----------------------------------------------------------------------
		// YOUTUBE : YOUTUBE 즐겨찾기 목록
		// ID : ID
		// TITLE : 제목
		// CONTENT : 본문
		// LINK : youtube link
		// NAME : 게시자
		// THUMBNAILURL : 썸네일 이미지 url
		// DURATION : 영상 시간
		// ----------------------------------------------------------------------
		String sql = "CREATE TABLE YOUTUBE (\tID TEXT PRIMARY KEY,   TITLE TEXT,  CONTENT TEXT,  LINK TEXT,  NAME TEXT,  THUMBNAILURL TEXT,  DURATION INTEGER,  CREATE_DATE TEXt)";
		// Returns false when execSQL throws, as CREATE TABLE does when the table already exists,
		// so repeat calls leave data alone and report false.
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			return false;
		} finally {
			// This db is the static field, since the local in the try block is out of scope here,
			// so the shared handle is closed on both paths.
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return true;
	}

	/**
	 * Same pattern as insertBlog; ID is the primary key, so a second insert of the same id leaves
	 * the first row in place.
	 */
	public static YouTubeVo insertYouTube(String id, String title,
			String content, String link, String name, String thumnaiUrl,
			int duration) {
		YouTubeVo vo = null;
		SQLiteDatabase db = getDatabase();
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("TITLE", title);
			values.put("CONTENT", content);
			values.put("LINK", link);
			values.put("NAME", name);
			values.put("THUMBNAILURL", thumnaiUrl);
			values.put("DURATION", duration);
			values.put("CREATE_DATE", sdf.format(cal.getTime()));
			db.insert("YOUTUBE", null, values);

			vo = new YouTubeVo(id, title, content, link, name, thumnaiUrl,
					duration);

		} catch (Exception e) {
			Log.i("DatabaseHelper.insertYouTube", e.toString());
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return vo;
	}

	public static void deleteYouTube(String id) {
		SQLiteDatabase db = getDatabase();
		try {
			db.delete("YOUTUBE", "ID = ?", new String[] { id }); // DB내 행 삭제
		} catch (Exception e) {
			Log.i("DatabaseHelper.deleteYouTube", e.toString());
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * True once any row has this id; null ids are queried as the text null.
	 */
	public static boolean existYouTube(String id) {
		boolean existYouTube = false;

		String sql = "SELECT ID   FROM YOUTUBE  WHERE ID = ?";
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			existYouTube = true;
			break;
		}
		cursor.close();

		return existYouTube;
	}
	/**
	 * Returns all saved videos newest day first; an empty table gives an empty list.
	 */
	public static ArrayList<YouTubeVo> selectYouTube() {
		ArrayList<YouTubeVo> list = new ArrayList<YouTubeVo>();
		String sql = "SELECT ID, TITLE, CONTENT, LINK, NAME, THUMBNAILURL, DURATION   FROM YOUTUBE  ORDER BY CREATE_DATE DESC";
		Cursor cursor = getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			String title = cursor.getString(1);
			String content = cursor.getString(2);
			String link = cursor.getString(3);
			String name = cursor.getString(4);
			String thumnailUrl = cursor.getString(5);
			int duration = cursor.getInt(6);
			list.add(new YouTubeVo(id, title, content, link, name, thumnailUrl,
					duration));
		}
		cursor.close();
		return list;

	}

	/**
	 * Creates the FLICKR table keyed on ID, returning false when execSQL throws, for example
	 * because the table exists; the finally closes the static handle as in createYouTubeTable.
	 */
	public static boolean createFlickrTable() {
		// ----------------------------------------------------------------------
		// FLICKR : FLICKR 즐겨찾기 목록
		// FARM : FARM
		// SERVER : 서버
		// ID : ID
		// SECRET : 시크릿
		// IMAGEURL : 이미지 URL
		// ----------------------------------------------------------------------
		String sql = "CREATE TABLE FLICKR (  FARM TEXT,  SERVER TEXT,\tID TEXT PRIMARY KEY,   SECRET TEXT,  IMAGEURL TEXT,  CREATE_DATE TEXt)";
		try {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return true;
	}

	/**
	 * Writes one row stamped with today's date and returns a FlickrVo from the same arguments, or
	 * null only if an exception is thrown; an id already stored keeps its old row.
	 */
	public static FlickrVo insertFlickr(String farm, String server, String id,
			String secret, String imageUrl) {
		FlickrVo vo = null;
		SQLiteDatabase db = getDatabase();
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			ContentValues values = new ContentValues();
			values.put("FARM", farm);
			values.put("SERVER", server);
			values.put("ID", id);
			values.put("SECRET", secret);
			values.put("IMAGEURL", imageUrl);
			values.put("CREATE_DATE", sdf.format(cal.getTime()));
			db.insert("FLICKR", null, values);

			vo = new FlickrVo(farm, server, id, secret, imageUrl);
		} catch (Exception e) {
			Log.i("DatabaseHelper.insertFlickr", e.toString());
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
		return vo;
	}

	/**
	 * Removes the photo with this id; an unknown id changes nothing, and the shared handle is
	 * closed afterwards.
	 */
	public static void deleteFlickr(String id) {
		SQLiteDatabase db = getDatabase();
		try {
			db.delete("FLICKR", "ID = ?", new String[] { id }); // DB내 행 삭제
		} catch (Exception e) {
			Log.i("DatabaseHelper.deleteFlickr", e.toString());
		} finally {
			if (db != null)
				try {
					db.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * True once any row has this id, stopping at the first; the handle stays open.
	 */
	public static boolean existFlickr(String id) {
		boolean existFlickr = false;

		String sql = "SELECT ID   FROM FLICKR  WHERE ID = ?";
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			existFlickr = true;
			break;
		}
		cursor.close();

		return existFlickr;
	}

	/**
	 * Returns all saved photos newest day first, with fields exactly as stored.
	 */
	public static ArrayList<FlickrVo> selectFlickr() {
		ArrayList<FlickrVo> list = new ArrayList<FlickrVo>();
		String sql = "SELECT FARM, SERVER, ID, SECRET, IMAGEURL   FROM FLICKR  ORDER BY CREATE_DATE DESC";
		Cursor cursor = getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String farm = cursor.getString(0);
			String server = cursor.getString(1);
			String id = cursor.getString(2);
			String secret = cursor.getString(3);
			String imageUrl = cursor.getString(4);
			list.add(new FlickrVo(farm, server, id, secret, imageUrl));
		}
		cursor.close();
		return list;
	}

}
