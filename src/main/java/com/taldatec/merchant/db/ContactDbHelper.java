/*
 * Opens a per-login SQLite file at schema version 1 and creates the contact table the first time
 * the file is created. The file name and the quoted table name both come from the session loginId.
 */
package com.taldatec.merchant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldatec.merchant.api.SessionStore;

public class ContactDbHelper extends SQLiteOpenHelper {
	/**
	 * Static, so each new helper overwrites it, and onCreate uses the name set by the most recent
	 * constructor.
	 */
	private static String tableName;
	public ContactDbHelper(Context context) {
		// The file name drops dots and @ but is not quoted, unlike the table name on the next
		// line.
		super(context,"contactList_"+SessionStore.getInstance().getLoginResult().loginId.replace(".","").replace("@",""), null, 1);
		tableName = "\"contactList_"+SessionStore.getInstance().getLoginResult().loginId.replace(".","").replace("@","").replace("\"","\"\"")+"\"";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an autoincrement integer key, and every other column is text; ContactDao reads and
		// writes these exact column names.
		db.execSQL("create table if not exists "+ tableName +" (id Integer primary key autoincrement," +
				"time varchar(50),"+
				"idCardNo varchar(50),"+
				"bankNum varchar(50),"+
				"provinceCode varchar(50),"+
				"iconUrl varchar(150),"+
				"cityName varchar(50),"+
				"cityCode varchar(50),"+
				"provinceName varchar(50),"+
				"bankName varchar(50),"+
				"bankCode varchar(50)," +
				"accType varchar(50)," +
				"bankCodeDesc varchar(50)," +
				"bankTypeCode varchar(30)," +
				"bankAccNo varchar(50)," +
				"bankAccName varchar(50))");
	}

	/**
	 * The version is fixed at 1, so this never runs; a schema change needs both a version bump and
	 * upgrade code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
