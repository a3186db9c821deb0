/*
 * Runs one quiz game screen. Batches of question ids come from db, and each question's text and
 * three answers come from questionsDb. The correct answer (answer1) is shuffled into one of three
 * radio slots, the player's choice is scored, and the screen moves between three display states:
 * question, answer and round score. In rounds mode each batch of mRoundLength questions is a
 * round, passed with at least half right, whose right answers are cleared only when the next round
 * starts; continuous mode clears them at once and fetches a new batch when one runs out. An
 * optional countdown runs on a second thread that posts bar redraws and a timeout answer back to
 * the UI thread. toByteArray flattens the whole game and fromByteArray reads it back in the same
 * field order, both for the instance-state Bundle and for the file written in onPause.
 */
package net.ixtalio.freeplayquiz.football;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import net.ixtalio.api.IxtalioTools;

/**
 * Runnable is implemented so that run() can serve as the countdown loop that startCountdown
 * launches on a new Thread.
 */
public class QuestionActivity extends Activity implements Runnable {

	public static final boolean DEBUG = false;
	
    /**
     * Values of the GAME_ACTION intent extra; onCreate loads the saved file for a resume and calls
     * newGame for a new game.
     */
    public static final int GAME_RESUME = 0;
    public static final int GAME_NEW = 1;
    
    // Game type - either rounds or continuous 
    public static final String GAME_TYPE = "gameType";
    /**
     * Values of the GAME_TYPE extra and of mGameType; with no extra, mGameType stays 0, which is
     * rounds mode.
     */
    public static final int GAME_TYPE_ROUNDS = 0;
    public static final int GAME_TYPE_CONTINUOUS = 1;
    
    // Request code for game action
    public static final String GAME_ACTION = "gameAction";
    	
    // Current state of question view
    public static final int DISPLAY_QUESTION = 0;
    /**
     * The state is saved with the game and decides on restore which of displayQuestion,
     * displayAnswer or displayRoundScore redraws the screen; the shared button also reads it to
     * choose between answering and advancing.
     */
    public static final int DISPLAY_ANSWER = 1;
    public static final int DISPLAY_ROUND_SCORE = 2;
	
	/**
	 * Name of the private file onPause writes the serialized game to, and that a GAME_RESUME start
	 * reads back.
	 */
	public static final String GAMESTATE_FILENAME = "gamestate";
	
	private QuizDB db;
	private QuestionsDB questionsDb;
	
	/**
	 * Cursor over the current question row; each display method closes the old one before querying
	 * again, so only one is open and managed at a time.
	 */
	private Cursor mCursor;
	
	private String mQuestionText;
	
	/**
	 * mAnswer1 holds the correct answer: answerQuestion scores a choice as right only when it
	 * equals mAnswer1Position.
	 */
	private String mAnswer1;
	private String mAnswer2;
	private String mAnswer3;
	/**
	 * Radio slots, 1 to 3, where each answer is shown; nextQuestion makes the three values a
	 * permutation of 1, 2 and 3.
	 */
	private int mAnswer1Position;
	private int mAnswer2Position;
	private int mAnswer3Position;
		
	private boolean mUseSound = true;
	private boolean mUseVibration = true;
	private boolean mUseCountdown = false;
	private boolean mShowAnswers = true;
	
	/**
	 * Slot the player picked, 1 to 3, or 0 when nothing is checked, as on a timeout.
	 */
	private int mCheckedAnswer = 0;
	
	/**
	 * Elapsed countdown in tenths of a second since mCountdownStart (wall-clock milliseconds);
	 * 100, ten seconds, is the timeout.
	 */
	private int mCountdown = 0;
	private long mCountdownStart = 0;
	/**
	 * Wall-clock time of the last pause or serialization; startCountdown(true) moves the start
	 * forward by the time since then.
	 */
	private long mCountdownPause = 0;
	
	/**
	 * The countdown background is decoded from the title image, and the filled bar is drawn over
	 * it; mProgress is the reused bitmap that both are composited into.
	 */
	private Bitmap mProgressBarBitmap;
	private Bitmap mProgressBarFilledBitmap;
	private Bitmap mProgress;
	
	/**
	 * mQuestionIndex points into mOrderedQuestions; mQuestionsAnswered counts answers in the
	 * current round and drives the number shown; mQuestionNumber is the id of the shown question,
	 * passed to questionsDb.getQuestion and db.clearQuestion.
	 */
	private int mQuestionIndex = 0;	
	private int mQuestionsAnswered = 0;
	private int mQuestionNumber = 0;
		
	private int mDisplayState = DISPLAY_QUESTION;
	
	private boolean mQuestionAnsweredCorrectly = false;
	
	/**
	 * Batch size, set in newGame: 10 per round in rounds mode, 100 per fetch in continuous mode.
	 */
	private int mRoundLength = 10;
		
	private int mGameType; // Round or continuous
	private int mRoundNumber; // The current round number
	private int mMaximumRound; // The maximum round cleared
	
	/**
	 * Jokers spent on the current question (0 to 2, reset by nextQuestion) and jokers left for the
	 * game (2 at the start of rounds mode, one more per round passed, 0 in continuous mode).
	 */
	private int mNumJokersUsed;
	private int mJokersAvailable;
	/**
	 * The two wrong-answer slots, in the order jokers hide them.
	 */
	private int mJokerPosition1;
	private int mJokerPosition2;
	
	/**
	 * Question ids for the current round or batch, as returned by
	 * db.getRandomUnansweredQuestionIds.
	 */
	private int[] mOrderedQuestions;
	
	private Vector <Integer> mCorrectRoundQuestionIds; // Correctly answered questions in current round
	
	/**
	 * Stop flag polled by run(); both the UI thread and the countdown thread write it.
	 */
	private Thread mCountdownThread = null;
	private boolean mCountdownThreadTerminated = false;
	
	// Widgets
	private View mQuestionView;
	private RadioGroup mAnswersRadioGroup;
	
	private RadioButton mAnswer1RadioButton;
	private RadioButton mAnswer2RadioButton;
	private RadioButton mAnswer3RadioButton;
	
	private Button mNextQuestionButton;
	private Button mNextRoundButton;
	
	private ImageView mQuestionTitleImageView;
	private LinearLayout mQuestionLayout;
	
	private LinearLayout mRoundLayout;
	
	private TextView mQuestionNumTextView;
	private TextView mQuestionRoundNumTextView;
	
	private TextView mRoundScoreTextView;
	private TextView mRoundScoreResultTextView;
	
	private TextView mQuizProgressTextView;
	
	private TextView mQuestionTextView;
	
	private TextView mAnswer1TextView;
	private TextView mAnswer2TextView;
	private TextView mAnswer3TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The fullscreen flag and the no-title feature are set before super.onCreate and
		// setContentView, because window features must be requested before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings = getSharedPreferences(PrefsActivity.PREFS_NAME, Activity.MODE_PRIVATE);
        mUseSound = settings.getBoolean(PrefsActivity.PREF_SOUND, true);
        mUseVibration = settings.getBoolean(PrefsActivity.PREF_VIBRATION, true);
		
        try {
        	// Load progress bar
        	this.mProgressBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.question_title2);
        	this.mProgressBarFilledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);
        } catch (Exception e) {}
        	
    	// Uses the shared helper instances in the static dbHelper fields; they must exist before
    	// this activity starts, since the next line already calls into db.
    	db = QuizDB.dbHelper;
    	questionsDb = QuestionsDB.dbHelper;
    	
    	// Kept in memory so nextRound writes to db only when a new record round is reached.
    	mMaximumRound = db.getMaximumRoundsCleared();
    	
        // The layout is inflated once and held in mQuestionView, so every widget lookup and later
        // invalidate goes through the same tree; it becomes the content view only at the end of
        // onCreate.
        mQuestionView = getLayoutInflater().inflate(R.layout.question_view, null);
        
        mQuestionLayout = (LinearLayout)mQuestionView.findViewById(R.id.question_layout);
        mRoundLayout = (LinearLayout)mQuestionView.findViewById(R.id.round_clear_layout);
        
        mAnswersRadioGroup = (RadioGroup)mQuestionView.findViewById(R.id.question_answers);
        
        mAnswer1RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_1);
        mAnswer2RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_2);
        mAnswer3RadioButton = (RadioButton)mQuestionView.findViewById(R.id.question_answer_3);
        
        mQuestionTitleImageView = (ImageView)mQuestionView.findViewById(R.id.question_title);
        
        mNextQuestionButton = (Button)mQuestionView.findViewById(R.id.next_question_button);                
        mQuestionNumTextView = (TextView)mQuestionView.findViewById(R.id.question_number);        
        mQuestionTextView = (TextView)mQuestionView.findViewById(R.id.question_text);        
        mQuizProgressTextView = (TextView)mQuestionView.findViewById(R.id.quiz_progress);
        
        mAnswer1TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_1_text);
        mAnswer2TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_2_text);
        mAnswer3TextView = (TextView)mQuestionView.findViewById(R.id.question_answer_3_text);
        
        mQuestionRoundNumTextView = (TextView)mQuestionView.findViewById(R.id.question_round_number);
        mRoundScoreResultTextView = (TextView)mQuestionView.findViewById(R.id.round_clear_score);
        mRoundScoreTextView = (TextView)mQuestionView.findViewById(R.id.round_clear_text);
        mNextRoundButton = (Button)mQuestionView.findViewById(R.id.next_round_button);
        
        if (mUseCountdown) {
        	mQuestionTitleImageView.setImageResource(R.drawable.question_title2);
        }
        
        // Keeps the answer button enabled only while some radio is checked; displayQuestion relies
        // on this listener both to disable the button through clearCheck and to re-enable it when
        // a saved choice is checked again.
        mAnswersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (group.getCheckedRadioButtonId() != -1) {
					mNextQuestionButton.setEnabled(true);	
		        	mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question, 0, 0, 0);
				} else {
					mNextQuestionButton.setEnabled(false);	
					mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question_off, 0, 0, 0);
				}
			}
        });
        
        // One button serves both steps: in the question state it scores the choice, in any other
        // state it moves on to the next question.
        mNextQuestionButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (mDisplayState == DISPLAY_QUESTION) {
        			answerQuestion();
        		} else {
        			nextQuestion();
        		}
        	}
        });
        
        mNextRoundButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		nextRound();
        	}
        });
        
        // A non-null bundle means the system is recreating the activity; neither branch runs here,
        // and onRestoreInstanceState rebuilds the game from the saved bytes.
        if (savedInstanceState == null) {
        
        	Bundle extras = getIntent().getExtras();
        	int gameAction = GAME_NEW;        
        	if (extras != null) {
        		// With no extras the default is a new game; with extras but no GAME_ACTION key,
        		// Bundle.getInt returns 0, which is GAME_RESUME.
        		gameAction = extras.getInt(GAME_ACTION);
        	}
        	
        	if (gameAction == GAME_NEW) {
        		try {
        			Log.d(getClass().getName(), "New Game");
    				
        			// The countdown and show-answers preferences are read only for a new game; a
        			// resumed game takes both from the saved state instead.
        			mUseCountdown = settings.getBoolean(PrefsActivity.PREF_COUNTDOWN, false);
        			mShowAnswers = settings.getBoolean(PrefsActivity.PREF_SHOW_ANSWERS, true);
        	    	
        			if (extras != null) {
        				mGameType = extras.getInt(GAME_TYPE);
        			}
        			
        			if (mGameType == GAME_TYPE_ROUNDS) {
        				mRoundNumber = 0;
        				mJokersAvailable = 2;
        			} else {
        				// No jokers available in continuous mode
        				mJokersAvailable = 0;
        			}
        			
        			// newGame must run first: nextQuestion indexes mOrderedQuestions, and
        			// displayQuestion reads mCorrectRoundQuestionIds, both of which newGame
        			// creates.
        			newGame();
            		nextQuestion();
        		} catch (Exception e) {
    				e.printStackTrace();
    			}
        	} else if (gameAction == GAME_RESUME) {
        		try {
        			Log.d(getClass().getName(), "Resuming Game");
        		
        			// Reads the file written by the last onPause; the saved display state then
        			// picks the screen, and a question screen resumes its countdown from the saved
        			// start and pause times.
        			fromByteArray(IxtalioTools.loadByteArrayFromFile(this, GAMESTATE_FILENAME));
        		
        			if (mDisplayState == DISPLAY_QUESTION) {
        				displayQuestion();
        				startCountdown(true);
        			} else if (mDisplayState == DISPLAY_ANSWER) {
        				displayAnswer();
        			} else if (mDisplayState == DISPLAY_ROUND_SCORE) {
        				displayRoundScore();
        			}
        		} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
        }

        setContentView(mQuestionView);
        
	}

	/**
	 * Resets the counters, fetches the first batch and starts an empty list of right answers.
	 * mGameType must already be set, because it fixes the batch size.
	 */
	private void newGame() {

		if (mGameType == GAME_TYPE_CONTINUOUS) {
			mRoundLength = 100;
		} else {
			mRoundLength = 10;
		}
		
		mQuestionsAnswered = 0;
		mQuestionIndex = 0;
		
		// Create a random list of unanswered questions
		mOrderedQuestions = db.getRandomUnansweredQuestionIds(mRoundLength);
		
		mCorrectRoundQuestionIds = new Vector <Integer>();
		
		if (mUseSound) {
			GameRes.playSound(R.raw.whistle_start);
		}	
		
	}
	
	/**
	 * Reads the checked radio, scores it, advances the counters and shows the answer. It is called
	 * from the shared button and, on timeout, from the runnable that the countdown thread posts.
	 */
	public void answerQuestion() {
		
		mCheckedAnswer = 0;
    	
        if (mAnswer1RadioButton.isChecked()) {
        	mCheckedAnswer = 1;
        } else if (mAnswer2RadioButton.isChecked()) {
        	mCheckedAnswer = 2;
        } else if (mAnswer3RadioButton.isChecked()) {
        	mCheckedAnswer = 3;
        }
		
        // A choice of 0 never equals a slot from 1 to 3, so answering with nothing selected counts
        // as wrong.
        if (mCheckedAnswer == mAnswer1Position) {
        	mQuestionAnsweredCorrectly = true;
        				
        	// In rounds mode the id is only buffered; db.clearQuestion runs for it in nextRound,
        	// which is reachable only after a passed round.
        	if (mGameType == GAME_TYPE_ROUNDS) {
        		// Add correct question to a list of correctly answered ones for this round
        		mCorrectRoundQuestionIds.addElement(new Integer(mQuestionNumber));
        	} else {
        		// Mark question correctly answered
            	db.clearQuestion(mQuestionNumber);
        	}
        	
        	if (mUseSound)
				GameRes.playSound(R.raw.applause);
				        	        		            	
        } else {
        	mQuestionAnsweredCorrectly = false;
        	
        	if (mUseSound)
				GameRes.playSound(R.raw.incorrect);

        }
        
        // Both counters advance before the answer is shown, so the next nextQuestion call already
        // sees the index past this question.
        mQuestionsAnswered++;
        mQuestionIndex++;
        
        // The countdown thread is joined before the answer screen is drawn, so no later tick
        // redraws the bar over it.
        stopCountdown();
        
        displayAnswer();        
		
	}
	
	/**
	 * Moves to the question at mQuestionIndex, draws fresh random slots for the answers and
	 * jokers, and shows either that question or, after the last question of a round, the round
	 * score.
	 */
	public void nextQuestion() {

		boolean roundComplete = false;
		
		// Example in rounds mode: after the tenth answer mQuestionIndex is 10, equal to the batch
		// length, so it resets to 0 and the round is marked complete.
		if (mQuestionIndex >= mOrderedQuestions.length) {
			Log.d(getClass().getName(), "Questions exhausted, getting new set of " + mRoundLength + " questions.");
			mQuestionIndex = 0;

			if (mGameType == GAME_TYPE_ROUNDS) {
				roundComplete = true;
			} else {
				// Create a random list of unanswered questions
				mOrderedQuestions = db.getRandomUnansweredQuestionIds(mRoundLength);
			}
		}
		
		// When a round completes, the batch is left as it is. nextRound fetches the next one once
		// the round's right answers are cleared, then shows its first question without calling
		// nextQuestion again.
		mQuestionNumber = mOrderedQuestions[mQuestionIndex];
		
		mCheckedAnswer = 0;
    	mQuestionAnsweredCorrectly = false;
    	mNumJokersUsed = 0;
    	    	
    	// Question answer positions are chosen at random
    	
    	mAnswer1Position = (int)(Math.random()*3) + 1;    	
    	// Math.random()*3 truncates to 0..2, so the correct answer lands in slot 1 to 3; j, 0 or
    	// 1, then decides which wrong answer takes the lower remaining slot. Example: correct
    	// answer in slot 2 with j = 1 puts answer2 in slot 3 and answer3 in slot 1.
    	int j = (int)(Math.random()*2);
    	
    	// Randomly put other answers before and after the correct one
    	if (mAnswer1Position == 1) {
    		mAnswer2Position = j == 0 ? 2 : 3;
    		mAnswer3Position = j == 0 ? 3 : 2;
    	} else if (mAnswer1Position == 2) {
    		mAnswer2Position = j == 0 ? 1 : 3;
    		mAnswer3Position = j == 0 ? 3 : 1;
    	} else if (mAnswer1Position == 3) {
    		mAnswer2Position = j == 0 ? 1 : 2;
    		mAnswer3Position = j == 0 ? 2 : 1;
    	}        	    	                
    	   
    	// Randomly choose positions of joker answers
    	
    	j = (int)(Math.random()*2);
    	
    	// Jokers hide the two slots that do not hold the correct answer; a second random j sets
    	// which of them goes first, independently of where answer2 and answer3 sit.
    	if (mAnswer1Position == 1) {
    		mJokerPosition1 = j == 0 ? 2 : 3;
    		mJokerPosition2 = j == 0 ? 3 : 2;        		
    	} else if (mAnswer1Position == 2) {
    		mJokerPosition1 = j == 0 ? 1 : 3;
    		mJokerPosition2 = j == 0 ? 3 : 1;        		 
    	} else if (mAnswer1Position == 3) {
    		mJokerPosition1 = j == 0 ? 1 : 2;
    		mJokerPosition2 = j == 0 ? 2 : 1;        		 
    	}        	    	                
    	
		// mRoundLength / 2 is integer division: with 10 questions, 5 right passes and 4 loses.
		// displayRoundScore applies the same test to choose its text and button.
		if (roundComplete) {
			
			int correctAnswers = mCorrectRoundQuestionIds.size();
			
			if (correctAnswers >= mRoundLength / 2) {
				if (mUseSound)
					GameRes.playSound(R.raw.whistle_end_win);
			} else {
				if (mUseSound) 
					GameRes.playSound(R.raw.whistle_end_lose);
			}
			
			displayRoundScore();
		} else {
			displayQuestion();
			startCountdown(false);
		}
		
	}
	
	/**
	 * Runs only from the next-round button, which displayRoundScore shows only after a passed
	 * round. It records a new maximum, clears the round's right answers in db, fetches a fresh
	 * batch and shows its first question.
	 */
	public void nextRound() {
		
		// mRoundNumber counts from 0; the screens show it plus one.
		mRoundNumber++;
		// Each passed round adds one joker to what is left.
		mJokersAvailable++;
		mQuestionsAnswered = 0;
							
		if (mRoundNumber > mMaximumRound) {
			mMaximumRound = mRoundNumber;
			db.setMaximumRoundsCleared(mMaximumRound);
		}
		
		// Mark all correctly answered questions so they don't come up again
		
		for (int i = 0; i < mCorrectRoundQuestionIds.size(); i++) {
			db.clearQuestion(mCorrectRoundQuestionIds.elementAt(i).intValue());
		}		
		
		mCorrectRoundQuestionIds.removeAllElements();
		
		mOrderedQuestions = db.getRandomUnansweredQuestionIds(mRoundLength);
		// mQuestionIndex is still 0 from the reset in nextQuestion, so this takes the first id of
		// the new batch; the answer and joker slots drawn in that nextQuestion call, before the
		// score screen, are used for this question.
		mQuestionNumber = mOrderedQuestions[mQuestionIndex];
		
		if (mUseSound) {
			GameRes.playSound(R.raw.whistle_start);
		}	
		
		displayQuestion();
		startCountdown(false);
		
	}

	/**
	 * Draws the question state from fields alone, so it serves both a fresh question and a
	 * restore. It refreshes the counters, reloads the question row, places the answers by slot,
	 * checks a saved choice again and hides joker slots again.
	 */
	private void displayQuestion() {

		mDisplayState = DISPLAY_QUESTION;
		
		mRoundLayout.setVisibility(View.GONE);
		mQuestionLayout.setVisibility(View.VISIBLE);
		
		// Change numbering display depending on game type (rounds or continuous)
		if (mGameType == GAME_TYPE_ROUNDS) {
			// In rounds mode the header shows right answers so far out of the round length, and
			// the question number counts from 1.
			String progress = String.format(getResources().getString(R.string.in_game_progress_rounds),
					mCorrectRoundQuestionIds.size(), mRoundLength);
			mQuizProgressTextView.setText(progress);
			
			String questionNumber = String.format(getResources().getString(R.string.in_game_question_number_rounds), 
					(mQuestionsAnswered + 1), mRoundLength);
			mQuestionNumTextView.setText(questionNumber);				
			
			String roundNumber = String.format(getResources().getString(R.string.in_game_question_round_number), 
					(mRoundNumber + 1));
			mQuestionRoundNumTextView.setText(roundNumber);
			mQuestionRoundNumTextView.setVisibility(View.VISIBLE);
		} else {
			// In continuous mode the header shows db progress out of the total question count
			// instead.
			String progress = String.format(getResources().getString(R.string.in_game_progress),				
					db.getProgress(), db.getTotalQuestions());
			mQuizProgressTextView.setText(progress);
			
			String questionNumber = String.format(getResources().getString(R.string.in_game_question_number), 
					(mQuestionsAnswered + 1));
			mQuestionNumTextView.setText(questionNumber);	
			mQuestionRoundNumTextView.setVisibility(View.GONE);
		}
		
		// The previous cursor is released before a new one is managed, so repeated calls do not
		// pile up open cursors.
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		mCursor = questionsDb.getQuestion(mQuestionNumber);
        startManagingCursor(mCursor);
        // Only the first row is read; the result must hold the columns question, answer1, answer2
        // and answer3.
        mCursor.moveToFirst();
        
        mQuestionText = mCursor.getString(mCursor.getColumnIndex("question"));
        mAnswer1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
        mAnswer2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
        mAnswer3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
        
        mQuestionTextView.setText(mQuestionText);
        mNextQuestionButton.setText(R.string.cmd_answer_question);
        
		mAnswer1RadioButton.setVisibility(View.VISIBLE);
		mAnswer2RadioButton.setVisibility(View.VISIBLE);
		mAnswer3RadioButton.setVisibility(View.VISIBLE);
	    	
		mAnswer1TextView.setVisibility(View.GONE);
		mAnswer2TextView.setVisibility(View.GONE);
		mAnswer3TextView.setVisibility(View.GONE);
		
		// clearCheck comes before the saved choice is restored; through the group listener it
		// disables the answer button, and a later setChecked enables it again.
		mAnswersRadioGroup.clearCheck();
		
		// Text is set depending on position
        if (mAnswer1Position == 1) {
        	mAnswer1RadioButton.setText(mAnswer1);
        } else if (mAnswer1Position == 2) {
        	mAnswer2RadioButton.setText(mAnswer1);
        } else {
        	mAnswer3RadioButton.setText(mAnswer1);
        }

        if (mAnswer2Position == 1) {
        	mAnswer1RadioButton.setText(mAnswer2);
        } else if (mAnswer2Position == 2) {
        	mAnswer2RadioButton.setText(mAnswer2);
        } else {
        	mAnswer3RadioButton.setText(mAnswer2);
        }
        
        if (mAnswer3Position == 1) {
        	mAnswer1RadioButton.setText(mAnswer3);
        } else if (mAnswer3Position == 2) {
        	mAnswer2RadioButton.setText(mAnswer3);
        } else {
        	mAnswer3RadioButton.setText(mAnswer3);
        }
        
        // The button starts disabled; if a saved choice is checked below, the group listener
        // enables it again.
        mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_answer_question_off, 0, 0, 0);
		mNextQuestionButton.setEnabled(false);
		
		// mCheckedAnswer is non-zero here only after fromByteArray, because nextQuestion sets it
		// to 0 before showing a new question.
		if (mCheckedAnswer == 1) {
			mAnswer1RadioButton.setChecked(true);	
        } else if (mCheckedAnswer == 2) {
        	mAnswer2RadioButton.setChecked(true);	
        } else if (mCheckedAnswer == 3) {
        	mAnswer3RadioButton.setChecked(true);	
        }
		
        // Make the joker changes
        
		if (mNumJokersUsed > 0) {
			
			// Jokers already spent on this question are applied again so a restored screen hides
			// the same slots: the first joker slot is hidden for one or two jokers, the second
			// only for two.
			if (mJokerPosition1 == 1) {
				mAnswer1RadioButton.setVisibility(View.GONE);
				mAnswer1RadioButton.setChecked(false);
			} else if (mJokerPosition1 == 2) {
				mAnswer2RadioButton.setVisibility(View.GONE);
				mAnswer2RadioButton.setChecked(false);
			} else if (mJokerPosition1 == 3) {
				mAnswer3RadioButton.setVisibility(View.GONE);
				mAnswer3RadioButton.setChecked(false);
			}

		}
		
		if (mNumJokersUsed == 2) {
			
			if (mJokerPosition2 == 1) {
				mAnswer1RadioButton.setVisibility(View.GONE);
				mAnswer1RadioButton.setChecked(false);
			} else if (mJokerPosition2 == 2) {
				mAnswer2RadioButton.setVisibility(View.GONE);
				mAnswer2RadioButton.setChecked(false);
			} else if (mJokerPosition2 == 3) {
				mAnswer3RadioButton.setVisibility(View.GONE);
				mAnswer3RadioButton.setChecked(false);
			}

		}
		
		mQuestionView.invalidate();		
		
	}
	
	/**
	 * Shows the answer state: text views replace the radios, the player's choice is bold, every
	 * line first gets a cross, and the correct slot then gets a tick.
	 */
	public void displayAnswer() {

		mDisplayState = DISPLAY_ANSWER;
		
		mRoundLayout.setVisibility(View.GONE);
		mQuestionLayout.setVisibility(View.VISIBLE);
		
		if (mGameType == GAME_TYPE_ROUNDS) {
			String progress = String.format(getResources().getString(R.string.in_game_progress_rounds),
					mCorrectRoundQuestionIds.size(), mRoundLength);
			mQuizProgressTextView.setText(progress);
			
			String roundNumber = String.format(getResources().getString(R.string.in_game_question_round_number), 
					(mRoundNumber + 1));
			mQuestionRoundNumTextView.setText(roundNumber);
			mQuestionRoundNumTextView.setVisibility(View.VISIBLE);
		} else {
			String progress = String.format(getResources().getString(R.string.in_game_progress),				
					db.getProgress(), db.getTotalQuestions());
			mQuizProgressTextView.setText(progress);
			
			mQuestionRoundNumTextView.setVisibility(View.GONE);
		}
		
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		// The row is queried again because, after a restore, no cursor or answer strings exist
		// yet.
		mCursor = questionsDb.getQuestion(mQuestionNumber);
        startManagingCursor(mCursor);
        mCursor.moveToFirst();
        
        mQuestionText = mCursor.getString(mCursor.getColumnIndex("question"));
        mAnswer1 = mCursor.getString(mCursor.getColumnIndex("answer1"));
        mAnswer2 = mCursor.getString(mCursor.getColumnIndex("answer2"));
        mAnswer3 = mCursor.getString(mCursor.getColumnIndex("answer3"));
        
        // In this state the number line shows whether the answer was right instead of the question
        // number.
        if (mQuestionAnsweredCorrectly) {
        	mQuestionNumTextView.setText(R.string.in_game_question_correct);
        } else {
        	mQuestionNumTextView.setText(R.string.in_game_question_wrong);
        }
        
        mQuestionTextView.setText(mQuestionText);
        
		mAnswer1RadioButton.setVisibility(View.GONE);
		mAnswer2RadioButton.setVisibility(View.GONE);
		mAnswer3RadioButton.setVisibility(View.GONE);
	    	
		mAnswer1TextView.setVisibility(View.VISIBLE);
		mAnswer2TextView.setVisibility(View.VISIBLE);
		mAnswer3TextView.setVisibility(View.VISIBLE);
		
		// The bold style marks the slot the player picked; with no choice, all three stay plain.
		mAnswer1TextView.setTextAppearance(this, mCheckedAnswer == 1 ? R.style.bold_style : R.style.plain_style);
		mAnswer2TextView.setTextAppearance(this, mCheckedAnswer == 2 ? R.style.bold_style : R.style.plain_style);
		mAnswer3TextView.setTextAppearance(this, mCheckedAnswer == 3 ? R.style.bold_style : R.style.plain_style);
			    		        
		mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		mAnswer2TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		mAnswer3TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
		        
		// With show-answers off, only the first text view is used and it holds the chosen answer
		// whatever its slot; it gets a tick only when the choice was right, and with no choice (a
		// timeout) nothing is shown.
		if (mShowAnswers == false) {
			mAnswer2TextView.setVisibility(View.GONE);
			mAnswer3TextView.setVisibility(View.GONE);
			
			if (mCheckedAnswer == 0) {
				mAnswer1TextView.setVisibility(View.GONE);
			} else if (mCheckedAnswer > 0) {
			
				// Only show the answer that was chosen
				
	 	        if (mAnswer1Position == mCheckedAnswer) {
	 	        	mAnswer1TextView.setText(mAnswer1);
	 	        } else if (mAnswer2Position == mCheckedAnswer) {
	 	        	mAnswer1TextView.setText(mAnswer2);
	 	        } else if (mAnswer3Position == mCheckedAnswer) {
	 	        	mAnswer1TextView.setText(mAnswer3);
	 	        }
			       	
	 	        if (mAnswer1Position == mCheckedAnswer) {
			           mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
			        }
	 	        
	 	        mAnswer1TextView.setTextAppearance(this, R.style.bold_style);
	 	        
			}
		} else {
			// Otherwise each answer goes into the text view of its own slot, and the correct
			// slot's cross is replaced by a tick.
			if (mAnswer1Position == 1) {
				mAnswer1TextView.setText(mAnswer1);
				mAnswer1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
			} else if (mAnswer1Position == 2) {
				mAnswer2TextView.setText(mAnswer1);
				mAnswer2TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
			} else {
				mAnswer3TextView.setText(mAnswer1);
				mAnswer3TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tick, 0, 0, 0);
			}
			
		    if (mAnswer2Position == 1) {
				mAnswer1TextView.setText(mAnswer2);
			} else if (mAnswer2Position == 2) {
				mAnswer2TextView.setText(mAnswer2);
			} else {
				mAnswer3TextView.setText(mAnswer2);
			}
		
			if (mAnswer3Position == 1) {
				mAnswer1TextView.setText(mAnswer3);
			} else if (mAnswer3Position == 2) {
				mAnswer2TextView.setText(mAnswer3);
			} else {
				mAnswer3TextView.setText(mAnswer3);
			}
		} 	
		
		// The state is now DISPLAY_ANSWER, so the same button's click listener calls nextQuestion.
		mNextQuestionButton.setText(R.string.cmd_next_question);
		mNextQuestionButton.setEnabled(true);
		
		mNextQuestionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_icon_next_question, 0, 0, 0);
        
		// There may have been a joker used during the last question
		if (mNumJokersUsed > 0) {
			
			// The slots that jokers hid on the question screen stay hidden on the answer screen.
			if (mJokerPosition1 == 1) {
				mAnswer1TextView.setVisibility(View.GONE);
			} else if (mJokerPosition1 == 2) {
				mAnswer2TextView.setVisibility(View.GONE);
			} else if (mJokerPosition1 == 3) {
				mAnswer3TextView.setVisibility(View.GONE);
			}

		}
		
		if (mNumJokersUsed == 2) {
			
			if (mJokerPosition2 == 1) {
				mAnswer1TextView.setVisibility(View.GONE);
			} else if (mJokerPosition2 == 2) {
				mAnswer2TextView.setVisibility(View.GONE);
			} else if (mJokerPosition2 == 3) {
				mAnswer3TextView.setVisibility(View.GONE);
			}

		}
		
		mQuestionView.invalidate();

	}
	
	/**
	 * Shows the round result. On a loss the next-round button is hidden, so a lost round ends at
	 * this screen, and onPause marks such a game as not resumable.
	 */
	public void displayRoundScore() {
		
		mDisplayState = DISPLAY_ROUND_SCORE;
		
		mQuestionLayout.setVisibility(View.GONE);
		mRoundLayout.setVisibility(View.VISIBLE);
		
		// Example: 6 of 10 right shows 6 out of 10 with the win text and the next-round button.
		int correctAnswers = mCorrectRoundQuestionIds.size();
		
		String score = String.format(getResources().getString(R.string.in_game_round_score),
				correctAnswers, mRoundLength);
		mRoundScoreResultTextView.setText(score);
		
		// If the user got half or more of the answers correct they complete the round successfully
		
		if (correctAnswers >= mRoundLength / 2) {
			mRoundScoreTextView.setText(R.string.in_game_round_win);
			mNextRoundButton.setVisibility(View.VISIBLE);			
		} else {
			mRoundScoreTextView.setText(R.string.in_game_round_lose);
			mNextRoundButton.setVisibility(View.GONE);
		}
				
		mQuestionView.invalidate();
		
	}
	
	/**
	 * Does nothing unless a question is showing, a joker is left and fewer than two were spent on
	 * this question. Each call hides and unchecks the next wrong-answer slot.
	 */
	public void useJoker() {
		
		if (mDisplayState == DISPLAY_QUESTION && mJokersAvailable > 0 && mNumJokersUsed < 2) {
			
			// Both counters change before the branch, so the updated mNumJokersUsed picks which of
			// the two slots to hide.
			mJokersAvailable--;
			mNumJokersUsed++;
			if (mUseSound) {
				GameRes.playSound(R.raw.joker);
			}
			
			if (mNumJokersUsed == 1) {
				
				if (mJokerPosition1 == 1) {
					mAnswer1RadioButton.setVisibility(View.GONE);
					mAnswer1RadioButton.setChecked(false);
				} else if (mJokerPosition1 == 2) {
					mAnswer2RadioButton.setVisibility(View.GONE);
					mAnswer2RadioButton.setChecked(false);
				} else if (mJokerPosition1 == 3) {
					mAnswer3RadioButton.setVisibility(View.GONE);
					mAnswer3RadioButton.setChecked(false);
				}
				
			} else if (mNumJokersUsed == 2) {
				
				if (mJokerPosition2 == 1) {
					mAnswer1RadioButton.setVisibility(View.GONE);
					mAnswer1RadioButton.setChecked(false);
				} else if (mJokerPosition2 == 2) {
					mAnswer2RadioButton.setVisibility(View.GONE);
					mAnswer2RadioButton.setChecked(false);
				} else if (mJokerPosition2 == 3) {
					mAnswer3RadioButton.setVisibility(View.GONE);
					mAnswer3RadioButton.setChecked(false);
				}
				
			} 
			
			// Show toast telling number of remaining jokers
			String s = getResources().getString(R.string.in_game_joker_used_none);
			
			// The toast text depends on how many jokers remain: one string for 0, one for 1 and
			// one for 2 or more.
			if (mJokersAvailable == 1) {
				s = String.format(getResources().getString(R.string.in_game_joker_used_single),
						mJokersAvailable);
			} else if (mJokersAvailable >= 2) {
				s = String.format(getResources().getString(R.string.in_game_joker_used_plural),
						mJokersAvailable);
			}
						
			// A short toast reports how many jokers remain.
			Toast t = Toast.makeText(this, s, Toast.LENGTH_SHORT);		    
			t.show();
			
			mQuestionView.invalidate();

		
		}
		
	}
	
	/**
	 * Menu item id for the joker entry; onOptionsItemSelected matches on it.
	 */
	private static final int JOKER_ITEM = 0;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Add joker menu item
		menu.removeGroup(Menu.NONE);
		// The item is dropped and added again each time the menu is prepared, so it appears only
		// while useJoker's own conditions hold.
		if (mDisplayState == DISPLAY_QUESTION && mNumJokersUsed < 2 && mJokersAvailable > 0)
			menu.add(Menu.NONE, JOKER_ITEM, Menu.NONE, R.string.in_game_use_joker_menu).setIcon(R.drawable.joker_icon);
			
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		
		// Only the joker item is handled; any other id returns false.
		switch (item.getItemId()) {
			case JOKER_ITEM:
				useJoker();
				result = true;
				break;
		}
		
		return result;
		
	}
	
	/**
	 * Called when the activity is re-initialized after having been shutdown
	 * (i.e. after an orientation change) - onRestoreInstanceState(Bundle) is
	 * called after onStart() and before onPostCreate(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(getClass().getName(), "onRestoreInstance()");
		
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}
	
	/**
	 * Called before an activity is shut down, so that it's state can be stored
     * and restored later e.g. after an orientation change
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		Log.d(getClass().getName(), "onSaveInstance()");
		
		saveState(outState);
	}
	
	// Save state when the activity will be restarted
	public Bundle saveState(Bundle outState) {
		
	    if (outState != null) {
	        // The Bundle carries the same byte layout as the resume file, plus GAME_ACTION set to
	        // GAME_RESUME.
	        outState.putByteArray("state_data", this.toByteArray());
	        outState.putInt(GAME_ACTION, GAME_RESUME); // Set the game state so we can resume immediately
	        
	        Log.d(getClass().getName(), "saveState() successful");
	    }
	    
	    return outState;
	}
	
	// Restore state when resuming after the activity was shut down
	public void restoreState(Bundle inState) {
		
	    if (inState != null) {
	        fromByteArray(inState.getByteArray("state_data"));
	        
	        Log.d(getClass().getName(), "restoreState() successful");
	        
	    	// Uses the same dispatch as the file resume in onCreate, so both restore paths redraw
	    	// the screen the same way.
	    	if (mDisplayState == DISPLAY_QUESTION) {
				displayQuestion();
				startCountdown(true);				
			} else if (mDisplayState == DISPLAY_ANSWER) {
			    displayAnswer();
			} else if (mDisplayState == DISPLAY_ROUND_SCORE) {
				displayRoundScore();								
			}
	    }
	    
	}
	
	// Convert to byte array
	public byte[] toByteArray() {
		    	
		// The write order here is the byte format: fromByteArray reads the same fields in the same
		// order, so a field added, removed or moved must change both.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);
    	
    	try {
    		os.writeBoolean(mUseCountdown);
    		os.writeBoolean(mShowAnswers);
    		os.writeInt(mGameType);
    		os.writeInt(mRoundLength);
    		os.writeInt(mCountdown);
    		os.writeLong(mCountdownStart);
    		// The current time is written where fromByteArray reads mCountdownPause, so on resume
    		// the time since serialization counts as paused.
    		os.writeLong(System.currentTimeMillis());
    		os.writeInt(mQuestionNumber);    		    		   
        			
    		// The choice is read from the radios rather than mCheckedAnswer, so a selection not
    		// yet submitted is kept; the radios stay checked on the answer screen until
    		// displayQuestion clears them.
    		int checkedAnswer = 0;
                    		
    		if (mAnswer1RadioButton.isChecked()) {
    			checkedAnswer = 1;
    		} else if (mAnswer2RadioButton.isChecked()) {
    			checkedAnswer = 2;
    		} else if (mAnswer3RadioButton.isChecked()) {
    			checkedAnswer = 3;
    		}
    		
    		os.writeInt(checkedAnswer);
    		os.writeInt(mAnswer1Position);
    		os.writeInt(mAnswer2Position);
    		os.writeInt(mAnswer3Position);
    		os.writeInt(mQuestionsAnswered);
    		os.writeInt(mDisplayState);
    		os.writeBoolean(mQuestionAnsweredCorrectly);
    		os.writeInt(mQuestionIndex);
    		os.writeInt(mRoundNumber);
    		os.writeInt(mMaximumRound);
    		os.writeInt(mJokersAvailable);
    		os.writeInt(mJokerPosition1);
    		os.writeInt(mJokerPosition2);
    		os.writeInt(mNumJokersUsed);
    		
    		// Each list is written with its length first, so fromByteArray knows how many ints
    		// follow; a null mCorrectRoundQuestionIds is written as an empty list.
    		os.writeInt(mOrderedQuestions.length);
    		for (int i = 0; i < mOrderedQuestions.length; i++) {
    			os.writeInt(mOrderedQuestions[i]);
    		}
    		    		
    		if (mCorrectRoundQuestionIds == null) {
    			os.writeInt(0);   			
    		} else {
    			os.writeInt(mCorrectRoundQuestionIds.size());   			
 
    			for (int i = 0; i < mCorrectRoundQuestionIds.size(); i++) {
    				os.writeInt(mCorrectRoundQuestionIds.elementAt(i).intValue());
    			}
    		}
    		
	    	return baos.toByteArray();
    	} catch (Exception e) {
    		Log.e(getClass().getName(), e.toString());
    	}
    
    	// Returns null when writing fails; fromByteArray ignores a null array.
    	return null;
    }

	// Convert from byte array
		public void fromByteArray(byte[] byteArray) {
			
			// A null array leaves every field unchanged. If a read fails partway, the fields read
			// so far are updated and the rest keep their old values.
			if (byteArray != null) {
			
				DataInputStream is = new DataInputStream(new ByteArrayInputStream(byteArray));
				
		    	try {
		    		mUseCountdown = is.readBoolean();
					mShowAnswers = is.readBoolean();
					
					mGameType = is.readInt();
					mRoundLength = is.readInt();
					mCountdown = is.readInt();
					
					mCountdownStart = is.readLong();
					// Pairs with the timestamp toByteArray writes, so the countdown resumes as if
					// paused at serialization.
					mCountdownPause = is.readLong();
					
					mQuestionNumber = is.readInt();
					
					// A restored choice is checked again by displayQuestion.
					mCheckedAnswer = is.readInt();
					
					mAnswer1Position = is.readInt();
					mAnswer2Position = is.readInt();
					mAnswer3Position = is.readInt();
					
					mQuestionsAnswered = is.readInt();
					mDisplayState = is.readInt();
					
					mQuestionAnsweredCorrectly = is.readBoolean();
					
					mQuestionIndex = is.readInt();
					
					mRoundNumber = is.readInt();
					mMaximumRound = is.readInt();
					
					mJokersAvailable = is.readInt();
					mJokerPosition1 = is.readInt();
					mJokerPosition2 = is.readInt();
					mNumJokersUsed = is.readInt();
									
					int numQuestions = is.readInt();
					
					mOrderedQuestions = new int[numQuestions];
					
					for (int i = 0; i < numQuestions; i++) {
						mOrderedQuestions[i] = is.readInt();
					}
					
					numQuestions = is.readInt();
					
					// The list is always rebuilt, so after a full read it is never null, even when
					// the saved count is 0.
					mCorrectRoundQuestionIds = new Vector <Integer>();
					
					for (int i = 0; i < numQuestions; i++) {
						mCorrectRoundQuestionIds.addElement(new Integer(is.readInt()));
					}
								
		    	} catch (Exception e) {
		    		Log.e(getClass().getName(), e.toString());
		    	}
		    	
		    }
		}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		Log.d(getClass().getName(), "onPause()");
		
		try {
			// Ends the countdown loop without joining. The saved bytes still hold the current
			// start time, so the countdown can be resumed later, and onResume resumes it from the
			// pause time kept here.
			mCountdownThreadTerminated = true;
			// The pause time is kept so startCountdown(true) can move the start forward by the
			// time spent paused.
			mCountdownPause = System.currentTimeMillis();
			
			if (mUseSound) {
				GameRes.pauseSounds();
			}
			
			// The state is written on each pause, so the file holds the latest game for a later
			// GAME_RESUME start.
			IxtalioTools.saveByteArrayToFile(this, GAMESTATE_FILENAME, this.toByteArray());
			
			// A lost round's score screen is flagged as not resumable; any other state, including
			// a passed round's score, can be resumed. Example: 4 right of 10 is below 5, so the
			// flag is false.
			if (mDisplayState == DISPLAY_ROUND_SCORE && mCorrectRoundQuestionIds.size() < (mRoundLength / 2)) {
				db.setGameCanResume(false);
			} else {
				db.setGameCanResume(true);
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();		
						
	}	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Restarts a countdown that onPause ended while a question showed.
		if (mCountdownThreadTerminated && mDisplayState == DISPLAY_QUESTION) {
			startCountdown(true);
		}
	}
	
	/**
	 * Every 100 ms the loop computes mCountdown from the wall clock rather than counting ticks, so
	 * late wake-ups do not slow it, and posts the redraw to the UI thread because views may only
	 * be touched there.
	 */
	public void run() {
				
		// Using a countdown timer in a separate thread
		while (mCountdownThreadTerminated == false) {
			
			try {
				Thread.sleep(100);
			} catch (Exception e) {}			
			
			// Example: 4,370 ms after the start gives 43; at 10,000 ms or more it reaches 100.
			mCountdown = (int)((System.currentTimeMillis() - mCountdownStart) / 100);
				
			// The posted runnable reads mCountdown when it runs, which may be a little after this
			// pass.
			runOnUiThread(new Runnable () {
			            public void run () {
			                  updateCountdown(mCountdown);
			            }
			});    
				
			// Setting the flag before posting answerQuestion ends this loop after the current
			// pass, so the timeout answers only once, and not at all if the player answered
			// first. With nothing checked, mCheckedAnswer is 0, which never equals a position of
			// 1 to 3, so the question counts as wrong.
			if (mCountdown >= 100) {
				mCountdownThreadTerminated = true;
				    				
				runOnUiThread(new Runnable () {
			        public void run () {
			        	if (mDisplayState == DISPLAY_QUESTION) {
			        		answerQuestion();
			        	}
			        }
				});					
			} 				
		}	

	}
	
	/**
	 * Sets the stop flag and waits for the thread to finish its current pass, at most about one
	 * sleep, then stops the countdown sound. Nothing happens when the countdown option is off or
	 * no thread is alive.
	 */
	public void stopCountdown() {
		
		// Stop the countdown thread
		
		if (mUseCountdown) {
		
			if (mCountdownThread != null && mCountdownThread.isAlive() == true) {
		
				mCountdownThreadTerminated = true;
		
				try {
					mCountdownThread.join();
					if (mUseSound) {
						GameRes.stopSound(R.raw.countdown);
					}
					
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
				}
			}
		}
		
	}
	
	/**
	 * Stops any running thread first, so only one loop runs at a time. A fresh start zeroes the
	 * count and restarts the sound; a resume moves the start forward by the paused time. Example:
	 * started at 10,000 ms, paused at 13,000, resumed at 20,000: the start becomes 17,000, elapsed
	 * time is 3,000 ms, and the sound seeks to 3,000 ms.
	 */
	public void startCountdown(boolean resume) {
		
		// Launch new thread to start countdown
		
		if (mUseCountdown) {
		
			stopCountdown();
		
			mCountdownThreadTerminated = false;
			
			if (resume == false) {
			
				if (mUseSound) {
					GameRes.playSoundFromStart(R.raw.countdown);
				}
			
				mCountdown = 0;
				mCountdownPause = 0;
				mCountdownStart = System.currentTimeMillis();
				
			} else {
				
				// Adjust start time so there is no jump in countdown progress
				mCountdownStart = mCountdownStart + (System.currentTimeMillis() - mCountdownPause);
				long elapsedTime = System.currentTimeMillis() - mCountdownStart;
			
				if (mUseSound) {
					GameRes.playSoundFromPosition(R.raw.countdown, (int)elapsedTime);
				}
			}
			
			// Draws the bar at once with the current count, before the thread's first tick 100 ms
			// later; on resume this is the saved count.
			updateCountdown(mCountdown);
		
			mCountdownThread = new Thread(this);
			mCountdownThread.start();
		}
		
	}
	
	/**
	 * Rebuilds the title image on each call: it clears the reused bitmap, draws the background,
	 * then draws the filled bar clipped to a width proportional to countdown.
	 */
	public void updateCountdown(int countdown) {
		
		// If the background failed to decode in onCreate, it stays null and nothing is drawn.
		if (mProgressBarBitmap != null) {
			
			if (mProgress == null) {
				// Created once at the background's size and reused for every later redraw.
				mProgress = Bitmap.createBitmap(mProgressBarBitmap.getWidth(), mProgressBarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}
			
			Canvas c = new Canvas(mProgress);				
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			c.drawBitmap(mProgressBarBitmap, 0, 0, null);
			
			int progressBarX = 98;
			int progressBarY = 60;
			float ratio = 2.0f;
			
			// Move the progress bar depending on the device screen size
			switch (mProgress.getWidth()) {
				case 240: progressBarX = 9; progressBarY = 49; ratio = 1.6f; break;
				case 320: progressBarX = 13; progressBarY = 66; ratio = 2.2f; break;
				case 480: progressBarX = 20; progressBarY = 100; ratio = 3.3f; break;
			}
			
			// At 100 the whole filled bar is drawn; from 1 to 99 it is clipped. Example at width
			// 320, countdown 50: the clip runs from x 13 to 13 + 50 × 2.2 = 123. At 0 only the
			// background shows, and values above 100 take the clipped path.
			if (countdown == 100) {
				c.drawBitmap(mProgressBarFilledBitmap, progressBarX, progressBarY, null);
			} else if (countdown > 0) {				
				c.save();
				c.clipRect(progressBarX, progressBarY, progressBarX + countdown * ratio, progressBarY + mProgressBarFilledBitmap.getHeight());
				c.drawBitmap(mProgressBarFilledBitmap, progressBarX, progressBarY, null);
				c.restore();
			}
			
			mQuestionTitleImageView.setImageBitmap(mProgress);
			mQuestionView.invalidate();
				
		}
		
	}	
	
}
