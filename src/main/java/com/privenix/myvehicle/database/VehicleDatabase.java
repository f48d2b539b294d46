package com.privenix.myvehicle.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VehicleDatabase
{
	private static final String vehicle_Tbl_Col_ID = "_id";  
	
	private static final String[] vehicle_Cols = new String[] {
		"brand", "model", "year", "regno", "sodom", "ftype", "fcap", "efficeny"
	};
	
	private static final String[] fuelRecord_Cols = new String[] {
		"_id", "fdate", "fodometer", "frate", "fquantity", "ftotal",
		"averagemileage", "currentmileage", "fillupmileage"
	};

	private static final String[] sparesTbl_Cols = new String[] {
        "_id", "pname", "vtype", "changeodom", "changemonths"
    };

	private static final String[] serviceRecord_Cols = new String[] {
		"_id", "sdate", "stype", "sodom", "stotal", "sndate", "snodom", "partsreplaced"
	};
	
	private static final String[] partsRecord_Cols = new String[] {
		"_id", "sdate", "pname", "sodom", "pwarr"
	};
	
	private static final String[] insuranceRecord_Cols = new String[] {
		"_id", "idate", "iprem", "claim", "policyno", "indate"
	};
	
	private static final String[] metricsRecord_Cols = new String[] {
		"_id", "metricsmonth", "fuelcost", "fuelconsumption"
	};
	
	private static final String[] reminderRecord_Cols = new String[] {
	    "_id", "work_item", "action_date", "action_odo", "done"
	};
	
	private static final String[] billRecord_Cols = new String[] {
	    "_id", "filename", "file_ext"
	};

	// Table names
	private static final String vehicleTbl = "vehicle";
	private static final String sparesTbl = "spares";
	private static final String fuelTbl = "fuel";
	private static final String serviceTbl = "service";
	private static final String partsTbl = "parts";
	private static final String insuranceTbl = "insurance";
	private static final String fuelMetricsTbl = "fuelmetrics";
	private static final String reminderTbl = "reminders";
	private static final String billTbl = "bills";
	
	// Reserved column names
	private static final String colVehicleRef = "vid";

	public static class VehicleDbHelper extends SQLiteOpenHelper
	{
		private static final String dbName = "vehicle.db";		
		/**
		 * onCreate builds this version directly. Raising the version needs a matching case in
		 * onUpgrade, and onCreate must produce the same tables as that upgrade path.
		 */
		private static final int dbVersion = 10;
		
		private static VehicleDbHelper s_instance = null;
		/**
		 * Kept for rebuildFuelMetrics, which reads the system date format during upgrade.
		 */
		private Context m_context;
		
		private VehicleDbHelper(Context context)
		{
			super(context, dbName, null, dbVersion);
	
			m_context = context;
		}		

		/**
		 * Only the first non-null context creates the helper, and that context is kept for the
		 * helper's lifetime. Later context arguments are ignored. A null context returns null only
		 * while no instance exists yet.
		 */
		public static VehicleDbHelper getInstance(Context context)
		{
			if(s_instance == null)
			{
				synchronized (VehicleDbHelper.class)
				{
					if(s_instance == null)
					{
						if(context == null) return null;
						s_instance = new VehicleDbHelper(context);
					}
				}				
			}
			
			return s_instance;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// A fresh install gets the full current schema here; onUpgrade is not run for it.
			StringBuilder sb = new StringBuilder("CREATE TABLE ")
				.append(vehicleTbl)
				.append(" (_id INTEGER PRIMARY KEY,")
				.append("brand TEXT,")
				.append("vtype TEXT,")
				.append("model INTEGER,")
				.append("year INTEGER,")
				.append("regno TEXT,")
				.append("sodom INTEGER,")
				.append("ftype TEXT,")
				.append("fcap INTEGER,")
				.append("efficeny FLOAT);");
				
			db.execSQL(sb.toString());
			
			sb = new StringBuilder("CREATE TABLE ")
			.append(fuelTbl)
			.append(" (_id INTEGER PRIMARY KEY,")
			.append("fdate INTEGER,")
			.append("fodometer INTEGER,")
			.append("fquantity FLOAT,")
			.append("frate FLOAT,")
			.append("ftotal FLOAT,")
			.append("fillupmileage FLOAT,")
			.append("currentmileage FLOAT,")
			.append("averagemileage FLOAT,")
			.append("vid INTEGER REFERENCES ")
			.append(vehicleTbl)
			.append("(_id) on UPDATE CASCADE);");
		
			db.execSQL(sb.toString());

			sb = new StringBuilder("CREATE TABLE ")
			.append(serviceTbl)
			.append(" (_id INTEGER PRIMARY KEY,")
			.append("sdate INTEGER,")
			.append("stype TEXT,")
			.append("sodom INTEGER,")
			.append("stotal FLOAT,")
			.append("sndate INTEGER,")
			.append("snodom INTEGER,")
			.append("partsreplaced TEXT,")
			.append("vid INTEGER REFERENCES ")
			.append(vehicleTbl)
			.append("(_id) on UPDATE CASCADE);");
		
			db.execSQL(sb.toString());

			sb = new StringBuilder("CREATE TABLE ")
			.append(partsTbl)
			.append(" (_id INTEGER PRIMARY KEY,")
			.append("sdate INTEGER,")
			.append("pname TEXT,")
			.append("pwarr TEXT,")
			.append("sodom INTEGER,")
			.append("vid INTEGER REFERENCES ")
			.append(vehicleTbl)
			.append("(_id) on UPDATE CASCADE);");
		
			db.execSQL(sb.toString());
			
			sb = new StringBuilder("CREATE TABLE ")
				.append(insuranceTbl)
				.append(" (_id INTEGER PRIMARY KEY,")
				.append("idate INTEGER,")
				.append("iprem FLOAT,")
				.append("indate INTEGER,")
				.append("policyno TEXT,")
				.append("claim INTEGER,")
				.append("vid INTEGER REFERENCES ")
				.append(vehicleTbl)
				.append("(_id) on UPDATE CASCADE);");
			
			db.execSQL(sb.toString());			

			sb = new StringBuilder("CREATE TABLE ")
				.append(fuelMetricsTbl)
				.append(" (_id INTEGER PRIMARY KEY,")
				.append("metricsmonth INTEGER,") // month for which metrics is applicable
				.append("fuelcost FLOAT,")
				.append("fuelconsumption FLOAT,")
				.append("vid INTEGER REFERENCES ")
				.append(vehicleTbl)
				.append("(_id) on UPDATE CASCADE);");
			
			db.execSQL(sb.toString());			

			sb = new StringBuilder("CREATE TABLE ")
				.append(reminderTbl)
				.append(" (_id INTEGER PRIMARY KEY,")
				.append("action_date INTEGER,")
				.append("action_odo INTEGER,")
				.append("done INTEGER,")
				.append("work_item TEXT,")
				.append("vid INTEGER REFERENCES ")
				.append(vehicleTbl)
				.append("(_id) on UPDATE CASCADE);");

			db.execSQL(sb.toString());

            sb = new StringBuilder("CREATE TABLE ")
                .append(billTbl)
                .append(" (_id INTEGER PRIMARY KEY,")
                .append("filename TEXT,")
                .append("file_ext TEXT,")
                .append("content BLOB,")
                .append("sid INTEGER REFERENCES ")
                .append(serviceTbl)
                .append("(_id) on UPDATE CASCADE);");

            db.execSQL(sb.toString());

            sb = new StringBuilder("CREATE TABLE ")
                .append(sparesTbl)
                .append(" (_id INTEGER PRIMARY KEY,")
                .append("pname TEXT,")
                .append("vtype TEXT,")
                .append("changemonths INTERGER,")
                .append("changeodom INTEGER);");

            db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
            // Each case omits break on purpose, so an old install runs every later step in order
            // up to version 10. Version 10 or higher reaches default and changes nothing. A new
            // schema step needs a new case placed before default, with break moved to it.
            switch(oldVersion)
            {
                case 1 :
                    // to v2 - introduce parts table.
                    db.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY," +
                                "sdate INTEGER," +
                                "pname TEXT," +
                                "pwarr TEXT," +
                                "sodom INTEGER," +
                                "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                case 2 :
                    // to v3 - introduce separate fuel, service, parts tables.
                    db.execSQL("DROP TABLE fuel;");
                    db.execSQL("DROP TABLE service;");
                    db.execSQL("DROP TABLE parts;");

                    db.execSQL("CREATE TABLE fuel (_id INTEGER PRIMARY KEY," +
                        "fdate INTEGER," +
                        "fodometer INTEGER," +
                        "fquantity FLOAT," +
                        "frate FLOAT," +
                        "ftotal FLOAT," +
                        "fillupmileage FLOAT," +
                        "currentmileage FLOAT," +
                        "averagemileage FLOAT," +
                        "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                    db.execSQL("CREATE TABLE service (_id INTEGER PRIMARY KEY," +
                        "sdate INTEGER," +
                        "stype TEXT," +
                        "sodom INTEGER," +
                        "stotal FLOAT," +
                        "sndate INTEGER," +
                        "snodom INTEGER," +
                        "partsreplaced TEXT," +
                        "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                    db.execSQL("CREATE TABLE parts (_id INTEGER PRIMARY KEY," +
                        "sdate INTEGER," +
                        "pname TEXT," +
                        "pwarr TEXT," +
                        "sodom INTEGER," +
                        "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                case 3 :
                    // to v4 - update the database to the latest tables.
                    db.execSQL("DROP TABLE insurance;");

                    db.execSQL("CREATE TABLE insurance (_id INTEGER PRIMARY KEY," +
                        "idate INTEGER," +
                        "iprem FLOAT," +
                        "indate INTEGER," +
                        "policyno TEXT," +
                        "claim INTEGER," +
                        "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                // to v5
                case 4 :
                    // A fuel table made by the v3 step above already has these columns.
                    if (oldVersion > 2) {
                        db.execSQL("ALTER TABLE fuel ADD COLUMN fillupmileage");
                        db.execSQL("ALTER TABLE fuel ADD COLUMN averagemileage");
                        db.execSQL("ALTER TABLE fuel ADD COLUMN currentmileage");
                    }

                    recalculateFuelMileage(db);

                // to v6
                case 5 :
                    db.execSQL("CREATE TABLE fuelmetrics (_id INTEGER PRIMARY KEY," +
                            "metricsmonth INTEGER," +
                            "fuelcost FLOAT," +
                            "fuelconsumption FLOAT," +
                            "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                    rebuildFuelMetrics(db);

                // to v7
                case 6 :
                    // A service table made by the v3 step above already has this column.
                    if (oldVersion > 2) {
                        db.execSQL("ALTER TABLE service ADD COLUMN partsreplaced");
                    }

                    rebuildServiceParts(db);

                // to v8
                case 7 :
                    db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY," +
                              "action_date INTEGER," +
                              "action_odo INTEGER," +
                              "done INTEGER," +
                              "work_item TEXT," +
                              "vid INTEGER REFERENCES vehicle(_id) on UPDATE CASCADE);");

                // to v9
                case 8 :
                    // A reminders table made by the v8 step above already has this column.
                    if (oldVersion > 7) {
                        db.execSQL("ALTER TABLE reminders ADD COLUMN done");
                    }

                // to v10
                case 9:
                    // The column must exist before setDefaultVehicleType writes to it.
                    db.execSQL("ALTER TABLE vehicle ADD COLUMN vtype");
                    setDefaultVehicleType(db);

                    // bills references service through sid, not vehicle through vid.
                    db.execSQL("CREATE TABLE bills (_id INTEGER PRIMARY KEY," +
                        "filename TEXT," +
                        "file_ext TEXT," +
                        "content BLOB," +
                        "sid INTEGER REFERENCES service(_id) on UPDATE CASCADE);");

                    db.execSQL("CREATE TABLE spares (_id INTEGER PRIMARY KEY," +
                        "pname TEXT," +
                        "vtype TEXT," +
                        "changemonths INTERGER," +
                        "changeodom INTEGER);");
                    break;

                default: break;
            }
        }

        /* Sets the default vehicle type for all the vehicles in the db. */
        private void setDefaultVehicleType(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("vtype", "other");
            // A null where clause updates every vehicle row.
            db.update(vehicleTbl, values, null, null);
        }

		/**
		 *  Gets a cursor to the list of vehicles inserted so far.
		 *
		 *  @return : The set of resulting rows.
		 */
		public Cursor getAllVehicles()
		{
			return getReadableDatabase().rawQuery("SELECT * FROM " + vehicleTbl, null);
		}

		/**
		 *  Gets a cursor to the list of fuel entries.
		 *
		 *  @return : The set of resulting rows.
		 */
		public Cursor getAllFuel()
		{
			// Sorted by odometer, so earlier rows are earlier fill-ups.
			return getReadableDatabase().rawQuery("SELECT * FROM " + fuelTbl + " ORDER BY fodometer", null);
		}

		/**
		 *  Gets a cursor to the list of vehicle service records.
		 *
		 *  @return : The set of resulting rows.
		 */
		public Cursor getAllServices()
		{
			return getReadableDatabase().rawQuery("SELECT * FROM " + serviceTbl, null);
		}

		/**
		 *  Gets a cursor to the list of parts replaced for the various services.
		 *
		 *  @return : The set of resulting rows.
		 */
		public Cursor getAllParts()
		{
			return getReadableDatabase().rawQuery("SELECT * FROM " + partsTbl, null);
		}

		/**
		 *  Gets a cursor to the list of insurance records.
		 *
		 *  @return : The set of resulting rows.
		 */
		public Cursor getAllInsurance()
		{
			return getReadableDatabase().rawQuery("SELECT * FROM " + insuranceTbl, null);
		}

		/**
		 *  Gets a cursor to the details of the given vehicle.
		 *
		 *	@param vid : Vehicle record id. (primary key)
		 *	@return    : The set of resulting rows.
		 */
		public Cursor getVehicleById(int vid)
		{
			return getReadableDatabase().query(vehicleTbl, vehicle_Cols, new String(vehicle_Tbl_Col_ID + "=?"), 
					new String[] { String.valueOf(vid)}, null, null, null);
		}

		/**
		 *  Gets a cursor to the details of the given bill.
		 *
		 *  @param refColName : column holding the reference id.
		 *  @param id         : reference id in the parent table.
		 *  @return	   		  : The set of resulting rows.
		 */
		public Cursor getBillsByColumn(String refColName, long id)
		{
		    // refColName is placed into the SQL as text, so it must be a column of bills such as
		    // sid or _id. The blob content column is left out; its bytes are read through
		    // readBillChunk.
		    final String selectWhere = refColName + "=?";
	        final String[] binArgs = {Long.toString(id)};

		    return getReadableDatabase().query(billTbl,
	            billRecord_Cols,
	            selectWhere,
	            binArgs,
	            null,
	            null,
	            null);
		}

	    /**
	     * SQLite substr counts from 1. For a 10000-byte bill read in chunks of 4096, the offsets
	     * are 1, 4097 and 8193, and the last call returns the 1808 remaining bytes.
	     */
	    public Cursor readBillChunk(Long id, Long offset, Long length) {
	        final String query = "SELECT substr(content, " +
	            offset + ", " +
	            length + ") " +
	            "FROM " + billTbl + " WHERE _id = " + id;

	        return getReadableDatabase().rawQuery(query, null);
	    }

	    /**
	     * Returns one row holding the byte length of content, or NULL if content is NULL.
	     */
	    public Cursor getBillSize(Long id) {
	        final String query = "SELECT length(content) " +
	            "FROM " + billTbl + " WHERE _id = " + id;

	        return getReadableDatabase().rawQuery(query, null);
	    }

		/**
		 *  Gets a cursor to the list of fuel entry record for the given vehicle.
		 *
		 *	@param vid : Vehicle record id. (primary key)
		 *	@return   : The set of resulting rows.
		 */
	 	public Cursor getFuelForVehicleOrdered(long vid, String sortBy)
		{
			return queryFuel(vid, 
	                new String(colVehicleRef + "=?"),
					new String[] { String.valueOf(vid) },
					sortBy);
		}

	 	/**
		 *  Queries the fuel records matching the given selection, sorted by
		 *  the given column in descending order.
		 *
		 *	@return   : The set of resulting rows.
		 */
		 public Cursor queryFuel(long vid,
	         String selectWhere,
	         String[] binArgs,
	         String sortBy)
	    {
	        return getReadableDatabase().query(fuelTbl,
	            fuelRecord_Cols,
	            selectWhere,
	            binArgs,
	            null,
	            null,
	            sortBy + " DESC");
	    }

		/**
		 *  Gets a cursor to the list of metrics entry record for the given vehicle.
		 *
		 *	@param vid : Vehicle record id. (primary key)
		 *	@return   : The set of resulting rows.
		 */
		public Cursor getFuelMetricsByVehicle(int vid)
		{
			Cursor result = getReadableDatabase().query(fuelMetricsTbl, metricsRecord_Cols, new String(colVehicleRef+ "=?"),
					new String[] { String.valueOf(vid) }, null, null, "metricsmonth");
			return result;
		}

		/**
		 *  Gets a cursor to the metrics entry record of the given vehicle for
		 *  the given month.
		 *
		 *	@param vid : Vehicle record id. (primary key)
		 *	@return   : The set of resulting rows.
		 */
		public Cursor getFuelMetricsForMonth(int vid, long month)
		{
			Cursor result = getReadableDatabase().query(fuelMetricsTbl, metricsRecord_Cols, 
						new String(colVehicleRef+ "=? and metricsmonth=?"),
						new String[] { String.valueOf(vid), Long.toString(month) }, null, null, "metricsmonth");
			return result;
		}

		/* 
		 * Gets the cursor to list of insurance records for the selected vehicle.
		 */
		public Cursor getInsuranceByVehicle(int vid)
		{
			// Newest policy first.
			Cursor result = getReadableDatabase().query(insuranceTbl, insuranceRecord_Cols, 
					new String(colVehicleRef+ "=?"), new String[] { String.valueOf(vid) }, 
					null, null, "idate DESC");
			return result;
		}

		/**
		 * gets the total fuel quantity for selected vehicle.
		 */	
		public Cursor getTotalFuelQuantity(int vid)
		{
			// SUM over zero matching rows yields a single row holding NULL.
			Cursor result = getReadableDatabase().query(fuelTbl, 
						new String[] { "sum(fquantity)"}, 
						new String (colVehicleRef + "=?"), 
						new String[]{ String.valueOf(vid)}, 
						null, null, null);
			
			return result;		
		}
		
		/**
		 * gets the total fuel cost for selected vehicle.
		 */	
		public Cursor getTotalFuelCost(int vid)
		{
			Cursor result = getReadableDatabase().query(fuelTbl, new String[] { "sum (ftotal)"}, 
									   colVehicleRef + "=?", new String[]{ String.valueOf(vid)},
									   null, null, null);
			return result;
		}
		
		/**
		 * gets the total service cost for selected vehicle.
		 */	
		public Cursor getTotalServiceCost(int vid)
		{
			Cursor result = getReadableDatabase().query(serviceTbl, new String[] { "sum (stotal)"}, 
									   colVehicleRef + "=?", new String[]{ String.valueOf(vid)},
									   null, null, null);
			return result;
		}
		
		/**
		 * gets the total insurance premiums for selected vehicle.
		 */	
		public Cursor getTotalInsurancePremium(int vid)
		{
			Cursor result = getReadableDatabase().query(insuranceTbl, new String[] { "sum (iprem)"}, 
									   colVehicleRef + "=?", new String[]{ String.valueOf(vid)},
									   null, null, null);
			return result;
		}

		/**
		 * Gets the service records for the given vehicle. This can be further
		 * filtered by the service type as well.
		 *
		 * @param vid	Vehicle id
		 * @param rid	Record id of the selected service, -1 for all records
		 * @param stype	Service type. Can be left empty to escape the filter.
		 * @param orderBy     sort the service records by given column.
		 * @return The set of resulting rows from service table.
		 *
		 */
		public Cursor getServices(int vid, long rid, String stype, String orderBy)
		{
			Cursor result = null;
			String selectWhere = colVehicleRef + "=?";
			List<String> binArgs = new ArrayList<String>(3);

			// stype must not be null; an empty string skips the type filter. Arguments are added
			// in the same order as the placeholders: vid, then stype, then rid.
			if(!stype.isEmpty())
			{
				selectWhere += " and stype=?";
				binArgs.add(String.valueOf(vid));
				binArgs.add(stype);
			} else {
			    binArgs.add(String.valueOf(vid));
			}

			if(rid != -1)
			{
				selectWhere += " and _id=?";
				binArgs.add(String.valueOf(rid));
			}

			result = getReadableDatabase().query(serviceTbl, serviceRecord_Cols, selectWhere,
					binArgs.toArray(new String[0]), null, null, orderBy + " DESC");
			return result;
		}

		/**
		 *  Gets the list of reminders for the selected vehicle.
		 *
		 *  @param  vid : Id of the selected vehicle.
		 *  @return : The set of resulting rows from reminder table
		 */	
		public Cursor getRemindersByVehicle(int vid)
		{
			// Soonest action date first.
			return getReadableDatabase().query(reminderTbl, reminderRecord_Cols,
					new String(colVehicleRef+ "=?"), new String[] { String.valueOf(vid) },
					null, null, "action_date");
		}
		
		/**
		 *  Gets the reminder entry for the selected reminder id.
		 *
		 *  @param  rid : Id of the selected reminder.
		 *  @return : The set of resulting row from reminder table.
		 */	
		public Cursor getReminderById(int rid)
		{
			return getReadableDatabase().query(reminderTbl, reminderRecord_Cols,
					new String(vehicle_Tbl_Col_ID+ "=?"), new String[] {String.valueOf(rid)},
					null, null, null);
		}
		
	    /**
	     * Inserts a new vehicle entry. The given values contains the data for
	     * the table rows.
	     */
		public void insertVehicle(ContentValues values)
		{
			// If values is empty, the named column is written as NULL so a row is still created.
			// insert returns -1 on failure, and any value of 0 or less is treated as failure.
			if(getWritableDatabase().insert(vehicleTbl, "brand", values) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Writes through the given handle, not getWritableDatabase, so the insert joins whatever
		 * transaction the caller holds on it. Returns -1 on failure and does not throw.
		 */
		public long insertSpare(ContentValues values, SQLiteDatabase db) {
	        return db.insert(sparesTbl, "pname", values);
	    }

		public void updateSpare(Long id, ContentValues values) {
	        getWritableDatabase().update(sparesTbl, values,
	            new String("_id=?"),
	            new String[] {id.toString()});
	    }

		public Cursor getAllSpares() {
	        return querySpares(null, null);
	    }

		public Cursor querySpares(String query, String[] binArgs) {
	        return getReadableDatabase().query(sparesTbl,
	            sparesTbl_Cols,
	            query,
	            binArgs,
	            null,
	            null,
	            null);
	    }

	    public boolean deleteAllSpares() {
	        return deleteSpares(null, null);
	    }

	    public boolean deleteSpares(String query, String[] binArgs) {
	        // A null query deletes every row. Returns true only if at least one row was removed.
	        return getWritableDatabase().delete(sparesTbl, query, binArgs) > 0;
	    }

		/**
		 * Inserts a new fuel entry. The given values contains the data for
		 * the table rows.
		 */
		public void insertFuel(ContentValues values)
		{
			if(getWritableDatabase().insert(fuelTbl, "fdate", values) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Inserts a new reminder.
		 */
		public void insertReminder(ContentValues values)
		{
			if(getWritableDatabase().insert(reminderTbl, "action_date", values) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}	

		/**
		 * Inserts metrics record for the selected vehicle.
		 */
		public void insertFuelMetrics(ContentValues values)
		{
			if(getWritableDatabase().insert(fuelMetricsTbl, "metricsmonth", values) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Inserts a new service record and returns its row id.
		 */
		public long insertService(ContentValues values)
		{
			long rowid = getWritableDatabase().insert(serviceTbl, "sdate", values);
			if(rowid <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}

			return rowid;
		}
		
		/**
		 * Inserts a bill record in the bills table.
		 */
		public long insertBill(ContentValues values)
		{
			// Returns the new row id, or -1 on failure, without throwing.
			return getWritableDatabase().insert(billTbl, "filename", values);
		}
		
		/**
		 * Inserts a new insurance record into insurance table.
		 */	
		public void insertInsurance(ContentValues values)
		{
			if(getWritableDatabase().insert(insuranceTbl, "idate", values) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}
		
		/**
		 * Updates the given vehicle details in the table. The given values
		 * contains the data for the table rows.
		 */	
		public void updateVehicle(int vid, ContentValues values)
		{
			// Also throws when no row has this id, since zero rows updated counts as failure.
			if(getWritableDatabase().update(vehicleTbl, values, new String(vehicle_Tbl_Col_ID+ "=?"), 
							new String[] { String.valueOf(vid) }) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Updates the given fuel entry record. The given values contains the 
		 * updated fuel record.
		 */	
		public void updateFuel(int fid, ContentValues values)
		{
			if(getWritableDatabase().update(fuelTbl, values, new String("_id=?"), new String[] { String.valueOf(fid)}) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}

		/**
		 * Updates the fuel metrics for the given record. The given values 
		 * contain the updated fuel metrics for the selected vehicle.
		 */
		public void updateFuelMetrics(int id, ContentValues values)
		{
			if(getWritableDatabase().update(fuelMetricsTbl, values, new String("_id=?"),
						new String[] {String.valueOf(id)}) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}
		
		public long updateService(Long rowId, ContentValues values) {
			long result = getWritableDatabase().update(serviceTbl, values, new String("_id=?"),
					new String[] {String.valueOf(rowId)});
			if(result <= 0) {
				throw new SQLException("Failed to insert row into ");
			}

			return result;
		}
		
		/* Updates the given reminder record */ 
		public void updateReminder(Long id, ContentValues values)
		{
			if(getWritableDatabase().update(reminderTbl, values, new String("_id=?"),
						new String[] {String.valueOf(id)}) <= 0)
			{
				throw new SQLException("Failed to insert row into ");
			}
		}
		
		/**
		 * Deletes the given vehicle record.
		 */
		public boolean deleteVehicle(int vid)
		{
			// The child tables declare no ON DELETE action, so this call does not remove fuel,
			// service or other rows that point to the vehicle.
			return getWritableDatabase().delete(vehicleTbl, "_id=?", new String[] { String.valueOf(vid)}) > 0 ? true : false;
		}	

		/**
		 * Deletes the selected fuel log.
		 */
		public boolean deleteFuel(long fuelId) {
			return getWritableDatabase().delete(fuelTbl, "_id=?", new String[] { String.valueOf(fuelId)}) > 0 ? true : false;
		}

		/**
		 * Deletes the selected service record.
		 */
		public boolean deleteService(long rid)
		{
			return getWritableDatabase().delete(serviceTbl, "_id=?", new String[] { String.valueOf(rid)}) > 0 ? true : false;
		}

		/**
		 * Deletes the bill record, referred by the given field.
		 */
		public boolean deleteBill(String refField, long id) {
			// refField is placed into the SQL as text, so it must be a column of bills such as sid
			// or _id.
			return getWritableDatabase().delete(billTbl, refField + "=?", new String[] { String .valueOf(id) }) > 0;
		}

		/**
		 * Deletes the selected reminder.
		 */
		public boolean deleteReminder(long rid) {
			return getWritableDatabase().delete(reminderTbl, "_id=?", new String[] { String.valueOf(rid)}) > 0 ? true : false;
		}	

		/**
		 *  Deletes the selected insurance record.
		 */
		public boolean deleteInsurance(long iid) {
			return getWritableDatabase().delete(insuranceTbl, "_id=?", new String[] { String.valueOf(iid) }) > 0 ? true : false;
		}
		
		/**
		 * Computes the cumulative mileage between the first fill-up and the 
		 * current fill-up of the vehicle.
		 */
		private float computeCumulativeMileage(int odom, Cursor fuelRecords) 
		{
			float averageMileage = 0;
			float distance = 0;
			float quantity = 0;
			
			if(fuelRecords != null)
			{
				// walk back to the first record, summing the quantities.
				while(!fuelRecords.isBeforeFirst())
				{
					quantity += fuelRecords.getFloat(fuelRecords.getColumnIndex("fquantity"));
					// find the last odometer record
					distance = fuelRecords.getInt(fuelRecords.getColumnIndex("fodometer"));
					fuelRecords.moveToPrevious();
				}
		
				distance = odom - distance;
			}
			
			// Guards against dividing by zero when no quantity was summed.
			if(quantity > 0) {
				averageMileage = distance/quantity;
			}

			return averageMileage;
		}
		
		/**
		 * Computes the fuel efficiency for the current fuel entry around
		 * the last fuel fill-up.
		 */
		public float computeFillUpMileage(int odom, Cursor fuelRecords)
		{
			float fillupMileage = 0;
			float distance = 0;
			float quantity = 0;
			
			// The cursor must sit on the fill-up before the current one. Its quantity is divided
			// into the distance since that fill-up, for example (1500 - 1000) / 25 = 20. With no
			// earlier row, this returns 0.
			if(fuelRecords != null && !fuelRecords.isBeforeFirst())
			{
				// find the last fill up record.
				quantity = fuelRecords.getFloat(fuelRecords.getColumnIndex("fquantity"));
				// find the last odometer record.
				distance = fuelRecords.getInt(fuelRecords.getColumnIndex("fodometer"));				
				distance = odom - distance;
			}
			
			if(quantity > 0) {
				fillupMileage = distance/quantity;
			}

			return fillupMileage;		
		}
		
		/**
		 * Computes the fuel efficiency for the current fuel entry around
		 * the last three entries.
		 */
		public float computeRecentMileage(int odom, Cursor fuelRecords)
		{
			float currentMileage = 0;
			float distance = 0;
			float quantity = 0;
			int aggregater = 3;
			int odometer = 0;
			
			if(fuelRecords != null)
			{
				// Starting at the cursor, this walks back over at most three rows and sums their
				// quantities. The distance runs to the oldest row visited. For example, rows at
				// 1800, 1500 and 1200 with 10, 15 and 15 give (2000 - 1200) / 40 = 20. The cursor
				// is left moved.
				while(!fuelRecords.isBeforeFirst() && aggregater > 0)
				{
					quantity += fuelRecords.getFloat(fuelRecords.getColumnIndex("fquantity"));
					// find the last odometer record
					odometer = fuelRecords.getInt(fuelRecords.getColumnIndex("fodometer"));
					aggregater--;

					fuelRecords.moveToPrevious();
				}

				distance = odom - odometer;
			}

			if(quantity > 0) {
				currentMileage = distance/quantity;
			}

			return currentMileage;
		}
		
		// recreates the efficiency attributes of the fuel table for each
		// vehicle for all the fuel records.
		private void recalculateFuelMileage(SQLiteDatabase db)
		{
			int vehicleId = 0;
			float currentMileage = 0;
			float fillupMileage = 0;
			float cumulativeMileage = 0;
			Cursor vehicleRecord, fuelRecord;

			ContentValues values = new ContentValues();
			
			vehicleRecord = db.rawQuery("SELECT * FROM " + vehicleTbl, null);
			if(vehicleRecord == null)
			{
				return;
			}

			vehicleRecord.moveToFirst();		
			while(vehicleRecord.isAfterLast() != true)
			{
				vehicleId = vehicleRecord.getInt(vehicleRecord.getColumnIndex(VehicleDatabase.vehicle_Tbl_Col_ID));
				
				fuelRecord = db.query(fuelTbl, fuelRecord_Cols, new String(colVehicleRef + "=?"), 
						new String[] { String.valueOf(vehicleId) }, null, null, null);
				if(fuelRecord != null)
				{
					int fuelRecordId = 0, fdometer = 0;
					int currentFuelRecord = 0;

					// Rows are walked from last to first. For each row the cursor is stepped back
					// one, so the helpers below see only earlier rows. This query sets no ORDER
					// BY, so "earlier" means earlier in the cursor's own row order.
					fuelRecord.moveToLast();
					
					while(!fuelRecord.isBeforeFirst())
					{
						fuelRecordId = fuelRecord.getInt(fuelRecord.getColumnIndex("_id"));
						fdometer = fuelRecord.getInt(fuelRecord.getColumnIndex("fodometer"));
						
						fuelRecord.moveToPrevious();
		
						// Each helper moves the cursor, so the position is saved and restored
						// around every call. After the first row, the saved position is -1 and the
						// loop ends.
						currentFuelRecord = fuelRecord.getPosition();
						fillupMileage = computeFillUpMileage(fdometer, fuelRecord);
						fuelRecord.moveToPosition(currentFuelRecord);
						currentMileage = computeRecentMileage(fdometer, fuelRecord);
						fuelRecord.moveToPosition(currentFuelRecord);
						cumulativeMileage = computeCumulativeMileage(fdometer, fuelRecord);
						fuelRecord.moveToPosition(currentFuelRecord);
		
						values.clear();
						// Values are stored as text rounded to two places, for example 20.456
						// becomes "20.46".
						values.put("averagemileage", String.format(Locale.US, "%.2f", cumulativeMileage));
						values.put("currentmileage", String.format(Locale.US, "%.2f", currentMileage));
						values.put("fillupmileage", String.format(Locale.US, "%.2f", fillupMileage));

	        	        db.update(fuelTbl, values, new String("_id=?"),
	        							new String[] {String.valueOf(fuelRecordId)});
					}
					
					fuelRecord.close();						
				}
				
				vehicleRecord.moveToNext();
			}
			
			vehicleRecord.close();
		}

		// aggregates the fuel cost and consumption of each vehicle per month.
	    private void rebuildFuelMetrics(SQLiteDatabase db)
	    {
	    	int vehicleId = 0;
	    	Cursor vehicleRecord, fuelRecord, fuelMetricsRecord;
			
			ContentValues values = new ContentValues();
			
			vehicleRecord = db.rawQuery("SELECT * FROM " + vehicleTbl, null);
			if(vehicleRecord == null)
			{
				return;
			}

			vehicleRecord.moveToFirst();		
			while(vehicleRecord.isAfterLast() != true)
			{
				vehicleId = vehicleRecord.getInt(vehicleRecord.getColumnIndex(vehicle_Tbl_Col_ID));
				
				fuelRecord = db.query(fuelTbl,
				    fuelRecord_Cols,
				    new String(colVehicleRef + "=?"), 
					new String[] { String.valueOf(vehicleId) },
					null,
					null,
					null);

				if(fuelRecord != null)
				{
					long fdate;

					float ftotal = 0, fquantity = 0;
					fuelRecord.moveToLast();

					while(!fuelRecord.isBeforeFirst())
					{
						try
						{
							// The date format is read from system settings for each record. If the
							// setting is empty, the locale's default date format is used instead.
							fdate = fuelRecord.getLong(fuelRecord.getColumnIndex("fdate"));
							final ContentResolver resolver = m_context.getContentResolver();
		        			final String dateFormat = Settings.System.getString(resolver,
		        			    Settings.System.DATE_FORMAT);

							DateFormat df;
							if(TextUtils.isEmpty(dateFormat))
							{
								df = android.text.format.DateFormat.getDateFormat(m_context);
							} else {
								df = new SimpleDateFormat(dateFormat);
							}

							// first day of the month of the fuel entry
							Date date1 = df.parse(df.format(fdate));
							date1.setDate(1);
							fdate = date1.getTime();
							ftotal = fuelRecord.getFloat(fuelRecord.getColumnIndex("ftotal"));
							fquantity = fuelRecord.getFloat(fuelRecord.getColumnIndex("fquantity"));

							fuelMetricsRecord = db.query(fuelMetricsTbl,
							    metricsRecord_Cols,
							    new String(colVehicleRef+ "=? and metricsmonth=?"),
							    new String[] { String.valueOf(vehicleId), Long.toString(fdate) }, null, null, null);
						
							if(fuelMetricsRecord != null)
							{
								long status = 0;

								float totalfuelcost = 0, totalfueluse = 0;
								int fuelmetricsrecid = 0;
		
								fuelMetricsRecord.moveToLast();
								// The first entry of a month inserts a new row with its own cost
								// and quantity. Later entries add onto the stored totals, for
								// example 30.00 plus 12.50 gives "42.50".
								if(fuelMetricsRecord.getCount() == 0)
								{
									values.clear();
									values.put("metricsmonth", Long.toString(fdate));
									values.put("fuelconsumption", fquantity);
									values.put("fuelcost", ftotal);
									values.put(colVehicleRef, String.valueOf(vehicleId));
										
									status = db.insert(fuelMetricsTbl, "metricsmonth", values);
								} else {
									totalfuelcost = fuelMetricsRecord.getFloat(fuelMetricsRecord.
																getColumnIndex("fuelcost"));
									totalfueluse = fuelMetricsRecord.getFloat(fuelMetricsRecord.
																getColumnIndex("fuelconsumption"));
		
									fuelmetricsrecid = fuelMetricsRecord.getInt(fuelMetricsRecord.
																getColumnIndex("_id"));
									
									values.clear();
									values.put("fuelconsumption", String.format(Locale.US, "%.2f", fquantity + totalfueluse));
									values.put("fuelcost", String.format(Locale.US, "%.2f", ftotal + totalfuelcost));
										
									status = db.update(fuelMetricsTbl, values, new String("_id=?"),
												new String[] { String.valueOf(fuelmetricsrecid) });
										
									if(status <= 0) {
										throw new SQLException("Failed to insert row into ");
									}
								} 
								
								if(status <= 0) {
									throw new SQLException("Failed to insert row into ");
								}
								
								fuelMetricsRecord.close();
							}
						} catch(ParseException parseException) {
							parseException.printStackTrace();
						}

						fuelRecord.moveToPrevious();
					}

					fuelRecord.close();
				}		
				vehicleRecord.moveToNext();
			}
			
			vehicleRecord.close();        	
	    }
	    
	 	// fills the parts replaced column of each service from the parts table.
	 	private void rebuildServiceParts(SQLiteDatabase db)
	 	{
	 		String selectWhere;
			int vehicleId = 0;
	 		final Cursor vehicleRecord = db.rawQuery("SELECT * FROM " + vehicleTbl, null);
			if(vehicleRecord == null)
			{
				return;
			}

			ContentValues values = new ContentValues();
			vehicleRecord.moveToFirst();
			
			while(vehicleRecord.isAfterLast() != true)
			{
				vehicleId = vehicleRecord.getInt(vehicleRecord.getColumnIndex(vehicle_Tbl_Col_ID));

				final Cursor serviceRecord = db.query(serviceTbl, serviceRecord_Cols, 
						                              colVehicleRef + "=?",
						                              new String[] { String.valueOf(vehicleId) },
						                              null, null, null);
				if(serviceRecord != null)
				{
					serviceRecord.moveToFirst();
					
					while(!serviceRecord.isAfterLast())
					{
						final long sdate = serviceRecord.getLong(serviceRecord.getColumnIndex("sdate"));
						// Parts are tied to a service only by the same vehicle and exactly the
						// same sdate value.
						selectWhere = colVehicleRef + "=? and sdate=?";
						final Cursor partsRecord = db.query(partsTbl, partsRecord_Cols, selectWhere,
								new String[] { String.valueOf(vehicleId), Long.toString(sdate) }, 
								null, null, null);
						if(partsRecord != null)
						{
							partsRecord.moveToFirst();
							String partsreplaced = "";

							while(!partsRecord.isAfterLast())
							{
								// Part names are joined with commas, for example "oil,filter". A
								// service with no matching parts keeps its partsreplaced value
								// unchanged.
								if(partsreplaced.length() > 0)
								{
									partsreplaced += ",";
								}

								String partname = partsRecord.getString(partsRecord.getColumnIndex("pname"));
								partsreplaced += partname;

								partsRecord.moveToNext();
							}

							if(partsreplaced.length() > 0)
							{
								values.clear();
								values.put("partsreplaced", partsreplaced);
								int serviceId = serviceRecord.getInt(serviceRecord.getColumnIndex("_id"));
	    						long status = db.update(serviceTbl, values, new String("_id=?"),
	    								new String[] {String.valueOf(serviceId)});
	    						if(status <= 0)
	    						{
	    							throw new SQLException("Failed to insert row into ");
	    						}
							}
							
							partsRecord.close();						
						}

						serviceRecord.moveToNext();
					}				

					serviceRecord.close();
				}
				
				vehicleRecord.moveToNext();
			}
			vehicleRecord.close();
		}
	}
}
