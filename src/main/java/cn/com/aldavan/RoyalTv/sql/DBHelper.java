/*
 * Opens "examination.db" at version 100 and creates two tables, favorite for channels and movie
 * for films, whose columns DBManager reads and writes by name. Any version change drops both
 * tables and recreates them, so stored favorites are lost.
 */
package cn.com.aldavan.RoyalTv.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.socks.library.KLog;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Set only by the one-argument constructor and shared by all instances.
	 */
	private static Context context;
	private static final String DATABASE_NAME = "examination.db";
	private static final int VERSION = 100;

	/**
	 * "if not exists" lets onCreate and onUpgrade run this without failing on an existing table;
	 * channel_id carries no unique constraint.
	 */
	private final String Favorite = "Create TABLE if not exists favorite( _id integer Primary Key AUTOINCREMENT, channel_id varchar(100), channel_number varchar(100), caption varchar(100), icon_url varchar(1024), num_past_epg_days varchar(100), num_future_epg_days varchar(100), streaming_url varchar(1024),tv_category_id varchar(10),parent_caption varchar(100))";
	private final String Favorite_MOVIE = "Create TABLE if not exists movie( _id integer Primary Key AUTOINCREMENT, caption varchar(100), poster_url varchar(1024), v_url varchar(1024), detail_caption varchar(100), detail_value varchar(1024),vod_category_id varchar(100))";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION); // 当调用getWritableDatabase()
		// 方法时
		// 创建，
		// 构造函数：第一个参数是上下文，第二个数据库的名字,第三个查询结果的映射结果，通常函数为null，第四个数据库的
		// 版本

		DBHelper.context = context;
		KLog.i("DBHelper","初始化DBHelper");
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(Favorite);
			db.execSQL(Favorite_MOVIE);
			KLog.i("创建了数据库");
		} catch (Exception e) {
			KLog.i("创建了数据库");
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		KLog.i("DBHelper","执行了数据库升级");
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS movie");
		db.execSQL(Favorite);
		db.execSQL(Favorite_MOVIE);
	}
}
