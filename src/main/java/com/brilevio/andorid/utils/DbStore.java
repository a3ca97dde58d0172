/*
 * Local SQLite cache for practice-set and video listings, with four tables created once in
 * onCreate. prac and videos hold category lists that are wiped and refilled on each insert.
 * prac_inner and videos_inner hold per-subcategory rows that readers select by ExamSubCatID or
 * subcategoryid. Insert methods take lists of the pojo types, and read methods build fresh lists
 * from cursors.
 */
package com.brilevio.andorid.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import pojo.PracticeSet;
import pojo.Practice_Inner_Var;
import pojo.Videos;
import pojo.Videos_Inner;

public class DbStore extends SQLiteOpenHelper{

	/**
	 * Reassigned to a new list on every read_prac call, so a list returned earlier is not changed
	 * by later reads.
	 */
	ArrayList<PracticeSet> practiceSets = new ArrayList<PracticeSet>();

	public DbStore(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is ignored and the file is always brilevio.db. version drives
		// SQLiteOpenHelper's onCreate and onUpgrade callbacks.
		super(context, "brilevio.db", factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		// Primary keys make sub_id, PaperSetID, subcategoryid and filename unique within their
		// tables. A plain insert of a duplicate fails and returns -1 without throwing, while
		// replace overwrites the earlier row.
		db.execSQL("create table prac (cat_name TEXT,sub_cat_name TEXT,sub_id TEXT PRIMARY KEY)");
		db.execSQL("create table prac_inner(ExamSubCatID TEXT ,PaperName TEXT,PaperSetID TEXT PRIMARY KEY,Status TEXT, Type TEXT)");
		db.execSQL("create table videos(subcategory TEXT,subcategoryid TEXT PRIMARY KEY)");
		db.execSQL("create table videos_inner(filename TEXT PRIMARY KEY,lmseqno TEXT,subcategoryid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void insert_prac(ArrayList<PracticeSet> practiceSets)
	{
		// Clears prac first, so the table ends up holding exactly the given list.
		udpate_prac();
		SQLiteDatabase db=this.getWritableDatabase();
		// One ContentValues is reused for every row. Each put overwrites the previous row's value
		// for the same key, and all three keys are set every time.
		ContentValues values = new ContentValues();
		Log.v("DbStore", "insert_prac values entered");
		for(int i=0;i<practiceSets.size();i++)
		{

			values.put("cat_name",practiceSets.get(i).getHeader());
			values.put("sub_cat_name",practiceSets.get(i).getChild());
			values.put("sub_id",practiceSets.get(i).getSub_id());
			Log.v("DbStore", "sub_id_Values"+practiceSets.get(i).getSub_id());
			db.insert("prac", null, values);
			Log.v("DbStore","insert_prac values inserted");
		}
		db.close();
	}

	public ArrayList<PracticeSet> read_prac()
	{
		practiceSets = new ArrayList<PracticeSet>();
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=db.query("prac", null, null, null, null, null, null);
		// On an empty table moveToFirst leaves the cursor past the end, so the loop is skipped and
		// an empty list is returned.
		c.moveToFirst();
		Log.v("DbStore","entered to read_prac");
		while(!c.isAfterLast())
		{
			PracticeSet practiceSet = new PracticeSet();
			Log.v("DbStore","entered to read_prac while loop");
			practiceSet.setChild(c.getString(c.getColumnIndexOrThrow("sub_cat_name")));
			practiceSet.setHeader(c.getString(c.getColumnIndexOrThrow("cat_name")));
			practiceSet.setSub_id(c.getString(c.getColumnIndexOrThrow("sub_id")));
			Log.v("DbStore","values in sub_id"+c.getString(c.getColumnIndexOrThrow("sub_id")));
			practiceSets.add(practiceSet);
			c.moveToNext();
		}
		c.close();
		return practiceSets;
	}
	public void udpate_prac()
	{
		SQLiteDatabase db=this.getWritableDatabase();
		db.delete("prac", null, null);
	}


	public void insert_inner_prac(ArrayList<Practice_Inner_Var> arl_pia)
	{
		try{
			SQLiteDatabase db=this.getWritableDatabase();
			ContentValues values = new ContentValues();

			for(int i=0;i<arl_pia.size();i++)
			{

				values.put("ExamSubCatID",arl_pia.get(i).getExamSubCatID());
				values.put("PaperName",arl_pia.get(i).getPaperName());
				values.put("PaperSetID",arl_pia.get(i).getPaperSetID());
				values.put("Status", arl_pia.get(i).getStatus());
				values.put("Type", arl_pia.get(i).getType());

				// replace acts as an upsert on PaperSetID, so sending a paper again updates its
				// name, status and type. Nothing is cleared here, so rows for all subcategories
				// build up in the table.
				db.replace("prac_inner", null, values);
			}
			db.close();
		}catch(Exception e){e.printStackTrace();}
	}



	public ArrayList<Practice_Inner_Var> read_prac_inner(String sub_id)
	{
		ArrayList<Practice_Inner_Var> arl_pia = new ArrayList<Practice_Inner_Var>();
		try{
			SQLiteDatabase db=this.getReadableDatabase();
			// Filters in SQL on ExamSubCatID with a bound argument. Any exception is printed, and
			// the rows collected so far are returned.
			Cursor c=db.query("prac_inner", null, "ExamSubCatID=?", new String[]{sub_id}, null, null, null);
			c.moveToFirst();
			Log.v("DbStore","entered to read_prac"+"+size of cursor"+String.valueOf(c.getCount())+":"+sub_id);
			while(!c.isAfterLast())
			{
				Practice_Inner_Var pia = new Practice_Inner_Var();
				Log.v("DbStore","entered to read_prac while loop");
				pia.setExamSubCatID(c.getString(c.getColumnIndexOrThrow("ExamSubCatID")));
				pia.setType(c.getString(c.getColumnIndexOrThrow("Type")));
				pia.setStatus(c.getString(c.getColumnIndexOrThrow("Status")));
				pia.setPaperSetID(c.getString(c.getColumnIndexOrThrow("PaperSetID")));
				pia.setPaperName(c.getString(c.getColumnIndexOrThrow("PaperName")));
				arl_pia.add(pia);
				c.moveToNext();
			}
			c.close();
		}catch(Exception e){e.printStackTrace();}

		return arl_pia;

	}
	public void update_videos()
	{
		SQLiteDatabase db =this.getWritableDatabase();
		db.delete("videos", null, null);
		db.close();
	}
	public  void insert_videos(ArrayList<Videos> arl_videos)
	{
		// Wipes videos through update_videos, which closes its handle, then reopens a writable
		// database for the inserts.
		update_videos();
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = this.getWritableDatabase();
		for(int i=0;i<arl_videos.size();i++)
		{
			cv.put("subcategory",arl_videos.get(i).getSubCategory());
			cv.put("subcategoryid",arl_videos.get(i).getSubCategoryid());
			db.insert("videos", null, cv);
		}
		db.close();
	}

	public ArrayList<Videos> get_videos()
	{
		ArrayList<Videos> arl_videos = new ArrayList<Videos>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor=db.query("videos", null, null, null, null, null,null);
		cursor.moveToFirst();
		arl_videos.clear();;
		while(!cursor.isAfterLast())
		{
			Videos v = new Videos();
			// Columns are read by position, which relies on the all-columns query returning them
			// in creation order: subcategory, then subcategoryid.
			v.setSubCategory(cursor.getString(0));
			v.setSubCategoryid(cursor.getString(1));
			arl_videos.add(v);
			cursor.moveToNext();
		}
		cursor.close();
		return arl_videos;
	}
	public void insert_videos_inner(ArrayList<Videos_Inner> arl_vi)
	{
		// Adds rows without clearing the table. A filename already stored fails the primary key
		// and is skipped. update_inner_video is the separate call that empties the table.
		ContentValues cvi = new ContentValues();
		SQLiteDatabase db = this.getWritableDatabase();
		Log.v("DbStore", "arraylist_size"+String.valueOf(arl_vi.size()));
		for(int i=0;i<arl_vi.size();i++)
		{
			cvi.put("filename", arl_vi.get(i).getFileName());
			// SQLite matches column names without regard to case, so "lmSeqno" fills the lmseqno
			// column.
			cvi.put("lmSeqno",arl_vi.get(i).getLMSeqNo());
			cvi.put("subcategoryid", arl_vi.get(i).getSubCategory());
			db.insert("videos_inner", null, cvi);
		}
		db.close();
	}
	public ArrayList<Videos_Inner> get_Videos_inner(String id)
	{
		ArrayList<Videos_Inner> arl_videos = new ArrayList<Videos_Inner>();
		SQLiteDatabase db = this.getReadableDatabase();
		// Loads every row and filters in Java with equalsIgnoreCase, so id matching ignores case,
		// unlike the SQL equality in read_prac_inner. Positions 0, 1 and 2 are filename, lmseqno
		// and subcategoryid.
		Cursor cursor=db.query("videos_inner", null, null, null, null, null,null);
		cursor.moveToFirst();
		Log.v("DbStore", "cursor_size"+String.valueOf(cursor.getCount()));
		arl_videos.clear();;
		while(!cursor.isAfterLast())
		{
			if(cursor.getString(cursor.getColumnIndexOrThrow("subcategoryid")).equalsIgnoreCase(id))
			{
				Videos_Inner vi=new Videos_Inner();
				vi.setFileName(cursor.getString(0));
				vi.setLMSeqNo(cursor.getString(1));
				vi.setSubCategory(cursor.getString(2));
				arl_videos.add(vi);
			}
			Log.v("DbStore","videos_inner"+cursor.getString(2)+":"+id+".");

			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return arl_videos;
	}
	public void update_inner_video()
	{
		SQLiteDatabase db =this.getWritableDatabase();
		db.delete("videos_inner", null, null);
		db.close();
	}

}
