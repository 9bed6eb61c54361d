/*
 * Stores device, alarm and family-log rows in a private SQLite file through
 * Context.openOrCreateDatabase. Each method opens the database, runs one statement or query, and
 * closes the cursor and database in finally, so no handle outlives a call. checkTable creates the
 * three tables if they are absent, so it has to run before any other method touches them. Insert,
 * delete and update methods return true unless execSQL throws, in which case they print the stack
 * trace and return false. Most read methods show an alert dialog on failure and return whatever
 * they had collected.
 */
package com.privarix.smarthome.database;

import static android.content.Context.MODE_PRIVATE;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privarix.smarthome.bean.AlarmBean;
import com.privarix.smarthome.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteUtility {
	
	/**
	 * With MODE_PRIVATE the file lives in the app's private storage and is created on the first
	 * open.
	 */
	private static final String DATABASE = "smarthome.db";
	
	/**
	 * For each of the three tables, this counts the sqlite_master entries of type 'table' with
	 * that name and runs the CREATE only when the count is 0. Calling it again is harmless, but it
	 * never alters a table that already exists, so later edits to these CREATE strings do not
	 * reach an installed database. There is no catch, so an SQL error propagates after finally
	 * closes the handles.
	 */
	public void checkTable(Context context)
	{
		/*** 创建SQL表字段语句*/
		String TABLE_DEVICE_CREATE = "CREATE TABLE t_device(operate_id varchar(50)," +
				"terminalName varchar(20), controlState varchar(20)," +
				"roomId varchar(400),roomName varchar(20), " +
				"operate_ranage varchar(20),operateTime varchar(30),operate_type varchar(30))";
		// t_alarm and t_familyLog have identical columns, which lets one AlarmBean fill either
		// table. None of the tables declares a key or unique constraint, so the same operate_id
		// can be inserted more than once.
		String TABLE_ALARM_CREATE = "CREATE TABLE t_alarm(operate_id varchar(50)," +
				"terminalName varchar(20), controlState varchar(20)," +
				"roomId varchar(400),roomName varchar(20), " +
				"lastTime varchar(30),operate_type varchar(30))";
		
		String TABLE_FAMILYLOG_CREATE = "CREATE TABLE t_familyLog(operate_id varchar(50)," +
				"terminalName varchar(20), controlState varchar(20)," +
				"roomId varchar(400),roomName varchar(20), " +
				"lastTime varchar(30),operate_type varchar(30))";
		
		// The same db and cursor variables serve all three blocks, and each block reopens the
		// database before using them.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
         db=context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
         // count(*) always yields exactly one row, so moveToNext succeeds whenever the query
         // itself runs.
         String sqlCheckExist = "select count(*) as c from Sqlite_master  where type ='table' and name ='t_device'";
         cursor = db.rawQuery(sqlCheckExist,null);
         if(cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if(count <= 0){
                db.execSQL(TABLE_DEVICE_CREATE);
            }
         }
		} finally
		{
            if(cursor != null) cursor.close();
            if(db != null) db.close();
		}
		try {
				db=context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
			  String sqlCheckExist = "select count(*) as c from Sqlite_master  where type ='table' and name ='t_alarm' ";
				cursor = db.rawQuery(sqlCheckExist,null);
			  if(cursor.moveToNext()) {
			    int count = cursor.getInt(0);
			    if(count <= 0){
			        db.execSQL(TABLE_ALARM_CREATE);
			    }
			  }
		} finally
		{
		    if(cursor != null) cursor.close();
		    if(db != null) db.close();
		}
		
		try {
			db=context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		  String sqlCheckExist = "select count(*) as c from Sqlite_master  where type ='table' and name ='t_familyLog' ";
			cursor = db.rawQuery(sqlCheckExist,null);
		  if(cursor.moveToNext()) {
		    int count = cursor.getInt(0);
		    if(count <= 0){
		        db.execSQL(TABLE_FAMILYLOG_CREATE);
		    }
		  }
		} finally
		{
		    if(cursor != null) cursor.close();
		    if(db != null) db.close();
		}
	}
		
	/**
	 * Returns the device whose operate_id equals the argument, or null when no row matches.
	 * String.valueOf turns a null id into the text "null", so it then matches only a row stored
	 * with that text. Exceptions are not caught here and reach the caller.
	 */
	public DeviceBean getDeviceBean(Context context,String operate_id) {
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		 DeviceBean deviceBean=null;
		 try 
		 {

		 	    db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		 	       
		 	            String sql = "select operate_id,terminalName,roomName,roomId,controlState,operate_ranage,operate_type,operateTime from t_device where operate_id = ?";
		 	            cursor = db.rawQuery(sql, new String[] { String.valueOf(operate_id) });
		 	            // Only the first returned row is read, even when several rows share this
		 	            // operate_id.
		 	            if (cursor.moveToNext())
		 	            {
		 	                	// The getString indexes follow the SELECT list, not the CREATE
		 	                	// order: 0 operate_id, 1 terminalName, 2 roomName, 3 roomId, 4
		 	                	// controlState, 5 operate_ranage, 6 operate_type, 7 operateTime.
		 	                	deviceBean = new DeviceBean();
		 	                	deviceBean.setOperate_id(cursor.getString(0));
		 	                	deviceBean.setTerminalName(cursor.getString(1));
		 	                	deviceBean.setRoomName(cursor.getString(2));
		 	                	deviceBean.setRoomId(cursor.getString(3));
		 	                	deviceBean.setControlState(cursor.getString(4));
		 	                	deviceBean.setOperate_ranage(cursor.getString(5));
		 	                	deviceBean.setOperate_type(cursor.getString(6));
		 	                	deviceBean.setOperateTime(cursor.getString(7));
		 	            }
		 } 
		 finally {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
		 
		 return deviceBean;
		}
	
   /**
    * Deletes every row with this operate_id. It returns true even when nothing matched, because
    * execSQL does not report a row count.
    */
   public boolean delDeviceBean(Context context,String id) {
    SQLiteDatabase db = null;
    boolean rtn = false;
    try {
     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
     String sql = "delete from t_device where operate_id = ?";
     db.execSQL(sql, new Object[] { String.valueOf(id) });
     rtn = true;
    } catch (Exception e) {
     e.printStackTrace();
    } finally {
     if (db != null)
      db.close();
    }
    return rtn;
   }
   
   /**
    * Removes every device of the given operate_type, giving the same true result whether zero or
    * many rows were deleted.
    */
   public boolean delDeviceByType(Context context,String type) {
	    SQLiteDatabase db = null;
	    boolean rtn = false;
	    try {
	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
	     String sql = "delete from t_device where operate_type=?";
	     db.execSQL(sql, new Object[] { String.valueOf(type) });
	     rtn = true;
	    } catch (Exception e) {
	     e.printStackTrace();
	    } finally {
	     if (db != null)
	      db.close();
	    }
	    return rtn;
	   }
   
   /**
    * Empties t_alarm and keeps the table itself.
    */
   public boolean delAllAlarm(Context context) {
	    SQLiteDatabase db = null;
	    boolean rtn = false;
	    try {
	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
	     String sql = "delete from t_alarm";
	     db.execSQL(sql);
	     rtn = true;
	    } catch (Exception e) {
	     e.printStackTrace();
	    } finally {
	     if (db != null)
	      db.close();
	    }
	    return rtn;
	   }
   /**
    * Parameters bind in the order of the column list, where roomName comes before roomId and
    * lastTime comes last. Each value passes through String.valueOf, so a null bean field becomes
    * the string "null".
    */
   public boolean insertAlarm(Context context, AlarmBean alarmBean) {

    SQLiteDatabase db = null;
    boolean rtn = false;
    try {
     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
     String insertSql = "insert into t_alarm(operate_id,terminalName,roomName,roomId,controlState,operate_type,lastTime) values(?,?,?,?,?,?,?);";
     db.execSQL(insertSql, new Object[] {
        String.valueOf(alarmBean.getOperate_id()),
        String.valueOf(alarmBean.getTerminalName()), String.valueOf(alarmBean.getRoomName()),
        String.valueOf(alarmBean.getRoomId()),
        String.valueOf(alarmBean.getControlState()),
        String.valueOf(alarmBean.getOperate_type()),
        String.valueOf(alarmBean.getLastTime()) });
     rtn =  true;
    } catch (Exception e) {
     e.printStackTrace();
    } finally {
     if (db!= null) db.close();
    }
    return rtn;
   }
   
   /**
    * Empties t_familyLog and keeps the table itself.
    */
   public boolean delAllFamilyLog(Context context) {
	    SQLiteDatabase db = null;
	    boolean rtn = false;
	    try {
	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
	     String sql = "delete from t_familyLog";
	     db.execSQL(sql);
	     rtn = true;
	    } catch (Exception e) {
	     e.printStackTrace();
	    } finally {
	     if (db != null)
	      db.close();
	    }
	    return rtn;
	   }
   
   /**
    * Same shape as insertAlarm, but writes into t_familyLog.
    */
   public boolean insertFamilyLog(Context context, AlarmBean alarmBean) {

	    SQLiteDatabase db = null;
	    boolean rtn = false;
	    try {
	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
	     String insertSql = "insert into t_familyLog(operate_id,terminalName,roomName,roomId,controlState,operate_type,lastTime) values(?,?,?,?,?,?,?);";
	     db.execSQL(insertSql, new Object[] {
	        String.valueOf(alarmBean.getOperate_id()),
	        String.valueOf(alarmBean.getTerminalName()), String.valueOf(alarmBean.getRoomName()),
	        String.valueOf(alarmBean.getRoomId()),
	        String.valueOf(alarmBean.getControlState()),
	        String.valueOf(alarmBean.getOperate_type()),
	        String.valueOf(alarmBean.getLastTime()) });
	     rtn =  true;
	    } catch (Exception e) {
	     e.printStackTrace();
	    } finally {
	     if (db != null) db.close();
	    }
	    return rtn;
	   }
   

   /**
    * The eight bound values follow the column list, from operate_id through operateTime. A null
    * deviceBean makes the first getter throw, which is caught and yields false.
    */
   public boolean insertDevice(Context context, DeviceBean deviceBean) {

    SQLiteDatabase db = null;
    boolean rtn = false;
    try {
     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
     String insertSql = "insert into t_device(operate_id,terminalName,roomName,roomId,controlState,operate_ranage,operate_type,operateTime) values(?,?,?,?,?,?,?,?);";
     db.execSQL(insertSql, new Object[] {
        String.valueOf(deviceBean.getOperate_id()),
        String.valueOf(deviceBean.getTerminalName()), String.valueOf(deviceBean.getRoomName()),
        String.valueOf(deviceBean.getRoomId()),
        String.valueOf(deviceBean.getControlState()),
        String.valueOf(deviceBean.getOperate_ranage()),
        String.valueOf(deviceBean.getOperate_type()),
        String.valueOf(deviceBean.getOperateTime()) });
     rtn =  true;
    } catch (Exception e) {
     e.printStackTrace();
    } finally {
     if (db != null) db.close();
    }
    return rtn;
   }
   

   /**
    * Sets controlState on every t_device row of the given operate_type at once. Note that the SET
    * value is bound before the WHERE value.
    */
   public boolean updateDeviceStateByType(Context context,String operate_type,String controlState) {
 	    SQLiteDatabase db = null;
 	    boolean rtn = false;
 	    try {
 	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
 	     String sql = "update t_device set controlState = ? where operate_type = ?";
 	     db.execSQL(sql, new Object[] { String.valueOf(controlState), String.valueOf(operate_type) });
 	     rtn = true;
 	    } catch (Exception e) {
 	     e.printStackTrace();
 	    } finally {
 	     if (db != null)
 	      db.close();
 	    }
 	    return rtn;
    }
   
   /**
    * Changes controlState only on rows whose operate_id matches. Duplicates of that id are all
    * updated.
    */
   public boolean updateDeviceState(Context context,String operate_id,String controlState) {
	    SQLiteDatabase db = null;
	    boolean rtn = false;
	    try {
	     db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
	     String sql = "update t_device set controlState = ? where operate_id = ?";
	     db.execSQL(sql, new Object[] { String.valueOf(controlState), String.valueOf(operate_id) });
	     rtn = true;
	    } catch (Exception e) {
	     e.printStackTrace();
	    } finally {
	     if (db != null)
	      db.close();
	    }
	    return rtn;
   }
	
	/**
	 * Runs caller-supplied SQL with no bind arguments and returns the integer in column 0 of the
	 * first row, as from a select count(*). Any failure shows the alert dialog and returns 0. This
	 * is the only static method, so it can be called without an instance.
	 */
	public static int getCount(Context context, String sql) {
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		 int totalCount = 0;
		 try {
		  db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		  cursor = db.rawQuery(sql, null);
		  // The moveToFirst result is ignored. On an empty result getInt throws, so the catch
		  // branch shows the dialog and 0 is returned.
		  cursor.moveToFirst();
		  totalCount = cursor.getInt(0);
		 } catch (Exception e) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle("数据库连接错误：").setMessage("数据访问异常。").show();
		 } finally {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
		 return totalCount;
	}
	
	/**
	 * Turns each row of a raw query into a HashMap keyed by the names in fields. For example,
	 * fields {"terminalName","roomName"} gives maps with exactly those two keys per row. The
	 * return type is the raw ArrayList, so callers see unchecked elements.
	 */
	public ArrayList query(Context context, String sql, String[] fields) {
		 SQLiteDatabase db = null;
		 ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		 Cursor cursor = null;
		 try {
		  db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		  cursor = db.rawQuery(sql, null);
		  if (cursor != null) {
		   while (cursor.moveToNext()) {
		    HashMap<String, String> map = new HashMap<String, String>();
		    for (int i = 0; i < fields.length; i++) {
		     // getColumnIndex gives -1 for a name that is absent from the result, and
		     // getString(-1) then throws. The catch shows the dialog, and the list holds only the
		     // rows finished before that point.
		     map.put(fields[i], cursor.getString(cursor.getColumnIndex(fields[i])));
		    }
		    dataList.add(map);
		   }
		  }
		 } catch (Exception e) {
		  e.printStackTrace();
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle("数据库连接错误：").setMessage("数据访问异常。").show();
		 } finally {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
		 return dataList;
		}
	
	/**
	 * Returns every device of one operate_type, in the order SQLite yields them, or an empty list
	 * if none match or the query fails.
	 */
	public ArrayList<DeviceBean> queryDevicesByType(Context context,String type) {
		 SQLiteDatabase db = null;
		 ArrayList<DeviceBean> dataList = new ArrayList<DeviceBean>();
		 Cursor cursor = null;
		 try 
		 {

		 	    db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		 	            String sql = "select operate_id,terminalName,roomName,roomId,controlState,operate_ranage,operate_type,operateTime from t_device where operate_type=?";
		 	            cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
		 	            if (cursor != null) {
		 	                while (cursor.moveToNext())
		 	                {
		 	                	DeviceBean device = new DeviceBean();
		 	                	device.setOperate_id(cursor.getString(0));
		 	                	device.setTerminalName(cursor.getString(1));
		 	                	device.setRoomName(cursor.getString(2));
		 	                	device.setRoomId(cursor.getString(3));
		 	                	device.setControlState(cursor.getString(4));
		 	                	device.setOperate_ranage(cursor.getString(5));
		 	                	device.setOperate_type(cursor.getString(6));
		 	                	device.setOperateTime(cursor.getString(7));
		 	                	dataList.add(device);
		 	                }
		 	            }
		 } 
		 catch (Exception e) 
		 {
			   e.printStackTrace();
			   AlertDialog.Builder builder = new AlertDialog.Builder(context);
			   builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("数据库连接错误：").setMessage("数据访问异常。").show();
		 } 
		 finally {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
		 
		 return dataList;
		}

	/**
	 * Filters by operate_type and, when roomName is non-null, also by room. A null roomName means
	 * every room. Both values are bound as arguments rather than concatenated into the SQL.
	 */
	public ArrayList<DeviceBean> queryDevicesByTypeandPosition(Context context,String type,String roomName) {
		 SQLiteDatabase db = null;
		 ArrayList<DeviceBean> dataList = new ArrayList<DeviceBean>();
		 Cursor cursor = null;
		 try 
		 {

		 	    db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		 	            String sql = "select operate_id,terminalName,roomName,roomId,controlState,operate_ranage,operate_type,operateTime from t_device where operate_type=?";
		 	            String[] args = new String[] { String.valueOf(type) };
		 	            if(roomName!=null)
		 	            {
		 	            	// SQLite matches column names case-insensitively, so roomname refers
		 	            	// to the roomName column.
		 	            	sql+=" and roomname = ?";
		 	            	// The argument array is rebuilt so that its two entries line up with
		 	            	// the two placeholders in this order.
		 	            	args = new String[] { String.valueOf(type), roomName };
		 	            }
		 	            cursor = db.rawQuery(sql, args);
		 	            if (cursor != null) {
		 	                while (cursor.moveToNext())
		 	                {
		 	                	DeviceBean device = new DeviceBean();
		 	                	device.setOperate_id(cursor.getString(0));
		 	                	device.setTerminalName(cursor.getString(1));
		 	                	device.setRoomName(cursor.getString(2));
		 	                	device.setRoomId(cursor.getString(3));
		 	                	device.setControlState(cursor.getString(4));
		 	                	device.setOperate_ranage(cursor.getString(5));
		 	                	device.setOperate_type(cursor.getString(6));
		 	                	device.setOperateTime(cursor.getString(7));
		 	                	dataList.add(device);
		 	                }
		 	            }
		 } 
		 catch (Exception e) 
		 {
			   e.printStackTrace();
			   AlertDialog.Builder builder = new AlertDialog.Builder(context);
			   builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("数据库连接错误：").setMessage("数据访问异常。").show();
		 } 
		 finally {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
		 
		 return dataList;
		}

	/**
	 * Adds the query's columns, keyed by the names in fields, into the existing map at
	 * datalist[position] instead of building new maps. Keys already in that map are overwritten,
	 * and other keys are kept.
	 */
	public void queryadd(Context context, String sql, String[] fields, List<HashMap<String, String>> datalist,int position) {
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		 try {
		  db = context.openOrCreateDatabase(DATABASE, MODE_PRIVATE, null);
		  cursor = db.rawQuery(sql, null);
		  if (cursor != null) {
		   while (cursor.moveToNext()) {
		    // Every row writes into the same map, so only the last row's values survive. For
		    // example, if three rows come back, the map ends with the third row's values; if none
		    // come back, the map is unchanged. A position outside datalist throws, and the catch
		    // shows the dialog.
		    HashMap<String, String> map =datalist.get(position);
		    for (int i = 0; i < fields.length; i++) {
		     map.put(fields[i], cursor.getString(cursor.getColumnIndex(fields[i])));
		    }
		   }
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		  AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setIcon(android.R.drawable.ic_dialog_alert)
		    .setTitle("数据库连接错误：").setMessage("数据访问异常。").show();
		 } 
		 finally 
		 {
		  if (cursor != null)
		   cursor.close();
		  if (db != null)
		   db.close();
		 }
	}

}
