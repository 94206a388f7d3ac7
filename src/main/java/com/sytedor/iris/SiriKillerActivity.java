/*
 * Runs the assistant's main screen. A question comes from the speech recognizer or from the
 * editable query field, and dispatchQuery sends it through SiriStartEngine.digAnswer. The engine
 * replies by posting message codes to mProgressHandler, which reads the static mSfArray, fills
 * mList (the backing list of CustomListAdapter) with typed rows, speaks the answer through
 * TextToSpeech and starts phone, alarm, calendar, location or social helpers for action answers.
 * Much state is shared through static fields and through flags on C (sequencer, fromMem, action,
 * speech2text, exitcheck, variableX), so the order of recognizer callbacks, handler messages and
 * lifecycle methods decides what is shown. onCreate must run initializeVariables before init,
 * because init binds the adapter that initializeVariables creates.
 */
package com.sytedor.iris;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.sytedor.assist.AlarmAction;
import com.sytedor.assist.CalenderAction;
import com.sytedor.assist.GeneralUtility;
import com.sytedor.assist.ImageLoader;
import com.sytedor.assist.IrisActions.v_actions;
import com.sytedor.assist.IrisLocationListener;
import com.sytedor.assist.LocationAction;
import com.sytedor.assist.Opener;
import com.sytedor.assist.PhoneAction;
import com.sytedor.assist.SocialAction;
import com.sytedor.assist.VoiceActionListener;
import com.sytedor.assist.fileOperationUtility;
import com.sytedor.contsants.C;
import com.sytedor.contsants.FridayApplets;
import com.sytedor.faceted.FacetedFeatures;
import com.sytedor.faceted.VideoFeature;
import com.sytedor.innovate.GlowButton;
import com.sytedor.irismeth.WebShow;
import com.sytedor.mannual.Taber;
import com.sytedor.social.FbAction;
import com.sytedor.social.TwitterActions;
import com.sytedor.util.AlaramUtil;
import com.sytedor.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The activity is also the init listener for the engine created in onActivityResult after a passed
 * data check; its onInit body is empty, so that engine keeps its default language, while
 * createTextToSpeech installs its own listener that sets one.
 */
public class SiriKillerActivity extends FragmentActivity implements OnInitListener {
    public static final String TAG = "iris";
    /**
     * Stays null until the data check in onActivityResult passes (API 15 and lower) or
     * createTextToSpeech runs (newer levels); every use below checks for null first, so without an
     * engine speech is simply skipped.
     */
    private TextToSpeech mTts;
    GlowButton speakButton;
    /**
     * While this list is non-empty, recognizer results go to its first element instead of becoming
     * a query, and recognizer errors add no error row.
     */
    List<VoiceActionListener> mVoiceListeners;
    /**
     * Set to this activity in onCreate; getContext, toast and several casts to Activity or
     * SiriKillerActivity depend on it, so they must not run before onCreate.
     */
    static Context mContext;
    CustomListAdapter mAdapter;
    TextView tv_userQuery;
    EditText ed_userQuery;
    /**
     * Rows are IrisListItem objects whose itemType picks the row style; each new answer or query
     * clears the list before its rows are added.
     */
    ArrayList<IrisListItem> mList;
    static boolean hasSpeech = true;
    ListView mSearchesList;

    /**
     * Answer set read by mProgressHandler; element 0 carries the query, the speakable text, the
     * action fields and the logo data, so most handler branches need at least one element.
     */
    public static ServerForm[] mSfArray;
    ProgressDialog mDialog;
    String mAnswer;
    String mSpeakableAnswer;
    /**
     * History of answer arrays filled by storeSF; mProgressHandler copies its size into C.sfaPos
     * before storing.
     */
    public static ArrayList<ServerForm[]> sfarraylist;
    FridayLoginOverlay mLoginOverlay;
    LinearLayout mVideoLayout;
    VideoFeature mVideoFeature;
    /**
     * These three are overwritten by restorePreferences in onCreate, where question speech
     * defaults to off, answer speech to on and the timeout to 15.
     */
    static boolean qSpeechEnabled = true;
    static boolean aSpeechEnabled = true;
    static int mNetworkTimeout = 15;
    /**
     * Set true by dispatchQuery and back to false when mProgressHandler handles any message.
     */
    static boolean mIsLoadingMode = false;
    public static float mScale;
    /**
     * True while the read-only query TextView is visible and false while the EditText is; putEd
     * and putTV flip it, and onBackPressed uses it to leave typing mode first.
     */
    public static boolean mIsTView = true;
    /**
     * Gates typed queries on the editor's Done key and decides whether a long press on the speak
     * button opens the editor (true) or runs RESET (false).
     */
    public static boolean mActivate = true;
    public static int mDisplayHeight = 0;
    public static int mDisplayWidth = 0;
    public static int activeActionType = 0;
    private static String mUUID;
    public static String mUserAgentString;
    public static IrisLocationListener mLocationListener;
    private LocationManager mLocationManager;
    private String mProvider;
    /**
     * Id of the selected tab, either R.id.tab_normal or R.id.tab_friday; it goes into every
     * ServerQuery and decides the extras of the logo button.
     */
    int mType;
    private PrefUtil mPrefUtil;
    private static SpeechRecognizer mRecognizer;
    TextView tv_action;
    /**
     * Set by stopListening and cleared when a listening round starts; while it is true, recognizer
     * errors add no error row.
     */
    boolean stoppedListening = false;
    public Handler speekButtonHandler;
    boolean resumingList = false;
    boolean isInAction = false;
    boolean isVideoView = false;
    boolean isFromSearch = false;
    /**
     * Last text recognized by speechToText, read by mProgressHandler when the dictation message
     * code arrives.
     */
    String mVoiceResult = "nirisn";
    /**
     * Random code from 2000 to 2499 chosen by each speechToText call; the result is posted as
     * reqcode + 1000, so 3000 to 3499, clear of the fixed codes 99 to 102 and 987.
     */
    int reqcode = 0;
    int resultcode = -1;
    WebView mAdWebView;
    public static int shpos = 0;
    ViewGroup mContainer;

    ImageLoader mImageLoader;
    /**
     * Receives the engine's answer codes plus the internal 987 and dictation codes; it is created
     * in init, so nothing may post to it before init runs.
     */
    Handler mProgressHandler;
    SiriStartEngine mEngine;
    Tab mTab_normal;
    Tab mTab_friday;
    RelativeLayout mFullLayout;

    public void playButtonSound(int type) {

        // Only API level 15 and lower get these cues: 9000 plays R.raw.init when the recognizer is
        // ready and 9001 plays R.raw.start at the end of speech; any other code plays nothing.
        if (android.os.Build.VERSION.SDK_INT <= 15) {
            int id = -1;
            switch (type) {
                case 9000:
                    id = R.raw.init;
                    break;
                case 9001:
                    id = R.raw.start;
                    break;
                default:
                    break;
            }
            if (id != -1)
                try {
                    // create returns null when the resource cannot be prepared, hence the check;
                    // the completion listener releases each player once its sound ends.
                    MediaPlayer mp = MediaPlayer.create(this, id);
                    if (mp != null) {
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Acts only while a video is shown: the eye logo header is hidden in landscape and shown again
     * in portrait. This callback runs only for configuration changes the activity declares it
     * handles; otherwise the activity is recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (isVideoView) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    findViewById(R.id.rel_irisEyeLogo).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.rel_irisEyeLogo).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: the layout must be set before initializeVariables looks up views, and
     * initializeVariables must create mAdapter and the tabs before init binds the list and the
     * speak button. The licence dialog is shown on every creation until PREF_EULA is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iris_main);
        mContext = this;
        initializeVariables();
        // Show the Disclaimer if it is first boot up
        if (!getEULA(getApplicationContext()))
            showEULA();
        // Loads the speech and timeout settings into the static fields that dispatchQuery and
        // speak read.
        restorePreferences(getApplicationContext());

        init();
        setLocation();
        try {

            // When launched by a long press of the search key, the speak button is clicked in
            // code; isFromSearch makes that click skip the rate check, so listening starts at
            // once. If init disabled the button for lack of speech input, nothing happens.
            if (getIntent().getAction() != null
                    && getIntent().getAction()
                    .equals("android.intent.action.SEARCH_LONG_PRESS")) {
                if (speakButton.isEnabled()) {
                    isFromSearch = true;
                    speakButton.performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows on every creation whether the installed build carries the debuggable flag.
        toast("debug mode " + isDebuggable(mContext));

    }

    public static String getUserAgentString() {
        return mUserAgentString;
    }

    public boolean isInAction() {
        return isInAction;
    }

    public void setInAction(boolean isInAction) {
        this.isInAction = isInAction;
    }

    /**
     * Builds the list, tabs, login overlay, helpers and editor listeners; it needs the content
     * view already set and must run before init, which binds mAdapter.
     */
    private void initializeVariables() {
        mIsTView = true;
        mList = new ArrayList<SiriKillerActivity.IrisListItem>();
        // Replacing the static history here means each new activity instance starts with an empty
        // history.
        sfarraylist = new ArrayList<ServerForm[]>();
        mAdapter = new CustomListAdapter(SiriKillerActivity.this, mList);
        mFullLayout = ((RelativeLayout) findViewById(R.id.rel_iris_main));
        mLoginOverlay = new FridayLoginOverlay(this,
                findViewById(R.id.overlay_friday_login));
        mLoginOverlay.hide();
        tv_userQuery = (TextView) findViewById(R.id.tv_user_query);
        ed_userQuery = (EditText) findViewById(R.id.ed_user_query);

        // initialize tabs

        mTab_normal = new Tab(mContext, findViewById(R.id.tab_normal));
        mTab_friday = new Tab(mContext, findViewById(R.id.tab_friday));
        mTab_normal.setTag(R.id.tab_normal);
        mTab_friday.setTag(R.id.tab_friday);

        mTab_normal.setIcon(R.drawable.tab_normal);
        mTab_friday.setIcon(R.drawable.tab_friday);

        mTab_normal.setBackground(R.color.irisback);
        mTab_friday.setBackground(R.color.fridayback);
        configureTab(R.id.tab_normal);

        // A throwaway WebView supplies the platform user agent string, exposed statically through
        // getUserAgentString.
        mUserAgentString = new WebView(mContext).getSettings()
                .getUserAgentString();
        mImageLoader = new ImageLoader(mContext);
        mVoiceListeners = new ArrayList<VoiceActionListener>();
        mDialog = new ProgressDialog(mContext, AlertDialog.THEME_TRADITIONAL);
        mEngine = new SiriStartEngine(mContext);
        mPrefUtil = new PrefUtil();
        // Display metrics are read once here; mScale feeds dpToPx, and the stored sizes are not
        // refreshed when the screen rotates.
        mScale = getResources().getDisplayMetrics().density;
        mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
        mDisplayWidth = getResources().getDisplayMetrics().widthPixels;

        ed_userQuery.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Pressing Done while mActivate is true swaps the editor back to the TextView, and putTV
        // returns the typed text, which goes straight to dispatchQuery. Returning true consumes
        // the key; any other action returns false so default handling runs.
        ed_userQuery.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean status = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        & (mActivate == true)) {
                    if (mActivate)
                        dispatchQuery(putTV("", true, false));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is toggled only when the manager reports the editor as not
                    // being the active input target.
                    if (imm != null && !imm.isActive(ed_userQuery)) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                0);
                    }
                    status = true;
                }

                return status;
            }
        });

        // Both tab listeners only reselect their tab; configureTab does all the visual work.
        mTab_normal.setTabListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                configureTab(R.id.tab_normal);

            }
        });
        mTab_friday.setTabListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                configureTab(R.id.tab_friday);

            }
        });

    }

    /**
     * Each tab receives the selected id so it can compare it with the tag set in
     * initializeVariables. The R.id.tab_friday tab changes the background and logo and shows the
     * login overlay whenever FridayLoginOverlay.getUser() returns null; the normal tab always
     * hides the overlay.
     */
    public void configureTab(int which) {
        mType = which;
        mTab_normal.setSelected(mType);
        mTab_friday.setSelected(mType);
        if (mType == R.id.tab_friday) {
            mFullLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.fridayback));
            ((ImageView) findViewById(R.id.imb_iris_about))
                    .setImageResource(R.drawable.friday_logo);
            if (FridayLoginOverlay.getUser() == null)
                mLoginOverlay.show();
            else
                mLoginOverlay.hide();
        } else {
            mFullLayout.setBackgroundColor(mContext.getResources().getColor(
                    R.color.irisback));
            ((ImageView) findViewById(R.id.imb_iris_about))
                    .setImageResource(R.drawable.iris_logo);
            mLoginOverlay.hide();
        }

    }

    /**
     * Returns the most recently created activity instance held in the static mContext, or null
     * before the first onCreate.
     */
    @Deprecated
    public static Context getContext() {
        return SiriKillerActivity.mContext;
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any failure leaves the
            // result false.
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    public static String getVersionName(Context context) {
        // Returns the manifest version name, or the placeholder when the package lookup throws.
        String verName = "unavailable";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            verName = info.versionName;
        } catch (Exception e) {
        }
        return verName;
    }

    private void setLocation() {
        try {
            // The best enabled provider is chosen with an empty Criteria. If none is enabled or
            // the location permission is missing, the calls below throw and the catch only prints
            // the trace, so the listener gets no updates.
            mLocationListener = new IrisLocationListener(mContext);
            mLocationManager = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            mProvider = mLocationManager
                    .getBestProvider(criteria, true);
            Location location = mLocationManager.getLastKnownLocation(mProvider);
            if (location != null) {
                // The server's coordinates are truncated to whole degrees. For example, 12.97 is
                // stored as 12 and -0.6 as 0.
                mLocationListener.onLocationChanged(location);
            }
            // Zero time and zero distance thresholds ask for every update the provider delivers.
            mLocationManager.requestLocationUpdates(mProvider, 0, 0, mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are kept and unregisterVoiceListener removes one occurrence at a time; only the
     * first registered listener ever receives results.
     */
    public void registerVoiceListener(VoiceActionListener object) {
        mVoiceListeners.add(object);
    }

    public void unregisterVoiceListener(VoiceActionListener object) {
        mVoiceListeners.remove(object);
    }

    /**
     * Null-safe because RESET can call it at any time; once the list is empty, recognizer results
     * become queries again.
     */
    public void clearVoiceListeneres() {
        if (mVoiceListeners != null)
            mVoiceListeners.clear();
    }

    public String gettext(int which) {
        // Selector 1 reads the TextView and 2 the EditText; any other value, or a failure, returns
        // an empty string.
        String t = "";
        switch (which) {
            case 1:
                try {
                    t = tv_userQuery.getText().toString();
                } catch (Exception e) {
                }

                break;
            case 2:
                try {
                    t = ed_userQuery.getText().toString();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
        return t;
    }

    public boolean settext(String text, int which) {
        // Selector 1 writes the TextView and falls back to the EditText if that throws; 2 does the
        // reverse. Returns false for any other selector or when both writes fail.
        boolean stats = true;
        if (which == 1) {
            try {
                tv_userQuery.setText(text);
            } catch (Exception e1) {
                try {
                    ed_userQuery.setText(text);

                } catch (Exception e) {
                    e.printStackTrace();
                    stats = false;
                }

            }
        } else if (which == 2) {
            try {
                ed_userQuery.setText(text);
            } catch (Exception e1) {
                try {
                    tv_userQuery.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    stats = false;
                }

            }
        } else {
            stats = false;
        }
        return stats;
    }

    public String putEd(String text, int mode) {
        // Switches the query area to the EditText and returns what the TextView showed before.
        // Mode 1 sets the given text, 2 shows it as a hint, 3 turns the old query into the hint
        // and 4 puts the old query back as editable text; any other mode only switches views. On
        // failure the fixed marker string is returned instead of the query.
        String uq = "";
        try {
            uq = tv_userQuery.getText().toString();
            tv_userQuery.setVisibility(View.GONE);
            ed_userQuery.setVisibility(View.VISIBLE);

            ed_userQuery.requestFocus();
            ed_userQuery.selectAll();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the keyboard only when the manager reports the editor as active after
            // requestFocus.
            if (imm != null && imm.isActive(ed_userQuery)) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            switch (mode) {
                case 1: {
                    ed_userQuery.setText(text);
                }
                    break;
                case 2: {
                    ed_userQuery.setHint(text);
                }
                    break;
                case 3: {
                    ed_userQuery.setHint(uq);
                }
                    break;
                case 4: {
                    ed_userQuery.setText(uq);

                }
                    break;
            }
            // Set only after every step succeeded, so a failure leaves mIsTView unchanged.
            mIsTView = false;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                uq = "1w2";
            } catch (Exception e1) {
            }

        }
        return uq;
    }

    // putTV( T E X T , Boolean OldText, Boolean SetHint );
    public String putTV(String Text, boolean setoldtext, boolean hint) {
        // Reverse of putEd: reads the editor's text, or its hint when hint is true, shows the
        // TextView with either that value (setoldtext) or Text, and returns the value read. For
        // example the Done key calls putTV("", true, false), so typing what time is it shows that
        // text in the TextView and returns it for dispatch. A failure returns the fixed marker
        // string.
        String uq = "";
        try {

            if (!hint)
                uq = ed_userQuery.getText().toString();
            else
                uq = ed_userQuery.getHint().toString();

            ed_userQuery.setVisibility(View.GONE);

            tv_userQuery.setVisibility(View.VISIBLE);
            if (setoldtext)
                tv_userQuery.setText(uq);
            else
                tv_userQuery.setText(Text);
            mIsTView = true;
        } catch (Exception e) {

            e.printStackTrace();
            try {

                uq = "1Q2";

            } catch (Exception e2) {
            }
        }
        return uq;

    }

    public CustomListAdapter getAdapter() {
        return mAdapter;
    }

    private void initLV() {
        // Also called from onBackPressed after a video is dismissed, to rebind the adapter and the
        // click listener.
        mSearchesList = (ListView) findViewById(R.id.lv_main);
        if (mAdapter != null)
            mSearchesList.setAdapter(mAdapter);
        mSearchesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentList, View item, int position,
                                    long id) {
                // The position indexes straight into mAdapter, so the clicked row's ServerForm is
                // what mainListItemClick receives.
                IrisListItem clicked = (IrisListItem) mAdapter.getItem(position);
                mainListItemClick(clicked.sfitem);
            }
        });
    }

    /**
     * Is called when an item in the main list Pressed
     *
     * @param sfitem
     */
    public void mainListItemClick(ServerForm sfitem) {
        // Rows whose form type is R.id.tab_friday go to another package when
        // FridayLoginOverlay.hasFriday reports it present: a form without mDirectAnswer opens
        // Taber, an installed version code above 35 receives a search broadcast with the query,
        // the user and -102, and older versions are launched with a query extra. Without the
        // package, the overlay's store intent opens. Other rows walk message_callback in order.
        try {
            try {

                if (sfitem.type == R.id.tab_friday) {
                    boolean hasFriday = FridayLoginOverlay.hasFriday(mContext);
                    if (hasFriday) {

                        if (sfitem.mDirectAnswer == null) {
                            startActivity(new Intent(this, Taber.class));
                        } else {
                            if (mContext.getPackageManager().getPackageInfo(
                                    "com.sytedor.friday", 0).versionCode > 35) {

                                mContext.sendBroadcast(FridayApplets.IntentBase
                                        .getSearchIntent(
                                                mContext,
                                                sfitem.sQuery,
                                                FridayLoginOverlay.getUser(),
                                                -102));

                            } else {
                                toast("update friday");
                                Intent fridayIntent = mContext
                                        .getPackageManager()
                                        .getLaunchIntentForPackage(
                                                "com.sytedor.friday");
                                // getLaunchIntentForPackage can return null; the
                                // NullPointerException that follows is caught below and the click
                                // then does nothing.
                                fridayIntent.putExtra("query", sfitem.sQuery);
                                mContext.startActivity(fridayIntent);
                            }
                        }
                    } else {
                        mContext.startActivity(mLoginOverlay
                                .getMarketIntentFriday());
                    }
                } else {
                    for (int i = 0; i < sfitem.message_callback.size(); i++) {

                        if (sfitem.message_callback.get(i).startsWith("rtsp://")) {
                            ArrayList<String> videoUrls = new ArrayList<String>();
                            for (int j = 0; j < sfitem.message_callback.size(); j++) {
                                if (sfitem.message_callback.get(j).startsWith(
                                        "http://"))
                                    continue;
                                else
                                    videoUrls.add(sfitem.message_callback.get(j));
                            }
                            // Hiding the list and setting isVideoView lets onBackPressed, onStop,
                            // clearVideo and onConfigurationChanged know a video is shown and
                            // restore the list.
                            mSearchesList.setVisibility(View.GONE);

                            mVideoFeature = FacetedFeatures.setVideoFromList(
                                    videoUrls, mVideoLayout);
                            isVideoView = true;

                            return;

                        } else if (sfitem.message_callback.get(i).startsWith(
                                "##open")) {
                            // An entry starting with ##open goes to Opener with that prefix
                            // removed and the rest trimmed; any other entry opens in WebShow.
                            String open = sfitem.message_callback.get(i)
                                    .replace("##open", "").trim();
                            new Opener(mContext, mProgressHandler).open(open);
                        } else {
                            new WebShow(mContext, sfitem.message_callback.get(i),
                                    1);
                        }

                    }
                }
            } catch (NullPointerException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On an empty history the first check adds the array and the second check then sees size 1 and
     * adds it again, so the first answer takes two slots and every later answer one. Example:
     * after three answers the size is 4.
     */
    private void storeSF(ServerForm[] tsf) {

        // sets back up on inserting the 1st query into the array
        if (sfarraylist.size() == 0)
            sfarraylist.add(tsf);
        if (sfarraylist.size() > 0) {
            sfarraylist.add(tsf);
        }

    }

    private void init() {
        speakButton = (GlowButton) findViewById(R.id.gb_voice_input);
        mVideoLayout = (LinearLayout) findViewById(R.id.lin_special_layout);
        initLV();
        // Message 81 ends the button's loading state and 82 starts loading style 2; returning
        // false lets the message fall through to the handler's own handleMessage.
        speekButtonHandler = new Handler(new Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 81:
                        speakButton.setLoading(false);

                        break;
                    case 82:
                        speakButton.setLoading(true, 2);

                        break;

                }
                return false;
            }
        });

        // Every code first clears the button and the loading flag and, unless C.fromMem is set,
        // stores the history size in C.sfaPos and slides in the question and answer layout. The
        // size is taken before storeSF runs, so the first answer records 0 although the history
        // then holds 2 entries.
        mProgressHandler = new Handler(new Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    speakButton.setLoading(false);
                    setLoadingMode(false);
                    if (!C.fromMem) {
                        C.sfaPos = sfarraylist.size();
                        Animation ani = AnimationUtils.loadAnimation(
                                SiriKillerActivity.this, R.anim.slide_left_in);

                        LinearLayout ly = (LinearLayout) findViewById(R.id.lin_qa_layout);
                        ani.reset();
                        ly.clearAnimation();
                        ly.startAnimation(ani);
                    }
                    // send Query build tweeter or face book status from voice
                    // data
                    if (msg.what == (reqcode + 1000)) {
                        // for twitter update
                        if (C.statusNetwork == SocialAction.TWITTER) {
                            // Clearing speech2text makes the next press of the speak button start
                            // a normal query round. The dictated text becomes the status of an
                            // update action on mSfArray[0] and is shown as a 306 row, then message
                            // 987 runs the action; when C.statusNetwork is neither network,
                            // nothing happens.
                            C.speech2text = false;
                            mSfArray[0].setActionInfo(mVoiceResult,
                                    v_actions.TWITTER_update, "none");
                            addToList(mVoiceResult, 306);
                            // Posting 987 rather than calling the action here lets this message
                            // finish first; the handler takes up 987 afterwards.
                            mProgressHandler.sendEmptyMessage(987);

                        }
                        // for facebook update
                        else if (C.statusNetwork == SocialAction.FACEBOOK) {
                            C.speech2text = false;
                            mSfArray[0].setActionInfo(mVoiceResult,
                                    v_actions.FACEBOOK_update, "none");
                            addToList(mVoiceResult, 306);
                            mProgressHandler.sendEmptyMessage(987);
                        }

                    } else if (msg.what == 987) {
                        // Runs the action described by mSfArray[0]. Forms without action data
                        // dispatch on the action enum; the list is kept while C.statusNetwork is
                        // TWITTER or FACEBOOK, so the 306 dictation row stays visible, and is
                        // cleared otherwise.
                        if (mSfArray != null) {
                            C.action = true;
                            if (mSfArray[0].containsActionData == false) {
                                String person = mSfArray[0].person, msearch = mSfArray[0].msearch;
                                v_actions action = mSfArray[0].action;
                                if ((C.statusNetwork != SocialAction.TWITTER)
                                        && (C.statusNetwork != SocialAction.FACEBOOK)) {
                                    mList.clear();
                                }
                                if (action == v_actions.CALL) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .call(person);
                                } else if (action == v_actions.TEXT) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .sendMessage(person);
                                } else if (action == v_actions.SEARCH) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .Browse(msearch);
                                } else if (action == v_actions.LOCATION) {
                                    new LocationAction(msearch,
                                            SiriKillerActivity.this)
                                            .makeLocationSearch();
                                } else if (action == v_actions.PERSON) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .findPerson(msearch);
                                } else if (action == v_actions.PHONESTATUS) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .phoneStatus();
                                } else if (action == v_actions.UNREADMESSAGES) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .unreadMessages();
                                } else if (action == v_actions.MISSEDCALL) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .missedCalls();
                                } else if (action == v_actions.MUSIC) {
                                    new PhoneAction(SiriKillerActivity.this)
                                            .playMusic(msearch, person);
                                } else if (action == v_actions.TWITTER_timeline) {
                                    // The second SocialAction argument follows the action: 1 for
                                    // TWITTER_timeline, TWITTER_update and WHICH_timeline, 2 for
                                    // FACEBOOK_update and FACEBOOK_upload_pic, and 99 for
                                    // WHICH_update, FACEBOOK_timeline and new_acion.
                                    new SocialAction(SiriKillerActivity.this,
                                            1).timeline();
                                } else if (action == v_actions.TWITTER_update) {
                                    new SocialAction(SiriKillerActivity.this,
                                            1)
                                            .updateStatus(msearch);
                                } else if (action == v_actions.FACEBOOK_update) {
                                    new SocialAction(SiriKillerActivity.this,
                                            2)
                                            .updateStatus(msearch);
                                } else if (action == v_actions.FACEBOOK_timeline) {
                                    new SocialAction(SiriKillerActivity.this,
                                            99).learning();

                                } else if (action == v_actions.FACEBOOK_upload_pic) {
                                    new SocialAction(SiriKillerActivity.this,
                                            2).uploadPic();
                                } else if (action == v_actions.WHICH_update) {
                                    new SocialAction(SiriKillerActivity.this,
                                            99)
                                            .updateStatus(msearch);
                                } else if (action == v_actions.WHICH_timeline) {
                                    new SocialAction(SiriKillerActivity.this,
                                            1).timeline();
                                } else if (action == v_actions.new_acion) {

                                    new SocialAction(SiriKillerActivity.this,
                                            99).learning();
                                }
                            } else {
                                // Forms with action data use actionType, matched ignoring case:
                                // alarm sets an alarm at the timestamp and calender adds an event
                                // whose start and end are both that timestamp. Any other type does
                                // nothing, and a null actionType throws into the outer catch.
                                String actionType = mSfArray[0].actionType;
                                String tsp = mSfArray[0].actionTimestamp;
                                String subject = mSfArray[0].actionSubject;

                                if (actionType.equalsIgnoreCase("alarm")) {
                                    new AlarmAction(SiriKillerActivity.this)
                                            .StartAction(tsp);
                                } else if (actionType
                                        .equalsIgnoreCase("calender")) {
                                    new CalenderAction(SiriKillerActivity.this)
                                            .startAction(subject, "", "", tsp,
                                                    tsp);
                                }
                            }
                            // Each action run counts towards the rating prompt and is then logged
                            // through the form.
                            ratecount(false);
                            mSfArray[0].logEntry();
                        }
                    } else if (msg.what == 100) {
                        // Normal answer: unless it is a replay (C.fromMem), the rating count grows
                        // and the array joins the history. Rows follow the first form's
                        // message_type: weather gives every form a 303 row, list and simple give
                        // each a 300 row, and any other type adds none.
                        if (mSfArray != null) {
                            if (!C.fromMem) {
                                ratecount(false);
                                storeSF(mSfArray);
                            }
                            C.action = false;

                            mList.clear();
                            if (mSfArray[0].message_type.equals("weather")) {
                                for (int i = 0; i < mSfArray.length; i++) {
                                    addToList(mSfArray[i],
                                            303);
                                    mSfArray[i].logEntry();
                                }
                            }
                            //add to list
                            if (mSfArray[0].message_type.equals("list")) {
                                for (int i = 0; i < mSfArray.length; i++) {
                                    addToList(mSfArray[i],
                                            300);
                                    mSfArray[i].logEntry();
                                }
                            }
                           // add to list for default ,simple answer
                            if (mSfArray[0].message_type.equals("simple")) {
                                for (int i = 0; i < mSfArray.length; i++) {
                                    addToList(mSfArray[i],
                                            300);
                                    mSfArray[i].logEntry();
                                }
                            }
                            // An answer that carries action data also sets an alarm from the first
                            // form's timestamp.
                            if (mSfArray[0].containsActionData) {

                                new AlarmAction(mContext)
                                        .StartAction(mSfArray[0].actionTimestamp);
                            }
                            // The TextView shows the query as the first form holds it; the answer
                            // is spoken without adding another row, since the rows above already
                            // show it, and replays stay silent.
                            settext(mSfArray[0].sQuery,1);
                            if (!C.fromMem) {
                                speak(mSfArray[0].Speakable, 307, 0, "", false);
                            }
                        }
                    } else if (msg.what == 99) {
                        // No answer: a random line from R.array.no_answers is both spoken and
                        // added as a 307 row.
                        try {
                            speak(
                                    new GeneralUtility(mContext)
                                            .randStringFromRes(R.array.no_answers),
                                    307, 0, "", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (msg.what == 101) {
                        // Adds the first form as a 302 row, the row type recognizer errors also
                        // use, without clearing the list or speaking.
                        addToList(mSfArray[0], 302);
                    } else if (msg.what == 102) {
                        // Same as code 100 but with a single 299 row, and the login overlay is
                        // shown when FridayLoginOverlay.getUser() returns null.
                        if (!C.fromMem) {
                            ratecount(false);
                            storeSF(mSfArray);
                        }
                        C.action = false;
                        mList.clear();
                        addToList(mSfArray[0], 299);
                        if (!C.fromMem)
                            speak(mSfArray[0].Speakable, 299, 0, "", false);
                        if (FridayLoginOverlay.getUser() == null)
                            mLoginOverlay.show();

                    }
                    // The logo and its click target are refreshed from mSfArray[0] after every
                    // message, whatever the code.
                    setLogoImage();
                    setLogoCallback();
                } catch (NotFoundException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true marks the message handled; an exception in any branch is only
                // printed, so a bad answer can leave the screen partly updated.
                return true;
            }
        });

        // Opens Taber; the which extra is added unless the R.id.tab_friday tab is selected.
        findViewById(R.id.imb_iris_about).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent help = new Intent(SiriKillerActivity.this, Taber.class);
                if (mType != R.id.tab_friday)
                    help.putExtra("which", 1);
                startActivity(help);
            }
        });

        try {
            // Speech input needs both an activity that answers the recognize intent and an
            // available SpeechRecognizer service; otherwise the button is disabled and a dialog
            // offers the install page.
            if (isIntentAvailable(
                    mContext,
                    "android.speech.action.RECOGNIZE_SPEECH")
                    && SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {

                try {
                    if ((mTts == null)
                            && isIntentAvailable(mContext,
                            Engine.ACTION_CHECK_TTS_DATA)) {
                        // On API 15 and lower the engine is created only after the data check
                        // returns to onActivityResult with request 1235; newer levels create an
                        // English engine directly.
                        if (android.os.Build.VERSION.SDK_INT <= 15) {
                            Intent checkIntent = new Intent();
                            checkIntent
                                    .setAction(Engine.ACTION_CHECK_TTS_DATA);
                            startActivityForResult(checkIntent, 1235);
                        } else {
                            createTextToSpeech(mContext, Locale.ENGLISH);
                        }
                    }
                } catch (Exception e) {
                }
                hasSpeech = true;
                speakButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Each press resets C.sequencer to 1, so a result still arriving from an
                        // earlier round is not dispatched. A press while listening or searching
                        // only cancels (stopLoading). Otherwise ratecount(true) may show the
                        // rating dialog and swallow the press; a launch from the search key skips
                        // that call because the || short-circuits.
                        C.sequencer = 1;
                        if (mTts != null)
                            mTts.stop();
                        if (stopLoading()) {

                            v.setPressed(false);
                        } else if (isFromSearch
                                || (!ratecount(true))) {
                            isFromSearch = false;
                            // cleared the SurfaceView of the video when pressed
                            // the voice input
                            if (mVideoFeature != null)
                                mVideoFeature.clearVideo();
                            if (mSearchesList != null)
                                mSearchesList.setVisibility(View.VISIBLE);

                            isVideoView = false;
                            ((ImageView) findViewById(R.id.img_tk_logo)).setImageDrawable(null);
                            // C.speech2text picks the round type: dictating a social status
                            // through speechToText, or a normal query through
                            // startVoiceRecognitionActivity.
                            if (v.getId() == R.id.gb_voice_input) {
                                C.uQuery = "";
                                if (!C.speech2text)
                                    startVoiceRecognitionActivity();
                                else
                                    speechToText();
                            }
                        } else {
                            v.setPressed(false);
                        }
                    }
                });
                speakButton.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press opens the editor with a hint while mActivate is true and
                        // resets everything otherwise; returning true keeps a normal click from
                        // following.
                        if (mActivate)
                            putEd("Type here and ask", 2);
                        else
                            RESET();

                        return true;
                    }
                });

            } else {
                // Without speech input the button stays disabled for this activity's life. OK
                // opens the install page, with the link chosen by API level; Cancel closes the
                // activity.
                speakButton.setEnabled(false);
                hasSpeech = false;
                String marketVoiceSearchMessage = "You do not have Speech Recognition.<br/>Please install Voice Search from the Android Market.<br/><br/> Click Ok to go to Market";

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setCancelable(true)
                        .setTitle("No Speech Input")
                        .setIcon(R.drawable.icon)
                        .setMessage(
                                Html.fromHtml(marketVoiceSearchMessage))
                        .setPositiveButton(getText(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        String url;
                                        if (android.os.Build.VERSION.SDK_INT < 8)
                                            url = "https://market.android.com/details?id=com.google.android.voicesearch.x";
                                        else
                                            url = "https://market.android.com/details?id=com.google.android.voicesearch";
                                        Intent i = new Intent(
                                                Intent.ACTION_VIEW, Uri
                                                .parse(url));
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        SiriKillerActivity.this
                                                .finish();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to idle: speech and listening stop, voice listeners are dropped so
     * results become queries again, the video and both dynamic layouts are emptied, the flags and
     * counters on C return to their starting values, and the list is emptied with the prompt text
     * restored. Because stopListening sets stoppedListening, an error from the cancelled round
     * adds no row.
     */
    private void RESET() {
        stopSpeaking();
        clearVoiceListeneres();
        stopListening();
        clearVideo();
        clearCON_LIN_layout();
        clear_SPECIAL_layout();
        mActivate = true;
        C.facebookStep = 0;
        C.specialLayoutState = 0;
        C.facebookError = 0;
        C.facebookPostReport = 0;
        C.variableX = 0;
        C.exitcheck = false;
        C.speech2text = false;
        C.sequencer = 1;
        C.action = false;
        C.fromMem = false;
        mList.clear();
        settext("Talk to me", 1);
        mAdapter.notifyDataSetChanged();
        toast("cleared data");
    }

    private void clear_SPECIAL_layout() {
        try {
            // lin_special_layout is also mVideoLayout, so this removes any video views as well.
            LinearLayout lin = (LinearLayout) findViewById(R.id.lin_special_layout);
            lin.removeAllViews();

        } catch (Exception e) {
        }
    }

    private void clearCON_LIN_layout() {
        try {
            LinearLayout lin = (LinearLayout) findViewById(R.id.lin_confirm_notification);
            lin.removeAllViews();

        } catch (Exception e) {
        }
    }

    private void setLoadingMode(boolean value) {
        mIsLoadingMode = value;
    }

    private void setLogoCallback() {
        // The target is read from mSfArray[0] at click time, so it follows the latest answer; a
        // null array, a missing URL or an intent no app can handle is caught and printed.
        findViewById(R.id.img_tk_logo)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mSfArray[0].leftbox_clickback));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    private void setLogoImage() {
        if (mSfArray != null) {

            try {
            	// The value friday, in any letter case, selects a bundled drawable; anything else
            	// is loaded as a URL. A null leftbox_imageurl throws and is caught.
            	if(mSfArray[0].leftbox_imageurl.equalsIgnoreCase("friday")){
            		((ImageView) findViewById(R.id.img_tk_logo)).setImageResource(R.drawable.title_login);
            	}else{
            		setViewDrawableFromUrl(
                            findViewById(R.id.img_tk_logo),
                            mSfArray[0].leftbox_imageurl);            		
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void goToListEnd() {
        try {
            // The adapter is always refreshed, but the list jumps to its last row only while
            // C.action is true.
            mAdapter.notifyDataSetChanged();
            if (C.action == true)
                mSearchesList.setSelection(mList.size() - 1);
        } catch (Exception e) {
        }

    }

    // To check the intent is available
    public static boolean isIntentAvailable(Context context, String action) {
        // True when at least one activity resolves the bare action with MATCH_DEFAULT_ONLY.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void clearRecognizer() {
        // Static because mRecognizer is static; cancel then destroy ends the old session before a
        // new one is created.
        try {
            mRecognizer.cancel();
            mRecognizer.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Starts listening with the speech recognizer and dispatches the result as a query.
     */
    public void startVoiceRecognitionActivity() {
        // Each round is tracked with C.sequencer: 2 here, 3 in onResults or onError, and onResults
        // dispatches only at 3; a new press sets 1 in between. A normal round calls
        // onReadyForSpeech, then onRmsChanged while sound arrives, onEndOfSpeech, and finally
        // onResults or onError.
        setInAction(true);
        // Any earlier recogniser is cancelled and destroyed before a new one is created. On the
        // first call mRecognizer is still null, and clearRecognizer catches the resulting exception.
        clearRecognizer();
        stoppedListening = false;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        // Created on the application context and kept statically, so the next round, RESET, onStop
        // and onDestroy can reach it.
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
        C.sequencer = 2;
        RecognitionListener listener = new RecognitionListener() {
            boolean sppechfinised = false;
            String mErrorMessage;

            @Override
            public void onResults(Bundle results) {
                speakButton.setLoading(false);
                speakButton.setGlow(false, 0);
                setInAction(false);
                // Only a round still at 2 advances; if a press reset it to 1 in the meantime, the
                // result is not dispatched.
                if (C.sequencer == 2)
                    C.sequencer = 3;
                ArrayList<String> voiceResults = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults == null) {
                    Toast.makeText(SiriKillerActivity.this,
                            "Voice Input not working!", Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (mTts != null)
                        mTts.stop();
                    // A registered voice listener takes the best match and no query is sent;
                    // otherwise the best match is dispatched, but only when C.sequencer reached 3.
                    if (mVoiceListeners.size() != 0)
                        mVoiceListeners.get(0).onVoiceResult(
                                voiceResults.get(0));
                    else if ((!voiceResults.get(0).equals("") || voiceResults
                            .get(0) != null) && C.sequencer == 3)
                        dispatchQuery(voiceResults.get(0));
                }

            }

            public String getError(int error) {
                // Maps the error code to a name and leaves a user-facing message in mErrorMessage
                // for onError, which ignores the returned name. Network errors take a line from
                // Utility.NETWORK_ERROR, audio and no-match errors from Utility.DID_NOT_HEAR, a
                // speech timeout from Utility.SAY_SOMETHING, and a busy recognizer is also told to
                // stop listening.
                String mError = "ERROR";
                switch (error) {
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        mError = "ERROR_NETWORK_TIMEOUT";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.NETWORK_ERROR);
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        mError = "ERROR_NETWORK";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.NETWORK_ERROR);
                        break;
                    case SpeechRecognizer.ERROR_AUDIO:
                        mError = "ERROR_AUDIO";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.DID_NOT_HEAR);
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        mError = "ERROR_SERVER";
                        // Picks a random entry of R.array.geterror_server_error; the bound of
                        // nextInt is the array length, so every entry can be chosen.
                        mErrorMessage = getResources()
                                .getStringArray(R.array.geterror_server_error)[new Random()
                                .nextInt(getResources().getStringArray(
                                        R.array.geterror_server_error).length)];
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        mError = "ERROR_CLIENT";
                        mErrorMessage = "";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        mError = "ERROR_SPEECH_TIMEOUT";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.SAY_SOMETHING);
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        mError = "ERROR_NO_MATCH";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.DID_NOT_HEAR);
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        mError = "ERROR_RECOGNIZER_BUSY";
                        mErrorMessage = "Please wait! I'm Listening";
                        try {
                            if (mRecognizer != null)
                                mRecognizer.stopListening();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        mError = "ERROR_INSUFFICIENT_PERMISSIONS";
                        mErrorMessage = "";
                        break;
                    default:
                        mError = "General_Error";
                        mErrorMessage = "General_Error";
                        break;
                }
                return mError;
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                // The button leaves its loading state once the recognizer can hear, and the ready
                // cue plays on older API levels.
                speakButton.setLoading(false);
                playButtonSound(9000);
            }

            @Override
            public void onError(int error) {
                // Ends the round with C.sequencer at 3 and the button reset. Speech is not stopped
                // on a speech timeout, so an answer still being read goes on; the error row is
                // added only with no voice listener and no prior stopListening call.
                C.sequencer = 3;
                setInAction(false);
                speakButton.setLoading(false);
                speakButton.setGlow(false, 0);
                speakButton.setPressed(false);
                getError(error);
                if (mTts != null && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                    mTts.stop();
                if (mVoiceListeners.size() == 0 && !stoppedListening)
                    addToList(mErrorMessage, 302);
            }

            @Override
            public void onBeginningOfSpeech() {
                sppechfinised = false;
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                // Stops capture as soon as speech ends, turns the glow off and shows loading style
                // 1 while the recognizer works out the results.
                mRecognizer.stopListening();
                sppechfinised = true;
                speakButton.setGlow(false, 0);
                speakButton.setLoading(true, 1);
                playButtonSound(9001);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The glow is 128 plus |rmsdB| / 32 * 128, truncated to an int. Example: rmsdB 8
                // gives 32 and a glow of 160; rmsdB -2 gives 8 and a glow of 136. Updates pause
                // after onEndOfSpeech until onBeginningOfSpeech clears the flag.
                if (!sppechfinised) {
                    try {
                        int value = (int) (((Math.abs(rmsdB)) / 32.0) * 128.0);
                        speakButton.setGlow(true, 128 + value);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The listener must be attached before startListening; the button shows loading until
        // onReadyForSpeech.
        mRecognizer.setRecognitionListener(listener);
        mRecognizer.startListening(intent);
        speakButton.setLoading(true);
    }

    /*
     * Starts listening with the speech recognizer and hands the recognized
     * text to the progress handler as a social status update.
     */
    public void speechToText() {
        // Same recognizer lifecycle as startVoiceRecognitionActivity, but C.sequencer and the
        // in-action flag are not touched and the result never becomes a query. The best match is
        // stored in mVoiceResult and mProgressHandler receives reqcode + 1000; for example reqcode
        // 2137 posts 3137, which the handler compares with reqcode + 1000 when it handles the
        // message.
        clearRecognizer();
        stoppedListening = false;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass()
                .getPackage().getName());
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());

        // Drawn anew for each round; the listener adds 1000 to the value the field holds when
        // results arrive.
        reqcode = new Random().nextInt(500) + 2000;
        RecognitionListener listener = new RecognitionListener() {
            boolean sppechfinised = false;
            String mErrorMessage;

            @Override
            public void onResults(Bundle results) {
                speakButton.setLoading(false);
                speakButton.setGlow(false, 0);
                ArrayList<String> voiceResults = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (voiceResults == null) {
                    Toast.makeText(SiriKillerActivity.this,
                            "Voice Input not working!", Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (mTts != null)
                        mTts.stop();
                    if (mVoiceListeners.size() != 0)
                        mVoiceListeners.get(0).onVoiceResult(
                                voiceResults.get(0));
                    else {
                        // With no voice listener, the text waits in mVoiceResult and the handler
                        // builds the social update from it.
                        mVoiceResult = voiceResults.get(0).toString();
                        resultcode = reqcode + 1000;
                        mProgressHandler.sendEmptyMessage(resultcode);
                    }
                }
            }

            public String getError(int error) {
                String mError = "ERROR";
                switch (error) {
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        mError = "ERROR_NETWORK_TIMEOUT";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.NETWORK_ERROR);
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        mError = "ERROR_NETWORK";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.NETWORK_ERROR);
                        break;
                    case SpeechRecognizer.ERROR_AUDIO:
                        mError = "ERROR_AUDIO";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.DID_NOT_HEAR);
                        break;
                    // Unlike the query round, a server error here leaves an empty message.
                    case SpeechRecognizer.ERROR_SERVER:
                        mError = "ERROR_SERVER";
                        mErrorMessage = "";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        mError = "ERROR_CLIENT";
                        mErrorMessage = "";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        mError = "ERROR_SPEECH_TIMEOUT";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.SAY_SOMETHING);
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        mError = "ERROR_NO_MATCH";
                        mErrorMessage = Utility
                                .randomStringFromArray(Utility.DID_NOT_HEAR);
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        mError = "ERROR_RECOGNIZER_BUSY";
                        mErrorMessage = "Please wait! I'm Listening";
                        try {
                            if (mRecognizer != null)
                                mRecognizer.stopListening();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        mError = "ERROR_INSUFFICIENT_PERMISSIONS";
                        mErrorMessage = "";
                        break;
                    default:
                        mError = "General_Error";
                        mErrorMessage = "General_Error";
                        break;
                }
                return mError;
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                speakButton.setLoading(false);
                playButtonSound(9000);
            }

            @Override
            public void onError(int error) {
                // Unlike the query round, errors here leave C.sequencer and the in-action flag
                // untouched.
                speakButton.setLoading(false);
                speakButton.setGlow(false, 0);
                speakButton.setPressed(false);
                getError(error);
                if (mTts != null && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                    mTts.stop();
                if (mVoiceListeners.size() == 0 && !stoppedListening)
                    addToList(mErrorMessage, 302);
            }

            @Override
            public void onBeginningOfSpeech() {
                sppechfinised = false;
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                mRecognizer.stopListening();
                sppechfinised = true;
                speakButton.setGlow(false, 0);
                speakButton.setLoading(true, 1);
                playButtonSound(9001);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (!sppechfinised) {
                    try {
                        int value = (int) (((Math.abs(rmsdB)) / 32.0) * 128.0);
                        speakButton.setGlow(true, 128 + value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mRecognizer.setRecognitionListener(listener);
        mRecognizer.startListening(intent);
        speakButton.setLoading(true);
    }

    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Request 1235 is the speech data check started in init on API 15 and lower; a pass
        // creates the engine with this activity as init listener, and a failure shows a toast and
        // opens the data installer.
        if (requestCode == 1235) {
            if (resultCode == Engine.CHECK_VOICE_DATA_PASS) {
                // data exists, go ahead and create TTS object
                mTts = new TextToSpeech(mContext, this);
            } else {
                // missing data, install it
                new AlertDialog.Builder(mContext)
                        .setTitle("No text to speech data found");
                toast("no tts data");
                Intent installIntent = new Intent();
                installIntent
                        .setAction(Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            }
        } else if (requestCode == 1236)
            restorePreferences(getApplicationContext());
        else if (requestCode == 1 && data != null && data.getData() != null) {
            // Request 1236 returns from IrisPreference, so the speech and timeout settings are
            // reloaded. Request 1 with a content URI is an image pick: the file path from the DATA
            // column is uploaded through FbAction, and the cursor is closed on both paths.
            Cursor cursor = null;
            Uri _uri = data.getData();

            if (_uri != null) {
                // User had pick an image.

                cursor = getContentResolver().query(_uri,
                        new String[]{android.provider.MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String imageFilePath = cursor.getString(0);
                    // Link to the image
                    cursor.close();
                    new FbAction((SiriKillerActivity) mContext).uploadPhoto(imageFilePath);
                } else if (cursor != null)
                    cursor.close();
            }
        }
        // Every result, whatever its request code, is also passed to the login overlay and then to
        // the superclass.
        mLoginOverlay.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void addToList(final ServerForm serverform, int itemtype) {
        // Each row is appended and goToListEnd then refreshes the adapter.
        mList.add(new IrisListItem(serverform, itemtype));
        goToListEnd();
    }

    /*
     * This method adds String for facebook or twitter status loading mode
     */
    public void addToList(String message, int itemtype, boolean old) {
        // Only types 306 and 316 add anything. With old true the message replaces the form of the
        // last row when that row is a 306 row, so a status row updates in place; if the last row
        // has another type nothing is added, and if the lookup throws
        // ArrayIndexOutOfBoundsException a new row is appended. Other types only refresh the list.
        ServerForm serverform = new ServerForm();
        switch (itemtype) {
            case 306:
            case 316: {
                serverform.setGeneralMessage(message);
                if (old) {
                    try {
                        if (mList.get(mList.size() - 1).itemType == 306) {
                            mList.get(mList.size() - 1).sfitem = serverform;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        mList.add(new IrisListItem(serverform, itemtype));
                    }
                } else
                    mList.add(new IrisListItem(serverform, itemtype));

            }
            break;
        }
        goToListEnd();
    }

    /*
     * This method is used the add the list to mList
     */
    public void addToList(String message, int itemtype) {
        // 301 writes the message into both query views and adds no row; 305, 308 and 311 to 315
        // are stored as 307 rows; 299, 302, 304, 306, 307, 309 and 310 keep their type; any other
        // type, such as 300 or 303, adds nothing. The list is refreshed in every case.
        ServerForm serverform = new ServerForm();
        switch (itemtype) {
            case 299: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 301: {
                settext(message,1);
                settext(message,2);
            }
            break;
            case 302: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 304: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 305: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 306: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 307: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 308: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 309: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 310: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, itemtype));
            }
            break;
            case 311: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 312: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 313: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 314: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;
            case 315: {
                serverform.setGeneralMessage(message);
                mList.add(new IrisListItem(serverform, 307));
            }
            break;


        }
        goToListEnd();

    }

    private void dispatchQuery(String query) {

        // After trimming, a blank query adds nothing. Otherwise the question is echoed aloud when
        // question speech is on, written into both query views through code 301, the list is
        // cleared and a ServerQuery for the current tab goes to the engine, which replies on
        // mProgressHandler.
        setLoadingMode(true);
        query = query.trim();
        if (!query.equals("") && !query.equals(" ")) {
            if (qSpeechEnabled && mTts != null)
                mTts.speak("You asked " + query, TextToSpeech.QUEUE_FLUSH, null);
            addToList(query,
                    301);
            mList.clear();
            if (!query.equals("") && !query.equals(" ")) {
                ServerQuery mServerQuery = new ServerQuery(query, mType, -1);
                mEngine.digAnswer(mServerQuery, mProgressHandler);
                // Loading style 2 stays until mProgressHandler clears it when a reply arrives.
                speakButton.setLoading(true, 2);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.irismenu, menu);
        // The item_friday entry is removed when FridayLoginOverlay.hasFriday reports the package
        // present.
        if (FridayLoginOverlay.hasFriday(mContext)) {
            menu.removeItem(R.id.item_friday);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_preference:
                // Request 1236 makes onActivityResult reload the preferences when the settings
                // screen closes.
                startActivityForResult(new Intent(this, IrisPreference.class), 1236);
                break;
            case R.id.item_manual:
                Intent help = new Intent(this, Taber.class);
                help.putExtra("which", 1);
                startActivity(help);
                break;
            case R.id.item_friday:
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.sytedor.friday")));
                break;
            default:
                break;
        }
        // Every item is also passed to the superclass, and its return value is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the image at the given url into the given view.
     *
     * @param view     ImageView to set the image
     * @param imageUrl Image URL
     */
    public void setViewDrawableFromUrl(View view, String imageUrl) {
        // Nothing happens for a null view or URL; the loader receives mContext cast to Activity.
        if (view != null && imageUrl != null) {
            mImageLoader.DisplayImage(imageUrl, (Activity) mContext, view);
        }
    }

    private void showEULA() {

        // Both folders are emptied whenever the dialog is about to show, before acceptance. Accept
        // stores PREF_EULA in the PREF_IRIS file and moves on to checkAndroidVersion; Decline
        // closes the activity. The dialog cannot be cancelled, so one of the two must be chosen.
        new fileOperationUtility().deleteFiles(C.PARENT_PATH);
        new fileOperationUtility().deleteFiles(C.ERROR_PATH);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("iris. (alpha) Software End User License Agreement.\n"
                + "PLEASE READ THIS END USER LICENSE AGREEMENT (EULA) CAREFULLY. BY CLICKING THE \"ACCEPT\" BUTTON LOCATED AT THE BOTTOM OF THIS WINDOW, YOU ARE AGREEING TO BE BOUND BY THE TERMS OF THIS EULA. IF YOU DO NOT AGREE TO THE TERMS OF THIS EULA, PLEASE CLICK THE \"DECLINE\" BUTTON AND DO NOT USE THE SOFTWARE. USING ANY PORTION OF THE SOFTWARE INDICATES THAT YOU ACCEPT THESE TERMS."
                + "\n\nYou expressly acknowledge and agree that use of the Software (iris. (alpha)) is at your sole risk. The Software is provided \"AS IS\" and without warranty of any kind.\nThe Author (Example Labs, Inc.) shall not have any liability to you or any other person or entity for any indirect, incidental, special, or consequential damages whatsoever.\nThe Author does not warrant that the functions contained in the software will meet your requirements, or that the operation of the software will be uninterrupted or error-free, or that defects in the software will be corrected.\nIn no event shall the Author's total liability to you exceed the amount paid by you to acquire the Software.")
                .setCancelable(false)
                .setPositiveButton("Accept",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences sp = mContext
                                        .getSharedPreferences("PREF_IRIS",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor e = sp.edit();
                                e.putBoolean("PREF_EULA", true);
                                e.commit();
                                dialog.cancel();

                                checkAndroidVersion();
                            }
                        }).setNegativeButton("Decline",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SiriKillerActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAndroidVersion() {
        // Shown only below API level 8 while PREF_OLD_VERSION is still true, its default; OK
        // clears the flag and opens the prerequisites page in a browser, Cancel leaves the flag
        // set.
        if (android.os.Build.VERSION.SDK_INT < 8
                && isOldVersion(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(true)
                    .setTitle("iris. (alpha) Pre-requisites")
                    .setIcon(R.drawable.icon)
                    .setMessage(
                            Html.fromHtml("For users of Android version <b>2.1</b> :"
                                    + "<br/> Please read this post to get the prerequisites for iris.(alpha)<br/>"
                                    + "<br/>Clicking Ok will take you to browser window.<br/>"))
                    .setPositiveButton(getText(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    SharedPreferences sp = mContext
                                            .getSharedPreferences("PREF_IRIS",
                                                    Context.MODE_PRIVATE);
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("PREF_OLD_VERSION", false);
                                    e.commit();
                                    dialog.cancel();
                                    Intent i = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://blog.example/iris-well-on-its-way-to-deliver"));
                                    startActivity(i);

                                }
                            })
                    .setNegativeButton(getText(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void restorePreferences(Context applicationContext) {
        // Reads the default shared preferences written by the settings screen, not the PREF_IRIS
        // file used elsewhere.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        qSpeechEnabled = sharedPreferences.getBoolean("PREF_Q_VOICE", false);
        aSpeechEnabled = sharedPreferences.getBoolean("PREF_A_VOICE", true);
        mNetworkTimeout = sharedPreferences.getInt("PREF_TIMEOUT", 15);
    }

    public boolean ratecount(boolean show) {
        // Counts answers towards a rating prompt kept in PREF_RATE_COUNT (default 1) and returns
        // true only when the dialog is shown. Each ratecount(false) adds one, but a count that is
        // a multiple of 20 is parked at 999 instead; the next ratecount(true) sees more than 20,
        // shows the dialog and resets to 1. Example: from 1, nineteen answers reach 20, the next
        // call parks 999, the next press shows the dialog. A stored 0 is never changed.
        boolean dialogShown = true;
        SharedPreferences sp = mContext.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);

        if (sp.getInt("PREF_RATE_COUNT", 1) > 20 && show) {
            new GeneralUtility(mContext).showRateDialog();

            SharedPreferences.Editor e = sp.edit();
            e.putInt("PREF_RATE_COUNT", 1);
            e.commit();
        } else {
            int num = sp.getInt("PREF_RATE_COUNT", 1);
            if (num == 0) {
                dialogShown = false;
            } else {

                if ((num % 20) == 0) {
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt("PREF_RATE_COUNT", 999);
                    e.commit();
                    dialogShown = false;
                } else {
                    if (!show) {
                        SharedPreferences.Editor e = sp.edit();
                        num++;
                        e.putInt("PREF_RATE_COUNT", num);
                        e.commit();
                    }
                    dialogShown = false;
                }

            }

        }
        return dialogShown;
    }

    /*
     * Conversion from dp to px
     */
    public static int dpToPx(int dp) {
        // Rounds half up by adding 0.5 before truncating; at density 1.5, 3 dp gives 4.5 + 0.5 = 5
        // px. mScale is 0 until initializeVariables runs, so earlier calls return 0.
        return (int) ((dp * mScale) + 0.5f);
    }

    // Toasters and Loggers

    public static void toast(String message) {
        // Static and uses the static context, so it works only after onCreate has set mContext.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void errorLog(String key, String message) {
        Log.e(key, message);
    }

    // Speak methods
    // ADDS THE SPEAKING SENTENCE TO THE LIST ,
    public void speak(String msg, int itemType, int mode, String utteranceID,
                      boolean alsoAddToMlist) {
        // Adds the raw message as a row when asked, then speaks only with an engine present and
        // answer speech on. HTML is rendered to plain text and each backslash, slash, pipe or
        // colon becomes a space, so a/b:c is read as a b c. An utterance id is attached only when
        // non-empty, which lets a listener set through setTTSListener learn of completion. mode is
        // the queue mode; every caller here passes 0, QUEUE_FLUSH, which cuts off earlier speech.
        if (alsoAddToMlist)
            addToList(msg, itemType);
        if (mTts != null && aSpeechEnabled) {
            String s = Html.fromHtml(msg).toString();
            String regex = "[\\\\\\/\\|\\:]";
            s = s.replaceAll(regex, " ");
            HashMap<String, String> speechParams = null;
            if (utteranceID != null && !utteranceID.equals("")) {
                speechParams = new HashMap<String, String>();
                speechParams.put(Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
            }
            mTts.speak(s, mode, speechParams);
        }
    }

    /**
     * Does nothing while no engine exists, so a listener set that early is not kept.
     */
    public void setTTSListener(OnUtteranceCompletedListener listener) {
        if (mTts != null)
            mTts.setOnUtteranceCompletedListener(listener);
    }

    public void stopSpeaking() {
        try {
            if (mTts != null)
                mTts.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopListening() {
        try {
            if (mRecognizer != null)
                mRecognizer.stopListening();
            // Set even when no recogniser exists. Until the next round starts, onError adds no error
            // rows.
            stoppedListening = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the list only when a video was showing; otherwise nothing changes.
     */
    private void clearVideo() {
        try {
            if (isVideoView && mVideoFeature != null) {
                mVideoFeature.clearVideo();
                isVideoView = false;
                if (mSearchesList != null)
                    mSearchesList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One row of the main list: the form supplies the content and itemType picks the row style,
     * using the codes from addToList and the handler. sfitem is public and is replaced in place by
     * the three-argument addToList.
     */
    public class IrisListItem {
        public ServerForm sfitem;
        public int itemType;

        public IrisListItem(final ServerForm sfitem, int itemType) {
            this.sfitem = sfitem;
            this.itemType = itemType;
        }
    }

    private void socialAfterlogin() {
        // Runs on every onStart and acts on C.variableX. Code 54 speaks from
        // R.array.twitter_access_granted unless the saved action_code is a follow, then resumes a
        // saved post, timeline or follow; 25 and 45 speak from the denied and error arrays; 12
        // announces the FACEBOOK login and resumes a status or photo update; 21 speaks a retry
        // notice. Each branch sets mActivate, a saved social_status of 0 counts as empty, and
        // C.variableX is reset even when a branch throws.
        try {
            if (C.variableX == 54) {
                C.variableX = 0;
                mActivate = true;
                if (mPrefUtil.getInteger("action_code") != TwitterActions.ACTION_follow)
                    speak(
                            getResources().getStringArray(R.array.twitter_access_granted)[new Random().nextInt(getResources().getStringArray(R.array.twitter_access_granted).length - 1)], 307, 0, "", true);
                if (mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_post || mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_timeline || mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_follow) {

                    String t = mPrefUtil.getString("social_status");

                    if (t.equals("0"))
                        t = "";
                    if (mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_post) {
                        settext("update my Twitter status", 1);
                        // Posting 987 runs the resumed update through the same action path as a
                        // spoken request.
                        mSfArray[0].setActionInfo(t,
                                v_actions.TWITTER_update, "none");
                        mProgressHandler.sendEmptyMessage(987);

                    } else if (mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_timeline) {
                        settext("your timeline", 1);
                        mSfArray[0].setActionInfo("",
                                v_actions.TWITTER_timeline, "none");
                        mProgressHandler.sendEmptyMessage(987);

                    } else if (mPrefUtil.getInteger("action_code") == TwitterActions.ACTION_follow) {
                        new TwitterActions(this).follow(t);

                    }
                }

            } else if (C.variableX == 25) {
                C.variableX = 0;
                mActivate = true;
                speak(
                        getResources().getStringArray(R.array.twitter_access_denied)[new Random().nextInt(getResources().getStringArray(R.array.twitter_access_denied).length - 1)], 307, 0, "", true);

            } else if (C.variableX == 45) {
                C.variableX = 0;
                mActivate = true;
                speak(
                        getResources().getStringArray(R.array.twitter_access_error)[new Random().nextInt(getResources().getStringArray(R.array.twitter_access_error).length - 1)], 307, 0, "", true);
            } else if (C.variableX == 12) {
                C.variableX = 0;
                mActivate = true;
                speak(
                        "succesfully logged in facebook", 307, 0, "", true);
                if (mPrefUtil.getInteger("action_code") == FbAction.ACTION_status_update || mPrefUtil.getInteger("action_code") == FbAction.ACTION_photo_update) {
                    String t = mPrefUtil.getString("social_status");
                    if (t.equals("0"))
                        t = "";
                    if (mPrefUtil.getInteger("action_code") == FbAction.ACTION_status_update) {
                        settext("update my facebook status", 1);
                        mSfArray[0].setActionInfo(t,
                                v_actions.FACEBOOK_update, "none");
                        mProgressHandler.sendEmptyMessage(987);

                    } else if (mPrefUtil.getInteger("action_code") == FbAction.ACTION_photo_update) {
                        settext("posting on my facebook wall", 1);
                        new FbAction(this)
                                .uploadPhoto(t);
                    }
                }
            } else if (C.variableX == 21) {
                C.variableX = 0;
                mActivate = true;
                speak(
                        "could not verify your account properly, try again later", 307, 0, "", true);
            }
        } catch (Exception e) {
        }

        C.variableX = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplying the R.id.tab_friday tab shows or hides the login overlay for the current user
        // whenever the activity returns to the foreground.
        if (mType == R.id.tab_friday)
            configureTab(R.id.tab_friday);
        socialAfterlogin();
    }

    @Override
    protected void onStop() {
        // Listening, speech and any video stop whenever the activity leaves the screen.
        stopListening();
        stopSpeaking();
        try {
            if (isVideoView && mVideoFeature != null) {
                mVideoFeature.clearVideo();
                isVideoView = false;
                if (mSearchesList != null)
                    mSearchesList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The recognizer is static, so it is cancelled and destroyed here to end its session with
        // the service.
        if (mTts != null)
            mTts.shutdown();
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
        }
        super.onDestroy();
    }

    private boolean stopLoading() {
        // Returns true when it cancelled something: a recognizer whose button glows loses the
        // glow, otherwise a searching button stops loading. Callers treat true as handled: the
        // speak button ignores that press and Back also stops listening.
        boolean stopped = true;

        if (mRecognizer != null && speakButton.isGlowing()) {
            speakButton.setGlow(false, 0);
        } else if (speakButton.isSearching()) {
            speakButton.setLoading(false);
        } else {
            stopped = false;
        }
        return stopped;
    }

    @Override
    public void onBackPressed() {
        try {
            // Back works as a chain, each step returning early: remove a shown ad view, leave
            // typing mode, leave video, cancel listening or searching, then on the first remaining
            // press reset the screen and set C.exitcheck. AlaramUtil.startAlert(4) later reaches
            // the small handler that clears the flag, so only a second press before that closes
            // the activity.
            if (mAdWebView != null && mAdWebView.isShown()) {
                ((RelativeLayout) mAdWebView.getParent())
                        .removeView(mAdWebView);
                if (mAdWebView != null)
                    mAdWebView.destroy();
                return;
            }
            if (!mIsTView) {
                putTV("", true, false);
                return;
            }
            if (isVideoView) {
                if (mVideoFeature != null)
                    mVideoFeature.clearVideo();
                isVideoView = false;
                initLV();
                mSearchesList.setVisibility(View.VISIBLE);
                return;
            }
            if (stopLoading()) {
                if (mRecognizer != null)
                    mRecognizer.stopListening();
                return;
            }
            if (!C.exitcheck) {
                Toast.makeText(mContext, "press once again to exit", Toast.LENGTH_SHORT).show();
                RESET();
                C.exitcheck = true;
                AlaramUtil mAlaramUtil = new AlaramUtil(mContext, new Handler(new Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        C.exitcheck = false;
                        return false;
                    }
                }));
                mAlaramUtil.startAlert(4);
                return;
            }
            // Reached on the second press: speech is stopped and the engine shut down before the
            // superclass closes the activity.
            speakButton.setLoading(false);
            if (mTts != null) {
                mTts.stop();
                mTts.shutdown();
            }
        } catch (Exception e) {
        }
        try {
            stopListening();
            stopSpeaking();
            if (mTts != null) mTts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens while mContainer is null.
     */
    public void removeContainer() {
        if (mContainer != null)
            mContainer.removeAllViews();
    }

    @Override
    public void onInit(int status) {

    }

    /**
     * PREF_EULA in the PREF_IRIS file becomes true once the licence is accepted; until then
     * onCreate shows the dialog again.
     */
    public boolean getEULA(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);
        return sp.getBoolean("PREF_EULA", false);
    }

    /**
     * Reads PREF_VERSION from the PREF_IRIS file, 0 when never stored.
     */
    public int getVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);
        return sp.getInt("PREF_VERSION", 0);
    }

    /**
     * Defaults to true, so the prerequisites notice stays due until its OK button clears the flag.
     */
    public boolean isOldVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);
        return sp.getBoolean("PREF_OLD_VERSION", true);
    }

    /**
     * Compares the given version with the stored PREF_API_VERSION ignoring case; a null apiVersion
     * throws.
     */
    public boolean isAPICompatible(Context context, String apiVersion) {
        SharedPreferences sp = context.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);
        return apiVersion.equalsIgnoreCase(sp.getString("PREF_API_VERSION", ""));

    }

    /**
     * On a successful start the requested locale, or the device default when it is null, is set if
     * the engine supports it at least at language level; missing data launches the installer from
     * the given context; an unsupported language or a failed start leaves the engine unchanged.
     */
    public void createTextToSpeech(final Context context, final Locale locale) {
        mTts = new TextToSpeech(context, new OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    Locale loc = locale;
                    if (locale == null)
                        loc = Locale.getDefault();
                    switch (mTts.isLanguageAvailable(loc)) {
                        case TextToSpeech.LANG_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            Log.d(TAG, "SUPPORTED");
                            mTts.setLanguage(loc);
                            break;
                        case TextToSpeech.LANG_MISSING_DATA:
                            Log.d(TAG, "MISSING_DATA");
                            Log.d(TAG, "require data...");
                            Intent installIntent = new Intent();
                            installIntent
                                    .setAction(Engine.ACTION_INSTALL_TTS_DATA);
                            context.startActivity(installIntent);
                            break;
                        case TextToSpeech.LANG_NOT_SUPPORTED:
                            Log.d(TAG, "NOT SUPPORTED");
                            break;
                    }
                }

            }
        });
    }

    public static String getUUID(final Context context) {
        // Cached for the process: the first call loads PREF_UUID and, when none is stored, creates
        // a random UUID and commits it, so the same id comes back across launches until the app's
        // data is cleared.
        if (mUUID != null && !mUUID.equals("")) {
            return mUUID;
        }

        SharedPreferences sp = context.getSharedPreferences("PREF_IRIS",
                Context.MODE_PRIVATE);
        mUUID = sp.getString("PREF_UUID", "");

        if (mUUID.equals("")) {
            mUUID = UUID.randomUUID().toString();
            SharedPreferences.Editor e = sp.edit();
            e.putString("PREF_UUID", mUUID);
            e.commit();
        }
        return mUUID;

    }

}
