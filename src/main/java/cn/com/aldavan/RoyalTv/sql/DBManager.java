/*
 * Keeps one process-wide instance that holds a writable database opened through DBHelper. It
 * offers add, delete, list and membership checks for channel favorites in the favorite table and
 * movie favorites in the movie table. Rows are mapped to and from StreamItem and MovieItem by
 * column name. Database errors are caught and logged, then reported as false, a null cursor or an
 * empty list instead of being thrown.
 */
package cn.com.aldavan.RoyalTv.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.aldavan.RoyalTv.entity.MovieItem;
import cn.com.aldavan.RoyalTv.entity.StreamItem;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private static DBManager instance;
	private DBHelper dbHelper;
	private Context context;
	private SQLiteDatabase db;
	private ContentValues contentValues;
	
	/**
	 * Only the first call's context builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static DBManager getInstance(Context context){
		  if(instance==null){
		   synchronized (DBManager.class) {
		    if(instance==null){
		     instance = new DBManager(context);
		    }
		   }
		  }
		  return instance;
	}
	
	private DBManager(Context context) {
		this.context = context;
		dbHelper = new DBHelper(this.context);
		// Opening here creates or upgrades the schema through DBHelper on the thread of the first
		// getInstance call.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 查询给定 SQL 语句的游标
	 */
	public Cursor queryTheCursor(String sql) {
		// Returns null when rawQuery throws; every caller in this class checks for null before
		// reading.
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			KLog.e("get cursor error", e);
		}
		return c;
	}

	/**
	 * 查询带参数的 SQL 语句的游标
	 */
	private Cursor queryTheCursor(String sql, String[] selectionArgs) {
		// selectionArgs bind the ? placeholders in order.
		Cursor c = null;
		try {
			c = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			KLog.e("get cursor error", e);
		}
		return c;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		db.close();
	}
	
	public boolean addFavorite (StreamItem item,String parentCaption){
		// Fresh values for each call, kept in the shared field.
		contentValues=new ContentValues();
		contentValues.put("channel_id", item.getId());
		contentValues.put("channel_number", item.getNumber());
		contentValues.put("caption", item.getCaption());
		contentValues.put("icon_url", item.getIcon_url());
		contentValues.put("num_past_epg_days", item.getNum_past_epg_days());
		contentValues.put("num_future_epg_days", item.getNum_future_epg_days());
		contentValues.put("streaming_url", item.getStreaming_url());
		contentValues.put("tv_category_id", item.getTv_categories());
		contentValues.put("parent_caption", parentCaption);
		
		try {
			// channel_id is not unique, so adding the same channel again inserts a second row;
			// insertOrThrow turns a constraint or database error into an exception, reported as
			// false.
			db.insertOrThrow("favorite", null, contentValues);
		} catch (Exception e) {
			KLog.e("addFavorite failed",e);
			return false;
		}
		KLog.i("addFavorite success");
		return true;
	}
	
	public boolean delFavorite(StreamItem item){
		try {
			// Every row with that channel_id is removed; the deleted count is not checked, so true
			// also comes back when no row matched.
			db.delete("favorite", "channel_id=?", new String[]{item.getId()});
		} catch (Exception e) {
			KLog.e("delFavorite  failed", e);
			return false;
		}
		KLog.i("delFavorite success");
		return true;
	}
	
	public boolean delFavorite(String id){
		boolean bol = true;
		try {
			db.delete("favorite", "channel_id=?", new String[]{id});
		} catch (Exception e) {
			KLog.e("delFavorite  failed", e);
			bol = false;
		}
		return bol;
	}
	
	/**
	 * Returns rows in query order, or an empty list when the table is empty or the query failed.
	 */
	public List<StreamItem> queryStreams(){
		String sql = "SELECT * FROM favorite";
		
		List<StreamItem> streamItems = new ArrayList<StreamItem>();
		Cursor c = queryTheCursor(sql);
		if(c != null){
			while (c.moveToNext()){
				StreamItem item = new StreamItem();
				item.setId(c.getString(c.getColumnIndex("channel_id")));
				item.setNumber(c.getString(c.getColumnIndex("channel_number")));
				item.setCaption(c.getString(c.getColumnIndex("caption")));
				item.setIcon_url(c.getString(c.getColumnIndex("icon_url")));
				item.setNum_past_epg_days(c.getString(c.getColumnIndex("num_past_epg_days")));
				item.setNum_future_epg_days(c.getString(c.getColumnIndex("num_future_epg_days")));
				item.setStreaming_url(c.getString(c.getColumnIndex("streaming_url")));
				item.setTv_categories(c.getString(c.getColumnIndex("tv_category_id")));
				item.setTv_parent_caption(c.getString(c.getColumnIndex("parent_caption")));
				streamItems.add(item);
			}
			c.close();
		}
		// get streams info from db
		return streamItems;
	}
	
	public boolean addFavoriteMovie (MovieItem item){
		contentValues=new ContentValues();
		// The item id is stored as the autoincrement key, so adding a movie twice makes the second
		// insert fail on the key and return false.
		contentValues.put("_id", item.getId());
		contentValues.put("caption", item.getCaption());
		contentValues.put("v_url", item.getV_url());
		contentValues.put("poster_url", item.getPoster_url());
		contentValues.put("detail_caption", item.getDetail_caption());
		contentValues.put("detail_value", item.getDetail_value());
		contentValues.put("vod_category_id", item.getVod_category_id());
		
		try {
			db.insertOrThrow("movie", null, contentValues);
		} catch (Exception e) {
			KLog.e("addFavorite MOVIE failed",e);
			return false;
		}
		KLog.i("addFavorite MOVIE success");
		return true;
	}
	
	/**
	 * The id is bound as text, and SQLite applies the integer affinity of _id, so "42" matches row
	 * 42.
	 */
	public boolean delFavoriteMovie(String id){
		boolean bol = true;
		try {
			db.delete("movie", "_id=?", new String[]{id});
		} catch (Exception e) {
			KLog.e("delFavorite  failed", e);
			bol = false;
		}
		return bol;
	}
	
	public List<MovieItem> queryMovies(){
		String sql = "SELECT * FROM movie";
		
		List<MovieItem> movieItems = new ArrayList<MovieItem>();
		Cursor c = queryTheCursor(sql);
		if(c != null){
			while (c.moveToNext()){
				MovieItem item = new MovieItem();
				// The integer key is read back as a string into the item id.
				item.setId(c.getString(c.getColumnIndex("_id")));
				item.setCaption(c.getString(c.getColumnIndex("caption")));
				item.setV_url(c.getString(c.getColumnIndex("v_url")));
				item.setPoster_url(c.getString(c.getColumnIndex("poster_url")));
				item.setDetail_caption(c.getString(c.getColumnIndex("detail_caption")));
				item.setDetail_value(c.getString(c.getColumnIndex("detail_value")));
				item.setVod_category_id(c.getString(c.getColumnIndex("vod_category_id")));
				movieItems.add(item);
			}
			c.close();
		}
		return movieItems;
	}
	
	/**
	 * True when at least one row has the id; String.valueOf turns a null id into the text "null",
	 * which matches only a row storing that text.
	 */
	public boolean isFavorite(String id){
		String sql = "SELECT * FROM favorite WHERE channel_id=?";
		
		Cursor c = queryTheCursor(sql, new String[]{String.valueOf(id)});	
		boolean bol = false;
		if(c != null ){
			if(c.getCount() != 0){
				bol =  true;
			}
			c.close();
		}
		return bol;
	}
	
	/**
	 * Same check against the movie key, with the text argument compared under the integer affinity
	 * of _id.
	 */
	public boolean isFavoriteMoive(String id){
		String sql = "SELECT * FROM movie WHERE _id=?";
		
		Cursor c = queryTheCursor(sql, new String[]{String.valueOf(id)});	
		boolean bol = false;
		if(c != null ){
			if(c.getCount() != 0){
				bol =  true;
			}
			c.close();
		}
		return bol;
	}
}
