/*
 * Runs a single screen that searches videos through a configurable API host, streams the chosen
 * result's audio with a MediaPlayer, shows lyrics, lists files from an external-storage music
 * folder and queues downloads with DownloadManager. A search runs SearchTask, which fills
 * searchResults. Tapping a result, next or previous sets videoId, songTitle and the static
 * videoUrl, then runs VideoInfoTask; on a zero "hata" code it opens the bottom panel and starts
 * PlayRetryTask and LyricsFetchTask. playUrl posts progressUpdater on playbackHandler to move the
 * seek bar, and the back key or onDestroy releases the player. Most user actions add to
 * actionCount, and an interstitial ad is loaded and shown each time the count lands on a multiple
 * of ten.
 */
package com.garvovex.musicdownplayer;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garvovex.musicdownplayer.helpers.AdConfig;
import com.garvovex.musicdownplayer.imageloader.ImageLoader;
import com.garvovex.musicdownplayer.song.SongAdapter;
import com.garvovex.musicdownplayer.song.SongItem;
import com.garvovex.musicdownplayer.video.VideoAdapter;
import com.garvovex.musicdownplayer.video.VideoItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AnimationListener so the bottom panel's show and hide animations can register this
 * activity as their listener.
 */
public class MainActivity extends AppCompatActivity implements Animation.AnimationListener{
    /**
     * Static, shared animations: onCreate loads showAnimation and hideAnimation, VideoInfoTask
     * plays showAnimation when it opens the bottom panel, and the back key plays hideAnimation
     * when it closes it.
     */
    public static Animation idleAnimation = null;
    public static Animation hideAnimation = null;
    public static Animation showAnimation = null;
    /**
     * Flag, 0 or 1, that makes the seek bar maximum be set once per track: releasePlayer clears
     * it, and playUrl sets the maximum to the track duration and then raises it.
     */
    public static int seekMaxSet = 0;
    ImageView lyricsButton;
    RelativeLayout lyricsLayout;
    /**
     * Lyrics text after LyricsFetchTask has turned each "<br/>" into a newline.
     */
    String lyricsContent;
    /**
     * Counts taps on the lyrics button; only the first tap, when the count becomes 1, loads an
     * interstitial ad.
     */
    int lyricsClickCount;
    private static final String adUnitId = AdConfig.interstitialAdUnitId;
    String sharedText;
    public ListView playlistView;
    /**
     * "MyPrefs" store: holds "apiHost", the base URL for all three API requests, and the
     * "oynanann" flag that decides whether the rating prompt may still appear.
     */
    SharedPreferences settingsPrefs;
    /**
     * Separate "MyPrefss" store holding the download counter under "nameKey" as a decimal string,
     * read and incremented by the download paths.
     */
    SharedPreferences playCountPrefs;
    DrawerLayout drawerLayout;
    private ArrayList<SongItem> localSongs;
    private SongAdapter localSongsAdapter;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private AdView secondBannerAdView;
    private MediaPlayer mediaPlayer;
    private SeekBar progressSeekBar;
    /**
     * Playback position and track length in milliseconds as MediaPlayer reports them, kept as
     * doubles and cast to int for the seek bar.
     */
    private double currentPosition = 0;
    private double trackDuration = 0;
    /**
     * Created while the activity is constructed on the main thread, so progressUpdater runs on the
     * main thread and may touch the seek bar.
     */
    private Handler playbackHandler = new Handler();
    private int updateIntervalMs = 5000;
    private int retryDelayMs = 5000;
    ImageView previousButton;
    ImageView nextButton;
    ImageView downloadButton;
    ImageView drawerToggleView;
    ImageView thumbnailView;
    public ListView searchResultsView;
    String videoId;
    RelativeLayout bottomPanel;
    EditText searchInput;
    String searchQuery;
    TextView titleText;
    TextView headerTitle;
    TextView lyricsTextView;
    AudioManager audioManager;
    RelativeLayout searchLayout;
    RelativeLayout overlayLayout;
    RelativeLayout searchPanel;
    /**
     * 1 while playback is meant to run, 0 when paused; the play button reads it to choose between
     * start and pause.
     */
    int isPlaying;
    /**
     * Last "hata" value parsed by SearchTask, LyricsFetchTask or VideoInfoTask; each task
     * overwrites it.
     */
    int serverErrorCode;
    ProgressBar loadingBar;
    /**
     * 1 while the lyrics overlay is visible, so the back key hides the overlay before doing
     * anything else.
     */
    int lyricsLayoutShown;
    private int unusedCount = 0;
    /**
     * 1 after VideoInfoTask has opened the bottom player panel; the back key uses it to close the
     * panel and stop playback.
     */
    int panelOpen = 0;
    /**
     * Ad pacing counter: a search, next, previous or result tap adds 2 and a download adds 1, and
     * an interstitial is loaded whenever the sum is a multiple of ten. Example: five result taps
     * from 0 reach 10 and show an ad; one download then makes 11, so further +2 steps give 13, 15,
     * 17 and so on and reach no multiple of ten until another +1 step.
     */
    int actionCount = 0;
    ImageView playButton;
    /**
     * Search results shown in searchResultsView; next, previous and row taps index into it through
     * currentIndex.
     */
    private ArrayList<VideoItem> searchResults;

    private VideoAdapter searchAdapter;
    /**
     * Position in searchResults of the current track; next and previous wrap it around the ends of
     * the list.
     */
    int currentIndex;
    String songTitle;
    AlertDialog.Builder exitDialog; AlertDialog.Builder rateDialog;
    public ImageLoader imageLoader;
    /**
     * 1 after a search has been sent, so the back key returns to the search panel instead of
     * offering to exit.
     */
    int searchActive = 0;
    /**
     * Audio source for playUrl and for every download request; rebuilt from videoId whenever a
     * track is chosen or confirmed by VideoInfoTask.
     */
    static String videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v=QjRYopBRUIc";

    /**
     * Starts in the paused state, with the lyrics overlay hidden and no lyrics taps counted.
     */
    public MainActivity() {
        isPlaying = 0;
        lyricsLayoutShown = 0;
        lyricsClickCount = 0;
    }

    /**
     * Walks the folder tree depth-first and adds one SongItem per regular file, using the file
     * name for both constructor arguments; callers clear localSongs first because this only
     * appends. If the folder is missing, listFiles returns null, the for-each throws, and both
     * callers swallow the exception and leave the list empty.
     */
    private List<File> loadLocalSongs(File directory) {
        List<File> fileList = new ArrayList<>();
        File[] files = directory.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                List<File> subDirFiles = loadLocalSongs(file);
                fileList.addAll(subDirFiles);
            } else {
                localSongs.add(new SongItem(file.getName(), file.getName()));
            }
        }
        // Runs once for each directory visited, so the adapter refreshes after every level of the
        // walk.
        localSongsAdapter.notifyDataSetChanged();
        return fileList;
    }



    /**
     * Called from PlayRetryTask's background thread. It releases any earlier player, then
     * prepare() blocks until the stream is ready, so duration and position are valid right after
     * start. A failure in setDataSource or prepare throws IOException to the caller, which
     * retries.
     */
    private void playUrl(String url) throws IOException {
        releasePlayer();
        isPlaying = 1;
        // Changing a view from the background thread can throw, so the pause icon is set inside a
        // try and a failure does not stop playback from starting.
        try {
            MainActivity.this.playButton.setImageResource(R.drawable.pause);
        } catch (Exception e) {
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();
        mediaPlayer.start();
        trackDuration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();
        // The maximum is only set when seekMaxSet is 0, and releasePlayer resets it at the top of
        // this method, so each new track gets its own maximum, for example 215000 for a 3:35
        // track.
        if (seekMaxSet == 0) {
            progressSeekBar.setMax((int) trackDuration);
            seekMaxSet = 1;
        }
        progressSeekBar.setProgress((int) currentPosition);
        // Starts the two-second progress loop; progressUpdater posts itself again from then on.
        playbackHandler.postDelayed(progressUpdater, 2000);
        try {
            loadingBar.setVisibility(ProgressBar.INVISIBLE);
        } catch (Exception e) {
            loadingBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * Clears seekMaxSet first so the next playUrl sets a fresh seek bar maximum, then releases the
     * native player if one was ever created.
     */
    private void releasePlayer() {
        seekMaxSet = 0;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "asdasdasd", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the saved file name from the song title and turns each forward or back slash into an
     * underscore, so a title cannot point into a subfolder. Example: "AC/DC - Live" becomes "AC_DC
     * - Live.mp3"; a null title gives "null.mp3" by string concatenation.
     */
    private static String downloadFileName(String title) {
        return (title + ".mp3").replace('/', '_').replace('\\', '_');
    }

    /**
     * Reads the player position every 2000 ms and mirrors it on the seek bar, showing 0 once the
     * position equals the duration. It reposts itself in both branches, so it keeps running until
     * onKeyDown removes it. If the player call throws, the repost is skipped and the loop ends.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override public void run() {
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
                if (trackDuration == currentPosition) {
                    progressSeekBar.setProgress(0);
                    playbackHandler.postDelayed(this, 2000);
                } else {
                    progressSeekBar.setProgress((int) currentPosition);
                    playbackHandler.postDelayed(this, 2000);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * doInBackground only opens the connection and wraps the body in a reader. The body is read
     * line by line in onPostExecute on the main thread, which the permissive StrictMode policy set
     * in onCreate allows.
     */
    public class SearchTask extends AsyncTask<StringBuilder, Integer, StringBuilder> {
        InputStream responseStream;
        StringBuilder responseBuilder;
        String currentLine;
        BufferedReader responseReader;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected StringBuilder doInBackground(StringBuilder... params) {
            try {
                // The query goes into the URL as prepared by the search handlers, where only
                // spaces have been replaced by %20; the host comes from "apiHost" or the built-in
                // default.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(settingsPrefs.getString("apiHost", "http://203.0.113.10") + "/api/videoara.php?kelime="+searchQuery));
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        responseStream = entity.getContent();
                        currentLine = "";
                        responseReader = new BufferedReader(new InputStreamReader(responseStream));
                        responseBuilder = new StringBuilder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null when the request throws or the response has no body, and onPostExecute
            // then only clears the list.
            return responseBuilder;
        }
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
            // The list is cleared before the null check, so a failed request still empties the
            // shown results.
            searchResults.clear();
            if (responseBuilder != null) {
                // Reads until the reader returns null at end of stream, adding a newline after
                // each line so the JSON parser sees the full text.
                while (true) {
                    try {
                        currentLine = responseReader.readLine();
                        if (currentLine == null) {
                            break;
                        }
                        responseBuilder.append(currentLine + "\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                StringBuilder buffer = new StringBuilder();
                JSONObject json = null;
                try {
                    // If parsing fails, json stays null, and the getString call below throws
                    // NullPointerException, which the same catch handles as "no results".
                    json = new JSONObject(responseBuilder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The error code arrives as a string and is parsed to int; any non-zero value
                    // means no items are added.
                    String errorCodeStr = json.getString("hata");
                    serverErrorCode = Integer.parseInt(errorCodeStr);
                    if (serverErrorCode != 0) {
                        buffer.append("" + json.getString("hatamesaji"));
                    } else {
                        JSONArray songsArray = json.getJSONArray("veriler");
                        // Each element of "veriler" becomes one VideoItem built from its
                        // "videoresim", "videoisim", "videoid" and "kanaladi" fields, in that
                        // order. A missing field throws JSONException partway, and the items
                        // already added stay in the list.
                        for (int i = 0; i < songsArray.length(); i++) {
                            JSONObject songObj = songsArray.getJSONObject(i);
                            searchResults.add(new VideoItem(songObj.getString("videoresim"), songObj.getString("videoisim"), songObj.getString("videoid"), songObj.getString("kanaladi")));
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    // On a parse or lookup failure the search panel is shown again with a long
                    // toast, so the user can type a new query.
                    searchPanel.setVisibility(RelativeLayout.VISIBLE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.sonucbulunamadi), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // The stream is closed only after all lines have been read above; the loading bar
                // is hidden first.
                try {
                    loadingBar.setVisibility(ProgressBar.INVISIBLE);
                    responseStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    public void handleSharedText(Intent intent) {
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            sharedText = sharedText.replaceAll("https://youtu.be/", "");
            videoId = sharedText;
            videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v=" + sharedText;
            VideoInfoTask videoInfo = new VideoInfoTask();
            videoInfo.execute(new StringBuilder[0]);
            Toast.makeText(this, "Video Yükleniyor...", Toast.LENGTH_SHORT).show();
        }
    }

    // Tries to start playback up to four times before giving up.
    public class PlayRetryTask extends AsyncTask<StringBuilder, Integer, StringBuilder> {
        StringBuilder responseBuilder;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected StringBuilder doInBackground(StringBuilder... params) {
            try {
                playUrl(videoUrl);
            } catch (Exception e) {
                try {
                    playUrl(videoUrl);
                } catch (Exception e1) {
                    try {
                        playUrl(videoUrl);
                    } catch (Exception e2) {
                        try {
                            playUrl(videoUrl);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
            return responseBuilder;
        }
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A permit-all thread policy lets the tasks' onPostExecute methods read HTTP response
        // bodies on the main thread without the thread policy stopping them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dow);
        imageLoader = new ImageLoader(getApplicationContext());
        playlistView = (ListView) findViewById(R.id.listView9);
        // localSongs is bound to the drawer list here; loadLocalSongs fills it and notifies the
        // adapter itself.
        localSongs = new ArrayList();
        localSongsAdapter = new SongAdapter(this, getApplicationContext(), localSongs);
        playlistView.setAdapter(localSongsAdapter);
        settingsPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        playCountPrefs = getSharedPreferences("MyPrefss", MODE_PRIVATE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        lyricsLayout = (RelativeLayout) findViewById(R.id.sarkisozler);
        lyricsTextView = (TextView) findViewById(R.id.sarkisozu);
        lyricsButton = (ImageView) findViewById(R.id.sarkisoz);
        // Writes "oynanann" as "0" on every launch; the rating prompt's positive button sets it to
        // "1", and the download paths show the prompt only while it reads "0".
        try {
            Editor editor = settingsPrefs.edit();
            editor.putString("oynanann", "0");
            editor.commit();
        } catch (Exception e) {
        }
        // First scan of the download folder, so the drawer list is filled before it is first
        // opened.
        try {
            localSongs.clear();
            loadLocalSongs(new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music"));
        } catch (Exception e2) {
        }
        // Shows the lyrics overlay and sets lyricsLayoutShown so the back key can hide it; only
        // the first tap in the activity's life also loads an interstitial.
        lyricsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lyricsLayoutShown = 1;
                lyricsLayout.setVisibility(RelativeLayout.VISIBLE);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.geritus), Toast.LENGTH_LONG).show();
                lyricsClickCount++;
                if (lyricsClickCount == 1) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    // The listener is attached right after loadAd and shows the ad as soon as it
                    // reports loaded.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
            }
        });
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar);
        progressSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        // Only changes made by the user, where fromUser is true, seek the player, so
        // progressUpdater's calls to setProgress do not cause a seek. Pause, seek and start run
        // inside a try that ignores the case where no player exists.
        progressSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            public void onProgressChanged(SeekBar arg0, int progressSeek, boolean isChanged) {
                if (isChanged) {
                    try {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(progressSeek);
                        mediaPlayer.start();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Two banner ads, each loaded once with a default request.
        bannerAdView = (AdView) findViewById(R.id.adView);
        bannerAdView.loadAd(new AdRequest.Builder().build());
        secondBannerAdView = (AdView) findViewById(R.id.adViewA);
        secondBannerAdView.loadAd(new AdRequest.Builder().build());
        searchResultsView = (ListView) findViewById(R.id.listView);
        bottomPanel = (RelativeLayout) findViewById(R.id.altbolum);
        overlayLayout = (RelativeLayout) findViewById(R.id.transpran);
        searchPanel = (RelativeLayout) findViewById(R.id.aramayap);
        // A click listener with an empty body makes the panel clickable, so taps on it are taken
        // here and do not reach the list views behind it.
        bottomPanel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            }});
        playlistView.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    Intent myIntent = new Intent();
                    myIntent.setAction(android.content.Intent.ACTION_VIEW);
                    myIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music/"+localSongs.get(i).fileName)), "audio/*");
                    startActivity(myIntent);
                }catch (Exception e){
                }
            }
        });
        titleText = (TextView) findViewById(R.id.baslik);
        headerTitle = (TextView) findViewById(R.id.ustbaslik);
        searchInput = (EditText) findViewById(R.id.aramainput);
        thumbnailView = (ImageView) findViewById(R.id.resim);
        searchLayout = (RelativeLayout) findViewById(R.id.arama);
        previousButton = (ImageView) findViewById(R.id.geri);
        downloadButton = (ImageView) findViewById(R.id.indir);
        playButton = (ImageView) findViewById(R.id.play);
        drawerToggleView = (ImageView) findViewById(R.id.imageView);
        nextButton = (ImageView) findViewById(R.id.ileri);
        loadingBar = (ProgressBar) findViewById(R.id.yukleniyor);
        // "audio" is the value of Context.AUDIO_SERVICE; the manager is used by onKeyDown for the
        // volume keys.
        audioManager = (AudioManager) getSystemService("audio");
        // Rescans the download folder each time the drawer opens, so files downloaded since the
        // last scan appear.
        drawerToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                drawerLayout.openDrawer(Gravity.LEFT);
                try {
                    localSongs.clear();
                    loadLocalSongs(new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music"));
                } catch (Exception e) {
                }
            }
        });
        // Start state: no player panel, no overlay and no spinner until a track is chosen.
        bottomPanel.setVisibility(RelativeLayout.GONE);
        overlayLayout.setVisibility(RelativeLayout.INVISIBLE);
        loadingBar.setVisibility(ProgressBar.INVISIBLE);
        // Like the bottom panel, the overlay takes taps through an empty listener so they stop
        // there.
        overlayLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            }});
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a plain-text ACTION_SEND share starts playback at launch; other intents open the
        // normal search screen.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            handleSharedText(intent);
        }
        // The first tap shows the input box and forces the keyboard open. The search is sent only
        // when the box is not empty and differs from the header text. Example: after a search for
        // "rock" the header shows "rock", so tapping again with "rock" still typed sends nothing.
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                headerTitle.setVisibility(View.INVISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                searchInput.requestFocus();
                inputManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                searchQuery = searchInput.getText().toString();
                if (!searchQuery.equals("") && !searchQuery.equals(headerTitle.getText())){
                    searchPanel.setVisibility(RelativeLayout.INVISIBLE);
                    searchQuery = searchInput.getText().toString();
                    headerTitle.setText(searchQuery);
                    headerTitle.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.INVISIBLE);
                    // Only spaces are encoded for the URL: "daft punk" becomes "daft%20punk".
                    searchQuery = searchQuery.replaceAll(" ", "%20");
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute(new StringBuilder[0]);
                    searchActive = 1;
                    InputMethodManager inputManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager2.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Adds 2 toward the ad pacing counter, and only when a search is actually
                    // sent.
                    actionCount = actionCount + 2;
                    if (actionCount % 10 == 0) {
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Sends the search only for IME_ACTION_SEND, but adds 2 to actionCount for every editor
        // action it receives. Returning false leaves the keyboard's default handling in place.
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    searchPanel.setVisibility(RelativeLayout.INVISIBLE);
                    searchQuery = searchInput.getText().toString();
                    headerTitle.setText(searchQuery);
                    headerTitle.setVisibility(View.VISIBLE);
                    searchInput.setVisibility(View.INVISIBLE);
                    searchQuery = searchQuery.replaceAll(" ", "%20");
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute(new StringBuilder[0]);
                    searchActive = 1;
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                actionCount = actionCount + 2;
                if (actionCount % 10 == 0) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
                return false;
            }
        });
        // Flips the flag and icon before calling the player; if no player exists the call throws
        // and is ignored, with the icon already changed.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isPlaying == 0) {
                        isPlaying = 1;
                        playButton.setImageResource(R.drawable.pause);
                        mediaPlayer.start();
                    } else {
                        isPlaying = 0;
                        playButton.setImageResource(R.drawable.play);
                        mediaPlayer.pause();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Exit prompt shown by the back key at the top level; "yes" sends the user to the home
        // screen, finishes the activity and ends the process.
        exitDialog = new AlertDialog.Builder(MainActivity.this,R.style.AppCompatAlertDialogStyle);
        exitDialog.setTitle(getResources().getString(R.string.cikisbaslik));
        exitDialog.setMessage(getResources().getString(R.string.cikisaciklama));
        exitDialog.setNegativeButton(getResources().getString(R.string.cikishayir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        exitDialog.setPositiveButton(getResources().getString(R.string.cikisevet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                MainActivity.this.finish();
                System.exit(0);
            }
        });
        // Rating prompt shown by the download paths. "yes" sets "oynanann" to "1", which keeps the
        // prompt from appearing again until onCreate writes "0" on the next launch.
        rateDialog = new AlertDialog.Builder(MainActivity.this,R.style.AppCompatAlertDialogStyle);
        rateDialog.setTitle(getResources().getString(R.string.oybaslik));
        rateDialog.setMessage(getResources().getString(R.string.oyaciklama));
        rateDialog.setNegativeButton(getResources().getString(R.string.dahsonra), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        rateDialog.setPositiveButton(getResources().getString(R.string.oyver), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Editor editor = settingsPrefs.edit();
                editor.putString("oynanann", "1");
                editor.commit();
                String appPackageName = getPackageName();
                // Tries the store app first through the market scheme and falls back to the store
                // web page when no activity handles that URI.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        downloadButton.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // A positive duration means a track has been prepared; otherwise the work is
                // handed to autoDownloadThread, which waits for one.
                if (mediaPlayer.getDuration() > 0) {
                    try {
                        // Increments the stored counter. A missing key passes null to parseInt,
                        // which throws NumberFormatException, so the catch stores "1". Example:
                        // "2" becomes "3".
                        int i = Integer.parseInt(playCountPrefs.getString("nameKey", null));
                        i++;
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "" + i);
                        editor.commit();
                    } catch (Exception e) {
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "1");
                        editor.commit();
                    }
                    // Ask for a rating on the third download unless the user already rated.
                    try {
                        if (settingsPrefs.getString("oynanann", null).equals("0")) {
                            String downloadCount = playCountPrefs.getString("nameKey", null);
                            // Only the exact value 3 triggers the prompt, so it appears on the
                            // third counted download and not after. A missing "oynanann" makes
                            // equals throw on null, and the exception is ignored.
                            if (Integer.parseInt(downloadCount) == 3 && Integer.parseInt(downloadCount) != 0) {
                                rateDialog.show();
                            }
                        }
                    } catch (Exception e2) {
                    }
                    // Downloads add 1 to the ad pacing counter, against 2 for navigation actions.
                    actionCount = actionCount + 1;
                    if (actionCount % 10 == 0) {
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        });
                    }
                    // Creates the music folder if needed, then queues videoUrl with
                    // DownloadManager. The target is the folder plus downloadFileName(songTitle),
                    // and the notification stays after completion. Queued files are offered to the
                    // media scanner.
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // "download" is the value of Context.DOWNLOAD_SERVICE.
                        DownloadManager downloadmanager = (DownloadManager) getSystemService("download");
                        Request request = new Request(Uri.parse(videoUrl));
                        request.allowScanningByMediaScanner();
                        request.setMimeType("audio/M4A");
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationUri(Uri.fromFile(new File(folder, downloadFileName(songTitle))));
                        downloadmanager.enqueue(request);
                    } catch (Exception e3) {
                        Toast.makeText(getApplicationContext(),e3.toString(),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.mp3indir),Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.mp3indir),Toast.LENGTH_SHORT).show();
                    // Wrapping the field in a new Thread lets this branch run again on every tap,
                    // because a Thread object can be started only once while its run method can be
                    // reused as a Runnable.
                    new Thread(autoDownloadThread).start();
                }
            }});
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward and wraps past the end. Example: with 5 results, index 4 becomes 5
                // and then 0.
                currentIndex = currentIndex + 1;
                if (searchResults.size() <= currentIndex) {
                    currentIndex = 0;
                }
                actionCount = actionCount + 2;
                if (actionCount % 10 == 0) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
                // The result's image, title, id and title-for-saving are copied into the fields
                // the player and the download use, and videoUrl is rebuilt from the new id. An
                // empty list makes get throw here, and VideoInfoTask then runs with the previous
                // id.
                try {
                    imageLoader.displayImage(searchResults.get(currentIndex).getImageUrl(), thumbnailView);
                    titleText.setText(searchResults.get(currentIndex).getTitle());
                    videoId = (searchResults.get(currentIndex).getVideoId());
                    songTitle = searchResults.get(currentIndex).getTitle();
                    videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v="+videoId;
                    lyricsTextView.setText(getResources().getString(R.string.sarkisozyukleniyor));
                } catch (Exception e) {
                }
                // Pauses current playback before VideoInfoTask replaces the player.
                try {
                    mediaPlayer.pause();
                } catch (Exception e3) {
                }
                VideoInfoTask videoInfo = new VideoInfoTask();
                videoInfo.execute(new StringBuilder[0]);
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back and wraps below zero. Example: with 5 results, index 0 becomes -1 and
                // then 4.
                try {
                    currentIndex = currentIndex - 1;
                    if (currentIndex < 0) {
                        currentIndex = searchResults.size() - 1;
                    }
                } catch (Exception e) {
                    currentIndex = 0;
                }
                actionCount = actionCount + 2;
                if (actionCount % 10 == 0) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
                try {
                    imageLoader.displayImage(searchResults.get(currentIndex).getImageUrl(), thumbnailView);
                    titleText.setText(searchResults.get(currentIndex).getTitle());
                    videoId = (searchResults.get(currentIndex).getVideoId());
                    songTitle = searchResults.get(currentIndex).getTitle();
                    videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v="+videoId;
                    lyricsTextView.setText(getResources().getString(R.string.sarkisozyukleniyor));
                } catch (Exception e2) {
                }
                try {
                    mediaPlayer.pause();
                } catch (Exception e3) {
                }
                VideoInfoTask videoInfo = new VideoInfoTask();
                videoInfo.execute(new StringBuilder[0]);
            }
        });
        // searchResults and its adapter are created here, after the listeners that read them are
        // registered; those listeners only run once onCreate has returned.
        searchResults = new ArrayList();
        searchAdapter = new VideoAdapter(this, getApplicationContext(), searchResults);
        searchResultsView.setAdapter(searchAdapter);
        // Loads the bottom panel's slide animations and registers this activity as their listener.
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hediyeboxyukari);
        showAnimation.setAnimationListener(this);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hediyeboxkapat);
        hideAnimation.setAnimationListener(this);
        // Same steps as next and previous, but for the tapped row; storing i in currentIndex lets
        // next and previous continue from that row.
        searchResultsView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                actionCount = actionCount + 2;
                if (actionCount % 10 == 0) {
                    interstitialAd = new InterstitialAd(getApplicationContext());
                    interstitialAd.setAdUnitId(adUnitId);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                }
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                }
                imageLoader.displayImage(searchResults.get(i).getImageUrl(), thumbnailView);
                titleText.setText(searchResults.get(i).getTitle());
                videoId = (searchResults.get(i).getVideoId());
                songTitle = searchResults.get(i).getTitle();
                currentIndex = i;
                videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v="+videoId;
                lyricsTextView.setText(getResources().getString(R.string.sarkisozyukleniyor));
                VideoInfoTask videoInfo = new VideoInfoTask();
                videoInfo.execute(new StringBuilder[0]);
            }
        });
    }

    /**
     * Fetches lyrics for the current videoId. The id is read when doInBackground runs, so a track
     * change before that fetches lyrics for the newer track.
     */
    public class LyricsFetchTask extends AsyncTask<StringBuilder, Integer, StringBuilder> {
        InputStream responseStream;
        StringBuilder responseBuilder;
        String currentLine;
        BufferedReader responseReader;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected StringBuilder doInBackground(StringBuilder... params) {
            try {
                // Request to the lyrics endpoint on the configured host, built from the current
                // videoId.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(settingsPrefs.getString("apiHost", "http://203.0.113.10") + "/api/sarkigetir.php?id="+videoId));
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        responseStream = entity.getContent();
                        currentLine = "";
                        responseReader = new BufferedReader(new InputStreamReader(responseStream));
                        responseBuilder = new StringBuilder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBuilder;
        }
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
            try {
                if (responseBuilder != null) {
                    // Only the first line of the response is read.
                    try {
                        currentLine = responseReader.readLine();
                        if (currentLine != null) {
                            responseBuilder.append(currentLine + "\n");
                        }
                    } catch (IOException e) {
                    }
                    // Without a valid JSON object, json stays null and the first lookup throws
                    // NullPointerException; the outer catch handles it by showing the exception
                    // text.
                    StringBuilder buffer = new StringBuilder();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseBuilder.toString());
                    } catch (JSONException e) {
                    }
                    try {
                        String errorCodeStr = json.getString("hata");
                        serverErrorCode = Integer.parseInt(errorCodeStr);
                        if (serverErrorCode != 0) {
                            buffer.append("" + json.getString("hatamesaji"));
                        } else {
                            JSONArray songsArray = json.getJSONArray("veriler");
                            // The loop runs only for i equal to 0, so only the first element of
                            // "veriler" is used. Its "sozler" text has each "<br/>" turned into a
                            // newline: "line one<br/>line two" shows as two lines.
                            for (int i = 0; i <= 0; i++) {
                                JSONObject songObj = songsArray.getJSONObject(i);
                                lyricsContent = songObj.getString("sozler");
                                lyricsContent = lyricsContent.replaceAll("<br/>", "\n");
                                lyricsTextView.setText(lyricsContent);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing field or an empty "veriler" array shows the lyrics-not-found
                        // text in place of the loading text.
                        lyricsTextView.setText(getResources().getString(R.string.sarkisozbulunamadi));
                        e.printStackTrace();
                    }
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the current videoId with the host before playback. A failed request leaves
     * responseBuilder null, and then onPostExecute does nothing, so no panel opens and nothing
     * plays.
     */
    public class VideoInfoTask extends AsyncTask<StringBuilder, Integer, StringBuilder> {
        InputStream responseStream;
        StringBuilder responseBuilder;
        String currentLine;
        BufferedReader responseReader;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected StringBuilder doInBackground(StringBuilder... params) {
            try {
                // Request to the video endpoint on the configured host, built from the current
                // videoId.
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(settingsPrefs.getString("apiHost", "http://203.0.113.10") + "/api/videogit.php?id="+videoId));
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    responseStream = entity.getContent();
                    currentLine = "";
                    responseReader = new BufferedReader(new InputStreamReader(responseStream));
                    responseBuilder = new StringBuilder();
                }
            } catch (Exception e) {
            }
            return responseBuilder;
        }
        protected void onPostExecute(StringBuilder result) {
            super.onPostExecute(result);
            try {
                // Reads the whole body on the main thread, as SearchTask does, before parsing it
                // as JSON.
                if (responseBuilder != null) {
                    while (true) {
                        try {
                            currentLine = responseReader.readLine();
                            if (currentLine == null) {
                                break;
                            }
                            responseBuilder.append(currentLine + "\n");
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    StringBuilder buffer = new StringBuilder();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseBuilder.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String errorCodeStr = json.getString("hata");
                        serverErrorCode = Integer.parseInt(errorCodeStr);
                        if (serverErrorCode != 0) {
                            buffer.append("" + json.getString("hatamesaji"));
                        } else {
                            // A zero "hata" opens and animates the player panel and marks it open
                            // for the back key.
                            bottomPanel.setVisibility(RelativeLayout.VISIBLE);
                            bottomPanel.startAnimation(showAnimation);
                            panelOpen = 1;
                            // videoUrl is rebuilt from videoId here, so the shared-text path,
                            // which sets only the id fields, plays the id that was just checked.
                            videoUrl = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v=" + videoId;
                            // Playback starts before the lyrics fetch. AsyncTask.execute runs
                            // tasks one after another on a single background executor, so the
                            // lyrics request waits until all playback attempts are done.
                            PlayRetryTask playRetry = new PlayRetryTask();
                            playRetry.execute(new StringBuilder[0]);
                            LyricsFetchTask lyricsFetchTask = new LyricsFetchTask();
                            lyricsFetchTask.execute(new StringBuilder[0]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        responseStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    // Waits for the track to load, then counts the download and queues it; waits and tries again while nothing is loaded.
    Thread autoDownloadThread = new Thread() {
        // Sleeps three seconds, then, if a track is prepared, runs the same counting, rating, ad
        // pacing and queuing steps as the download button. If no track is loaded yet, it calls
        // run() again, so each wait without a loaded track adds one more stack frame.
        public void run() {
            try {
                sleep(3000);
                // This runs on a background thread, so the UI calls below such as rateDialog.show
                // sit inside try blocks that ignore failures.
                if (mediaPlayer.getDuration() > 0) {
                    try {
                        int i = Integer.parseInt(playCountPrefs.getString("nameKey", null));
                        i++;
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "" + i);
                        editor.commit();
                    } catch (Exception e) {
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "1");
                        editor.commit();
                    }
                    try {
                        if (settingsPrefs.getString("oynanann", null).equals("0")) {
                            String downloadCount = playCountPrefs.getString("nameKey", null);
                            if (Integer.parseInt(downloadCount) == 3 && Integer.parseInt(downloadCount) != 0) {
                                rateDialog.show();
                            }
                        }
                    } catch (Exception e) {
                    }
                    actionCount = actionCount + 1;
                    if (actionCount % 10 == 0) {
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        });
                    }
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        DownloadManager downloadmanager = (DownloadManager) getSystemService("download");
                        Request request = new Request(Uri.parse(videoUrl));
                        request.allowScanningByMediaScanner();
                        request.setMimeType("audio/M4A");
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationUri(Uri.fromFile(new File(folder, downloadFileName(songTitle))));
                        downloadmanager.enqueue(request);
                    } catch (Exception e3) {
                    }
                } else {
                    run();
                }
            }
            catch (InterruptedException e) {
                if (mediaPlayer.getDuration() > 0) {
                    try {
                        int i = Integer.parseInt(playCountPrefs.getString("nameKey", null));
                        i++;
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "" + i);
                        editor.commit();
                    } catch (Exception e3) {
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "1");
                        editor.commit();
                    }
                    try {
                        if (settingsPrefs.getString("oynanann", null).equals("0")) {
                            String downloadCount = playCountPrefs.getString("nameKey", null);
                            if (Integer.parseInt(downloadCount) == 3 && Integer.parseInt(downloadCount) != 0) {
                                rateDialog.show();
                            }
                        }
                    } catch (Exception e2) {
                    }
                    actionCount = actionCount + 1;
                    if (actionCount % 10 == 0) {
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        });
                    }
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        DownloadManager downloadmanager = (DownloadManager) getSystemService("download");
                        Request request = new Request(Uri.parse(videoUrl));
                        request.allowScanningByMediaScanner();
                        request.setMimeType("audio/M4A");
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationUri(Uri.fromFile(new File(folder, downloadFileName(songTitle))));
                        downloadmanager.enqueue(request);
                    } catch (Exception e4) {
                    }
                } else {
                    run();
                }
            }
            catch (Throwable th) {
                if (mediaPlayer.getDuration() > 0) {
                    try {
                        int i = Integer.parseInt(playCountPrefs.getString("nameKey", null));
                        i++;
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "" + i);
                        editor.commit();
                    } catch (Exception e6) {
                        Editor editor = playCountPrefs.edit();
                        editor.putString("nameKey", "1");
                        editor.commit();
                    }
                    try {
                        if (settingsPrefs.getString("oynanann", null).equals("0")) {
                            String downloadCount = playCountPrefs.getString("nameKey", null);
                            if (Integer.parseInt(downloadCount) == 3 && Integer.parseInt(downloadCount) != 0) {
                                rateDialog.show();
                            }
                        }
                    } catch (Exception e5) {
                    }
                    actionCount = actionCount + 1;
                    if (actionCount % 10 == 0) {
                        interstitialAd = new InterstitialAd(getApplicationContext());
                        interstitialAd.setAdUnitId(adUnitId);
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                        });
                    }
                    try {
                        File folder = new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        DownloadManager downloadmanager = (DownloadManager) getSystemService("download");
                        Request request = new Request(Uri.parse(videoUrl));
                        request.allowScanningByMediaScanner();
                        request.setMimeType("audio/M4A");
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationUri(Uri.fromFile(new File(folder, downloadFileName(songTitle))));
                        downloadmanager.enqueue(request);
                    } catch (Exception e7) {
                    }
                } else {
                    run();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (lyricsLayoutShown == 1){
                lyricsLayout.setVisibility(RelativeLayout.INVISIBLE);
                lyricsLayoutShown = 0;
            }else if (panelOpen == 1) {
                bottomPanel.setVisibility(RelativeLayout.GONE);
                overlayLayout.setVisibility(RelativeLayout.INVISIBLE);
                bottomPanel.startAnimation(hideAnimation);
                // Closing the panel also ends playback, and removing progressUpdater stops the
                // two-second loop on a released player.
                releasePlayer();
                playbackHandler.removeCallbacks(progressUpdater);
                panelOpen = 0;
            } else {
                if (searchActive == 1) {
                    // Going back from results shows the search panel again and puts the app name
                    // back in the header.
                    searchPanel.setVisibility(RelativeLayout.VISIBLE);
                    searchActive = 0;
                    headerTitle.setText(getResources().getString(R.string.app_name));
                } else {
                    exitDialog.show();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The three animation callbacks have empty bodies; the activity is registered on showAnimation
     * and hideAnimation but takes no action when they start, repeat or end.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
