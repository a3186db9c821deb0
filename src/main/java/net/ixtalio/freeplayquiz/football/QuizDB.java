/*
 * Stores the player's quiz state in a writable copy of a bundled asset database: one row per
 * question in QuestionState, whose state is UNANSWERED or ANSWERED, and named integer values in
 * QuizStats. createDatabase copies the asset only when no openable file exists, so existing
 * progress is kept, and after a copy it adds the QuizStats table. The other methods go through
 * performQuery or performUpdate, which open one read-write handle on first use and log SQL errors.
 * Progress counts, resets and random question selection all read or write the state column.
 */
package net.ixtalio.freeplayquiz.football;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class QuizDB extends SQLiteOpenHelper {
	public QuizDB(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    mContext = context;
	    dbHelper = this;
	}
	
	/**
	 * Left empty: the file comes from the asset copy in createDatabase, not from the helper's
	 * create and upgrade callbacks.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {
		
	}

	/**
	 * Passed only to the helper; unlike the question bank, no stored version is compared, so an
	 * existing file is never replaced.
	 */
	private static final int DATABASE_VERSION = 1;	
	private static final String DB_PATH = "/data/data/net.ixtalio.freeplayquiz.football/databases/";	
	private static final String DATABASE_NAME = "quiz.db";
	private static final String DATABASE_SRC_NAME = "quiz.db";
	
	private static final String QUESTION_STATE_TABLE_NAME = "QuestionState";
	private static final String CREATE_TABLE_QUESTION_STATE = "CREATE TABLE IF NOT EXISTS "+QUESTION_STATE_TABLE_NAME+
	"("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
	"state INTEGER DEFAULT 0);";

	private static final String QUIZ_STATS_TABLE_NAME = "QuizStats";
	private static final String CREATE_TABLE_QUIZ_STATS = "CREATE TABLE IF NOT EXISTS "+QUIZ_STATS_TABLE_NAME+
	"("+BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value INTEGER DEFAULT 0);";
	/**
	 * Values of the name column in QuizStats, for the resume flag and the highest round count.
	 */
	private static final String QUIZ_STATS_GAME_RESUME = "canresume";	
	private static final String QUIZ_STATS_MAX_ROUND = "maxrounds";

    /**
     * Points at the most recently constructed instance, since each constructor call overwrites it.
     */
    public static QuizDB dbHelper=null;
    private SQLiteDatabase db=null;
    private Context mContext;
    /**
     * Values stored in QuestionState.state.
     */
    public static final int UNANSWERED = 0;
    public static final int ANSWERED = 1;
	/**
	 * Cached count of QuestionState rows; -1 means not yet counted.
	 */
	private int mTotalQuestions=-1;
    
    public void createDatabase(){
    	boolean dbExists = checkDataBase();    	
    	if(!dbExists) {
    		//we need to create a new one
    		Log.d(getClass().getName(), "Database doesn't exist, copying default ...");
    		// Makes the helper create the databases directory and an empty file, so the
    		// FileOutputStream in copyDataBase can open its target path.
    		this.getReadableDatabase();
    		try {
    			copyDataBase();   
    		} catch (IOException e) {
    			e.printStackTrace();
    			throw new Error("Error copying database: " + e.toString());
    		}
    		
       		// Opened read-write so the QuizStats table can be added to the fresh copy; IF NOT
       		// EXISTS keeps this harmless when the asset already contains it.
       		openDataBase();
       		String query = CREATE_TABLE_QUIZ_STATS;
       		db.execSQL(query);
    	}
    }
    
    
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try {
    		String myPath = DB_PATH+ DATABASE_NAME;
    		// A missing or unreadable file throws SQLiteException, which leaves checkDB null and
    		// the result false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e) {

    	}
    	if(checkDB != null) {
    		checkDB.close();
    	}
    	return checkDB != null ? true : false;
    }
    
 
    private void copyDataBase() throws IOException{
    	InputStream myInput = mContext.getAssets().open(DATABASE_SRC_NAME);
    	String outFileName = DB_PATH + DATABASE_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in 1024-byte chunks until read returns -1, writing only the bytes read each time.
    	while ((length = myInput.read(buffer)) > 0) {
    		myOutput.write(buffer, 0, length);
    	}
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    public void openDataBase() throws SQLException {
    	String myPath = DB_PATH + DATABASE_NAME;
    	// Read-write, unlike the question bank, because progress and stats are updated through
    	// this handle.
    	db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    
    private Cursor performQuery(String query) {
    	Cursor result=null;
    	try {
    		// Opens on first use or after close(); on SQLException the error is logged and null is
    		// returned, which every caller in this class checks.
    		if(db==null || !db.isOpen()) {
    			openDataBase();
    			Log.d(getClass().getName(), "Opening database");
    		}
	    	Log.d(getClass().getName(), "SQL Query: "+query);
			// The caller owns the cursor and closes it.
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
			// Failures are only logged, so callers cannot tell whether the write happened.
			db.execSQL(query);    		
    	} catch (SQLException mSQLException) {
    		Log.e(getClass().getName(), "SQL Error ("+query+"): "+mSQLException.toString());
    	}
    }
    
    public int getTotalQuestions() {
    	if(mTotalQuestions==-1) {
    		Cursor result;
	    	String query = "SELECT COUNT(*) FROM "+QUESTION_STATE_TABLE_NAME;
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
    
    /**
     * Counted afresh on each call, unlike the total, because clearQuestion and resetProgress
     * change it.
     */
    public int getProgress() {
    	Cursor result;
    	String query = "SELECT COUNT(*) FROM "+QUESTION_STATE_TABLE_NAME+" WHERE state="+ANSWERED;
    	result = performQuery(query);
    	int answeredQuestions = 0;
    	if(result!=null) {
    		result.moveToFirst();
    		answeredQuestions = result.getInt(0);
    		result.close();
    	}
    	return answeredQuestions;
    }

    public void resetProgress() {
		// Marks every question UNANSWERED in one statement; the cached total stays valid because
		// no rows are added or removed.
		performUpdate("UPDATE "+QUESTION_STATE_TABLE_NAME+" SET state="+UNANSWERED);
    }
    
    public void clearQuestion(int id) {
    	// Changes no rows if no question has this id.
    	String query = "UPDATE "+QUESTION_STATE_TABLE_NAME+" SET state="+ANSWERED+" WHERE _id="+id;
    	performUpdate(query);
    }

    public void setGameCanResume(boolean resume) {
    	// Stored as 1 or 0; getGameCanResume treats only 1 as true.
    	setQuizStat(QUIZ_STATS_GAME_RESUME, resume?1:0);
    }
    
    public boolean getGameCanResume() {
    	int resume = getQuizStat(QUIZ_STATS_GAME_RESUME);
    	return resume==1;
    }
    
    public void setMaximumRoundsCleared(int max) {
    	setQuizStat(QUIZ_STATS_MAX_ROUND, max);
    }
    
    public int getMaximumRoundsCleared() {
    	return getQuizStat(QUIZ_STATS_MAX_ROUND);
    }
    
    private int getQuizStat(String name) {
       	// Yields 0 when the name has no row or the query fails, so an unset resume flag reads as
       	// false and an unset round count as 0.
       	String query = "SELECT value FROM "+QUIZ_STATS_TABLE_NAME+" WHERE name='"+name+"'";
    	Cursor result = performQuery(query);
    	int val=0;
    	if(result!=null) {
    		if(result.getCount()>0) {
	    		result.moveToFirst();
	    		val = result.getInt(0);
    		}
    		result.close();
    	}
		return val;
    }
    
    private void setQuizStat(String name, int value) {
       	// The name column is not unique, so this lookup is what keeps one row per stat; e.g. a
       	// second setMaximumRoundsCleared(4) updates the row that the first call inserted.
       	String query = "SELECT * FROM "+QUIZ_STATS_TABLE_NAME+" WHERE name='"+name+"'";
    	Cursor result = performQuery(query);
		// Update the existing stat, or insert it if it isn't there yet
    	if(result!=null) {
    		if(result.getCount()>0) {
    			result.close();
    			query = "UPDATE "+QUIZ_STATS_TABLE_NAME+" SET value="+value+" WHERE name='"+name+"'";
    			performUpdate(query);
    		} else {
    			result.close();
    			query = "INSERT INTO "+QUIZ_STATS_TABLE_NAME+" (name, value) VALUES ('"+name+"','"+value+"')";
    			performUpdate(query);
    		}
    	} else {
    		if(result!=null)
    			result.close();
			// A failed lookup is treated like a missing row and falls through to an insert.
			query = "INSERT INTO "+QUIZ_STATS_TABLE_NAME+" (name, value) VALUES ('"+name+"','"+value+"')";
			performUpdate(query);
    	}
    }
    
    /**
     * Fills maxNum slots with distinct QuestionState ids, taking unanswered ones first in random
     * order and topping up from answered ones only when too few remain. Example: maxNum 5 with
     * unanswered ids 3 and 7 puts those two in slots 0 and 1 in random order, sets maxRequired to
     * 3 at i=2, then fills slots 2 to 4 from the answered ids.
     */
    public int[] getRandomUnansweredQuestionIds(int maxNum) {
    	int r;
    	// Slots that are never filled stay 0, the Java array default.
    	int[] unanswered = new int[maxNum];
    	Vector<Integer> unansweredSorted = new Vector<Integer>();
    	String query = "SELECT "+BaseColumns._ID+" FROM "+QUESTION_STATE_TABLE_NAME+" WHERE state="+UNANSWERED;
    	Cursor result = performQuery(query);
		if(result!=null) {
    		if(result.getCount()>0) {
				result.moveToFirst();
		    	while(!result.isAfterLast()) {
		    		unansweredSorted.addElement(new Integer(result.getInt(0)));
		    		result.moveToNext();
		    	}
    		}
    		result.close();
    	}
		
    	// maxRequired stays 0 when enough unanswered ids exist, which skips the top-up entirely.
    	int i, maxRequired=0;
    	for(i=0; i<maxNum; i++) {
    		if(unansweredSorted.size()<=0) {
    			maxRequired = maxNum-i;
    			break;
    		}
    		// r is an index from 0 to size-1; removing the picked element stops the same id from
    		// being drawn twice.
    		r = (int)(Math.random()*unansweredSorted.size());
    		unanswered[i] = unansweredSorted.elementAt(r).intValue();
    		unansweredSorted.removeElementAt(r);
    	}

    	// If we need any more, fill the remaining slots from the answered bank
    	if(maxRequired>0) {    		
        	query = "SELECT "+BaseColumns._ID+" FROM "+QUESTION_STATE_TABLE_NAME+" WHERE state="+ANSWERED;
        	result = performQuery(query);
    		if(result!=null) {
        		if(result.getCount()>0) {
    				result.moveToFirst();
    		    	while(!result.isAfterLast()) {
    		    		// The first loop emptied the vector, so it now holds only answered ids.
    		    		unansweredSorted.addElement(new Integer(result.getInt(0)));
    		    		result.moveToNext();
    		    	}    				
        		}
        		result.close();
    		}
    		// Starts at the first slot the first loop left empty.
    		for(i=maxNum-maxRequired; i<maxNum; i++) {
    			if(unansweredSorted.size()<=0) {
    				// It is strange that we have run out of questions altogether
    				Log.e(getClass().getName(), "Oh dear, seems we've got into some kind of problem");
    				// Reached when the table has fewer rows than maxNum; the remaining slots are
    				// returned as 0.
    				return unanswered;
    			}
    			
        		r = (int)(Math.random()*unansweredSorted.size());
        		unanswered[i] = unansweredSorted.elementAt(r).intValue();
        		unansweredSorted.removeElementAt(r);
    		}
    	}
    	return unanswered;
    }

   
    @Override
	public synchronized void close() {
	    // super.close() closes the helper's handle from getReadableDatabase; the separately opened
	    // db has to be closed here too.
	    super.close();
	    if(db!=null && db.isOpen()) {
	    	Log.d(getClass().getName(), "Closing database");
	    	db.close();
	    }
	}

}
