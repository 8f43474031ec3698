/*
 * Stores recent payees in a per-login SQLite table whose name is built from the session's loginId,
 * the same way ContactDbHelper builds it when creating the table. open must run before any other
 * method, because every query and write uses the db field that it sets. save is an upsert keyed on
 * bankAccNo: exists looks the account up and copies the stored row id into the contact, and update
 * then rewrites that row by id. queryAll maps every row back into RecentContact objects, and
 * delete removes a row by id.
 */
package com.taldatec.merchant.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactDao {
	private Context context;
	private ContactDbHelper dbHelper;
	private SQLiteDatabase db;
	private String tableName;
	public ContactDao(Context context) {
		this.context = context;
		// Strips dots and @ from loginId, doubles any double quote and wraps the result in double
		// quotes; for example a.b@c becomes "contactList_abc". This matches the name
		// ContactDbHelper uses in onCreate.
		tableName = "\"contactList_"+SessionStore.getInstance().getLoginResult().loginId.replace(".","").replace("@","").replace("\"","\"\"")+"\"";
	}

	/**
	 * Builds a new helper on each call and falls back to a writable database if opening for
	 * reading fails.
	 */
	public void open(){
		dbHelper = new ContactDbHelper(context);
		try {
			db = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			db = dbHelper.getWritableDatabase();
		}
	}

	/*当前联系人是否已经存在已有联系人中*/
	public boolean exists(RecentContact recentContact){
		boolean exist;
		// Matches on bankAccNo only; the + "" turns a null account number into the text null,
		// which is then used as the match value.
		Cursor cursor = db.query(tableName, null, "bankAccNo = ?",new String[]{recentContact.bankAccNo + ""}, null, null, null);
		// Only the first matching row is looked at, even if more rows share the account number.
		if (cursor.moveToNext()) {//判断是否有下一个
			exist = true;
			// save() updates the found row by its id
			recentContact.id = cursor.getString(cursor.getColumnIndex("id"));
		} else {
			exist = false;
		}
		cursor.close();
		return exist;
	}

	/**
	 * The explicit check applies only here; the other methods use db directly, so open must still
	 * come first for them.
	 */
	public List<RecentContact> queryAll(){
		if (db == null) {
			throw new SQLiteException("not find this db");
		}
		List<RecentContact> contactList = null;
		// Without an ORDER BY, SQLite decides the row order. An empty table yields an empty list,
		// not null.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		contactList = new ArrayList<>();
		while (cursor.moveToNext()){
			RecentContact recentContact = new RecentContact();
			// Column names must match the schema in ContactDbHelper.onCreate, since each value is
			// looked up by name.
			String  id = cursor.getString(cursor.getColumnIndex("id"));
			String  time= cursor.getString(cursor.getColumnIndex("time"));
			String  idCardNo = cursor.getString(cursor.getColumnIndex("idCardNo"));
			String  bankNum = cursor.getString(cursor.getColumnIndex("bankNum"));
			String  provinceCode = cursor.getString(cursor.getColumnIndex("provinceCode"));
			String  iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
			String  cityName = cursor.getString(cursor.getColumnIndex("cityName"));
			String  cityCode = cursor.getString(cursor.getColumnIndex("cityCode"));
			String  provinceName = cursor.getString(cursor.getColumnIndex("provinceName"));
			String  bankName = cursor.getString(cursor.getColumnIndex("bankName"));
			String  bankCode = cursor.getString(cursor.getColumnIndex("bankCode"));
			String  accType = cursor.getString(cursor.getColumnIndex("accType"));
			String  bankCodeDesc = cursor.getString(cursor.getColumnIndex("bankCodeDesc"));
			String bankTypeCode = cursor.getString(cursor.getColumnIndex("bankTypeCode"));
			String bankAccNo =  cursor.getString(cursor.getColumnIndex("bankAccNo"));
			String bankAccName = cursor.getString(cursor.getColumnIndex("bankAccName"));

			recentContact.id = id;
			recentContact.time = time;
			recentContact.idCardNo = idCardNo;
			recentContact.bankNum = bankNum;
			recentContact.provinceCode = provinceCode;
			recentContact.iconUrl = iconUrl;
			recentContact.cityName = cityName;
			recentContact.cityCode = cityCode;
			recentContact.provinceName = provinceName;
			recentContact.bankName = bankName;
			recentContact.bankCode = bankCode;
			recentContact.accType = accType;
			recentContact.bankCodeDesc = bankCodeDesc;
			recentContact.bankTypeCode = bankTypeCode;
			recentContact.bankAccNo = bankAccNo;
			recentContact.bankAccName = bankAccName;
			contactList.add(recentContact);
		}
		cursor.close();
		return contactList;
	}


	//更新联系人
	public void update(RecentContact recentContact){
		ContentValues values = new ContentValues();
		values.put("time", recentContact.time);
		values.put("idCardNo", recentContact.idCardNo);
		values.put("bankNum", recentContact.bankNum);
		values.put("provinceCode", recentContact.provinceCode);
		values.put("iconUrl", recentContact.iconUrl);
		values.put("cityName", recentContact.cityName);
		values.put("cityCode", recentContact.cityCode);
		values.put("provinceName", recentContact.provinceName);
		values.put("bankName", recentContact.bankName);
		values.put("bankCode", recentContact.bankCode);
		values.put("accType", recentContact.accType);
		values.put("bankCodeDesc", recentContact.bankCodeDesc);
		values.put("bankTypeCode", recentContact.bankTypeCode);
		values.put("bankAccNo", recentContact.bankAccNo);
		values.put("bankAccName", recentContact.bankAccName);
		// A null id becomes the text null here, so no autoincrement row matches and nothing
		// changes.
		db.update(tableName, values, "id = ?", new String[]{recentContact.id+""});
	}

	//保存联系人
	public void save(RecentContact recentContact){
		if(exists(recentContact)){
			/*如果已存在，更新联系人*/
		   update(recentContact);
		}else {
			/*如果不存在，添加联系人*/
			ContentValues values = new ContentValues();
			values.put("time", recentContact.time);
			values.put("idCardNo", recentContact.idCardNo);
			values.put("bankNum", recentContact.bankNum);
			values.put("provinceCode", recentContact.provinceCode);
			values.put("iconUrl", recentContact.iconUrl);
			values.put("cityName", recentContact.cityName);
			values.put("cityCode", recentContact.cityCode);
			values.put("provinceName", recentContact.provinceName);
			values.put("bankName", recentContact.bankName);
			values.put("bankCode", recentContact.bankCode);
			values.put("accType", recentContact.accType);
			values.put("bankCodeDesc", recentContact.bankCodeDesc);
			values.put("bankTypeCode", recentContact.bankTypeCode);
			values.put("bankAccNo", recentContact.bankAccNo);
			values.put("bankAccName", recentContact.bankAccName);
			// insert returns the new row id, or -1 if the insert failed; either value is only
			// logged.
			long rowId = db.insert(tableName, null, values);
			Logger.logError("联系人插入："+rowId);
		}
	}
	//通过指定的Id删除联系人
	public void delete(RecentContact recentContact){
		// Uses the id as it stands, so the contact should come from queryAll or from an exists
		// match.
		db.delete(tableName, "id = ?", new String[] {recentContact.id});
	}
}
