/*
 * Provides read-only access to the bundled question bank, which ships as an asset file and is
 * copied byte for byte into the app's databases directory. createDatabase has to run before any
 * query: it copies the asset when no openable file exists, or when the version recorded in shared
 * preferences is below DATABASE_VERSION. It records the new version after a copy completes. The
 * query helpers then lazily open their own read-only handle on that file, and close() releases
 * both that handle and the helper's own one.
 */
package net.ixtalio.freeplayquiz.football;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuestionsDB extends SQLiteOpenHelper {
	public QuestionsDB(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    mContext = context;
	    dbHelper = this;
	    
	}
	
	/**
	 * Left empty: the schema and its versions are handled by createDatabase, which copies the
	 * asset file and compares the version kept in shared preferences, not by the helper's version
	 * callbacks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		
	}

	/**
	 * Compared with the version stored in preferences; raising it makes the next createDatabase
	 * overwrite the device copy, e.g. a stored 2 against 3 triggers a copy, which then stores 3.
	 */
	private static final int DATABASE_VERSION = 3;	
	private static final String DB_PATH = "/data/data/net.ixtalio.freeplayquiz.football/databases/";
	private static final String DATABASE_NAME = "questions.db";
	private static final String DATABASE_SRC_NAME = "questions.db";
	private static final String QUESTION_TABLE_NAME = "Question";
	
    /**
     * Points at the most recently constructed instance, since each constructor call overwrites it.
     */
    public static QuestionsDB dbHelper=null;
    private SQLiteDatabase db=null;
    private Context mContext;	
	/**
	 * -1 means not yet counted; getTotalQuestions fills it once and reuses it for the life of this
	 * instance.
	 */
	private int mTotalQuestions=-1;
    
    public void createDatabase(){
    	if(!checkDataBase()) {
    		Log.d(getClass().getName(), "Questions database doesn't exist, copying default ...");
    		// Opening through the helper makes it create the databases directory and an empty
    		// file, so the FileOutputStream in copyDataBase has a directory to write into.
    		this.getReadableDatabase();
    		try {    			
    			copyDataBase();   
    		} catch (IOException e) {
    			e.printStackTrace();
    			throw new Error("Error copying database: " + e.toString());
    		}		
    	} else {
    		// Check for a new version of the db which was installed as an update
    		int dbVersion = getDatabaseVersion();
    		if(dbVersion<DATABASE_VERSION) {
	    		Log.d(getClass().getName(), "Questions database version "+dbVersion+" < "+DATABASE_VERSION+", overwriting ...");
	    		this.getReadableDatabase();
	    		try {    			
	    			copyDataBase();   
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			throw new Error("Error copying database: " + e.toString());
	    		}
    		} else {
    			Log.d(getClass().getName(), "Questions database up-to-date (v"+dbVersion+")");
    		}    		
    	}    	
    }
    
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try {
    		String myPath = DB_PATH+ DATABASE_NAME;
    		// Any SQLiteException, such as for a missing or unreadable file, leaves checkDB null,
    		// so the method reports false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e) {

    	}
    	if(checkDB != null) {
    		checkDB.close();
    	}
    	return checkDB != null ? true : false;
    }
    
    private int getDatabaseVersion() {
    	int dbVersion = 0;
    	try {
    		SharedPreferences settings = mContext.getSharedPreferences(PrefsActivity.PREFS_NAME, Context.MODE_PRIVATE);
    		// The version is stored as a string, so it is parsed here; the catch turns any read or
    		// parse failure into version 0.
    		dbVersion = Integer.parseInt(settings.getString("DatabaseVersion", "0"));    		
    	} catch(Exception e) {    		
    	}
    	return dbVersion;
    }
    
 
    private void copyDataBase() throws IOException {
    	InputStream myInput = mContext.getAssets().open(DATABASE_SRC_NAME);
    	String outFileName = DB_PATH + DATABASE_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the stream, which ends the loop; each pass writes only the
    	// bytes actually read.
    	while ((length = myInput.read(buffer)) > 0) {
    		myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	
    	// Write the new version number to the preferences
		SharedPreferences settings = mContext.getSharedPreferences(PrefsActivity.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Recorded only after the copy finishes, so an IOException during copying leaves the old
        // version in place and the next start copies again.
        editor.putString("DatabaseVersion", Integer.toString(DATABASE_VERSION));
        editor.commit();
    }
 
    
    public void openDataBase() throws SQLException {
    	String myPath = DB_PATH + DATABASE_NAME;
    	// Opened read-only and kept in db for reuse by performQuery and performUpdate.
    	db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	    	
    }
 
    private Cursor performQuery(String query) {
    	Cursor result=null;
    	try {
    		// Opens on first use or after close(); a failed open or query is logged and yields
    		// null, which callers must check.
    		if(db==null || !db.isOpen()) {
    			openDataBase();
    			Log.d(getClass().getName(), "Opening database");
    		}
	    	Log.d(getClass().getName(), "SQL Query: "+query);
			// The caller owns the returned cursor and must close it.
			result=db.rawQuery(query, null);    		
    	} catch (SQLException mSQLException) {
    		Log.e(getClass().getName(), "SQL Error ("+query+"): "+mSQLException.toString());
    	}
    	return result;
    }
    
    
    
    private void performUpdate(String query) {
    	try {
    		if(db==null || !db.isOpen()) {
    			openDataBase();
    			Log.d(getClass().getName(), "Opening database");
    		}
	    	Log.d(getClass().getName(), "SQL Update: "+query);
			db.execSQL(query);
    	} catch (SQLException mSQLException) {
    		Log.e(getClass().getName(), "SQL Error ("+query+"): "+mSQLException.toString());
    	}
    }
    
    
    public Cursor getQuestion(int id) {
    	// Yields the matching row, an empty cursor when no question has that _id, or null if the
    	// query failed; the caller closes it.
    	String query = "SELECT * FROM "+QUESTION_TABLE_NAME+" WHERE _id="+id;
    	return performQuery(query);
    }    
    
    public int getTotalQuestions() {
    	if(mTotalQuestions==-1) {
    		Cursor result;
	    	String query = "SELECT COUNT(*) FROM "+QUESTION_TABLE_NAME;
	    	result = performQuery(query);
	    	// Set to 0 before querying, so a failed query caches 0 and is not retried.
	    	mTotalQuestions = 0;
			if(result!=null) {
				result.moveToFirst();
				mTotalQuestions = result.getInt(0);
				result.close();
			}
    	}
		return mTotalQuestions;
    }
    
    @Override
	public synchronized void close() {
	    // super.close() closes the handle opened by getReadableDatabase; the separately opened db
	    // has to be closed here as well.
	    super.close();
	    if(db!=null && db.isOpen()) {
	    	Log.d(getClass().getName(), "Closing database");
	    	db.close();
	    }
	}	
}
