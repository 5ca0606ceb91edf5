/*
 * Drives MainActivity under Robolectric against the ApiServer, which is started once for the class
 * on a free local port. setUp points the app's apiHost preference at that server. It also gives
 * every MediaPlayer the same stream info and records each player created. The helpers start,
 * search, play and back each perform a UI action and then run the paused main looper, so posted
 * work is done before a test asserts. The tests cover screens, search, playback, lyrics, downloads
 * through DownloadManager, dialogs and volume keys.
 */
package com.garvovex.musicdownplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import apistub.ApiServer;
import com.garvovex.musicdownplayer.video.VideoItem;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// Each job of the app, from MainActivity, against the stand-in API server on this machine.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's data source and download uri are this prefix followed by the video id.
     */
    static final String STREAM = "http://www.youtubeinmp3.com/fetch/?video=https://www.youtube.com/watch?v=";
    static HttpServer server;
    final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Duration 180000 ms and no preparation delay; as an instance field it is back to 180000 for
     * each test.
     */
    final ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(180000, 0);
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which setUp reads back through
        // getAddress().getPort().
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops at once without waiting for exchanges in progress.
        server.stop(0);
    }

    @Before
    public void setUp() {
        // The device's part: AsyncTasks run in turn, and the player learns the stream's length.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same MediaInfo object is given for any data source, so a test that changes
        // stream.duration changes it for every player created after that.
        ShadowMediaPlayer.setMediaInfoProvider(source -> stream);
        // Each player the activity creates is appended in order, so the last entry is the one in
        // use.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Written with commit, which is synchronous, before any activity is built; the server's
        // paths begin /api/ and /resim/ under this host.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiHost", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    static void idle() {
        // Runs the tasks that are due now on the paused main looper without moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void search(String query) {
        ((EditText) view(R.id.aramainput)).setText(query);
        // The click alone does not show results; idle lets the posted answer reach the list.
        view(R.id.arama).performClick();
        idle();
    }

    ListView results() {
        return view(R.id.listView);
    }

    void play(String query, int row) {
        start(null);
        search(query);
        // The row's view is passed as null; position and id are both the row index.
        results().performItemClick(null, row, row);
        idle();
    }

    MediaPlayer player() {
        // Next and previous create new players, so the newest one is the one playing.
        return players.get(players.size() - 1);
    }

    void back() {
        // Goes straight to onKeyDown, without key dispatch through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    int imageRes(int id) {
        // Compares icons by the resource id the drawable was made from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    File musicFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/ucretsizmuzikindir/ucretsizmuzikindir - Music");
    }

    @Test
    public void startShowsTheMainScreen() {
        start(null);
        assertEquals(activity.getString(R.string.app_name), text(R.id.ustbaslik));
        assertEquals(View.VISIBLE, view(R.id.aramayap).getVisibility());
        assertEquals(View.GONE, view(R.id.altbolum).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.sarkisozler).getVisibility());
        // The rating test shows this value becoming "1" after the positive button.
        assertEquals("0", activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("oynanann", null));
    }

    @Test
    public void drawerListsTheDownloadsAndOpensOne() throws Exception {
        // Both files are empty; only their names are listed.
        musicFolder().mkdirs();
        assertTrue(new File(musicFolder(), "Birinci.mp3").createNewFile());
        assertTrue(new File(musicFolder(), "İkinci.mp3").createNewFile());
        start(null);
        view(R.id.imageView).performClick();
        // The device draws the frames of the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 30 frames of 50 ms each move the clock on 1500 ms, and each frame is drawn.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) view(R.id.drawer)).isDrawerOpen(view(R.id.listView9)));
        ListView downloads = view(R.id.listView9);
        assertEquals(2, downloads.getAdapter().getCount());
        View row = downloads.getAdapter().getView(0, null, downloads);
        String name = ((TextView) row).getText().toString();
        // The order of the listing is not fixed, so either name is accepted.
        assertTrue(name.equals("Birinci.mp3") || name.equals("İkinci.mp3"));

        downloads.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(new File(musicFolder(), name)), opened.getData());
        assertEquals("audio/*", opened.getType());
    }

    @Test
    public void searchListsTheMatchesByTapAndByKeyboard() throws Exception {
        start(null);
        // The server matches the query, lower-cased, against each title and channel; "deniz ek"
        // finds two songs.
        search("deniz ek");
        assertEquals("deniz ek", text(R.id.ustbaslik));
        assertEquals(View.INVISIBLE, view(R.id.aramayap).getVisibility());
        assertEquals(2, results().getAdapter().getCount());
        View row = results().getAdapter().getView(1, null, results());
        assertEquals("Eski Radyo", ((TextView) row.findViewById(R.id.videoisim)).getText().toString());
        assertEquals("Deniz Ekinci", ((TextView) row.findViewById(R.id.kanaladi)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.videoresim);
        // The thumbnail loads on ImageLoader's own threads, so this polls up to 100 × 50 ms = 5 s.
        // Each idle lets the posted setImageBitmap run.
        for (int i = 0; i < 100 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        EditText input = view(R.id.aramainput);
        input.setText("gece");
        // The keyboard's send action on the field searches as the button does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("gece", text(R.id.ustbaslik));

        // Back from the results brings back the app title and the search panel.
        back();
        assertEquals(activity.getString(R.string.app_name), text(R.id.ustbaslik));
        assertEquals(View.VISIBLE, view(R.id.aramayap).getVisibility());
    }

    @Test
    public void anEmptySearchFieldSendsNothing() {
        start(null);
        // On the server an empty query would match every song, since contains("") is true. A count
        // of 0 therefore shows that no search answer reached the list.
        search("");
        assertEquals(0, results().getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.aramayap).getVisibility());
    }

    @Test
    public void anAnswerThatIsNotJsonFindsNothing() {
        // Under this path the server answers with the thumbnail's PNG.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("apiHost", "http://127.0.0.1:" + server.getAddress().getPort() + "/resim").commit();
        start(null);
        search("sahil");
        assertEquals(0, results().getAdapter().getCount());
        assertEquals(activity.getString(R.string.sonucbulunamadi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResultPlaysWithItsLyrics() {
        play("sahil", 0);
        assertEquals("Sahilde Akşam", text(R.id.baslik));
        assertEquals(View.VISIBLE, view(R.id.altbolum).getVisibility());
        // The player is fed the stream prefix plus the chosen song's video id.
        assertEquals(DataSource.toDataSource(STREAM + "Hq7Rw1xZc4E"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        // The server joins the lyric lines with <br/>; on screen they show as separate lines.
        assertEquals("Güneş batar denizin ardından\nMartılar döner kıyıya\nAkşam olur sahilde yavaşça", text(R.id.sarkisozu));
    }

    @Test
    public void aSongWithoutLyricsSaysSo() {
        // For a song without lyrics the server answers hata 1; playback still goes ahead.
        play("sessiz", 0);
        assertTrue(player().isPlaying());
        assertEquals(activity.getString(R.string.sarkisozbulunamadi), text(R.id.sarkisozu));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anIdTheServerDoesNotKnowLeavesThePanelHidden() {
        start(null);
        search("radyo");
        ((ArrayAdapter<VideoItem>) results().getAdapter()).add(new VideoItem("", "Silinmiş", "yokBoyleBir", "Yok"));
        results().performItemClick(null, 1, 1);
        idle();
        assertEquals(View.GONE, view(R.id.altbolum).getVisibility());
        // No player is created at all when the id is refused.
        assertTrue(players.isEmpty());
    }

    @Test
    public void playTogglesPlayAndPause() {
        play("sahil", 0);
        // The first click pauses and shows the play icon; the second resumes and shows pause.
        view(R.id.play).performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, imageRes(R.id.play));
        view(R.id.play).performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.pause, imageRes(R.id.play));
    }

    @Test
    public void dragSeeksAndTheBarFollowsThePlayer() {
        play("sahil", 0);
        SeekBar bar = view(R.id.seekBar);
        // The bar's maximum is the stream's duration in milliseconds.
        assertEquals(180000, bar.getMax());
        // The listener is called directly with fromUser true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idle();
        assertEquals(60000, player().getCurrentPosition());
        // After 2 s of clock the bar must lie between 60000 and 62000, so it follows the player's
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bar.getProgress() > 60000 && bar.getProgress() <= 62000);

        // Only the player created by the next step sees 240000, and the bar's maximum follows it.
        stream.duration = 240000;
        view(R.id.ileri).performClick();
        idle();
        assertEquals(240000, bar.getMax());
    }

    @Test
    public void nextAndPreviousWrapAroundTheResults() {
        // "kuzey" gives two results. Gece Treni at row 0, next goes to row 1 (Sessiz Şehir), next
        // again wraps to row 0, previous wraps back to row 1.
        play("kuzey", 0);
        view(R.id.ileri).performClick();
        idle();
        assertEquals("Sessiz Şehir / Enstrümantal", text(R.id.baslik));
        view(R.id.ileri).performClick();
        idle();
        assertEquals("Gece Treni", text(R.id.baslik));
        view(R.id.geri).performClick();
        idle();
        assertEquals("Sessiz Şehir / Enstrümantal", text(R.id.baslik));
        assertEquals(DataSource.toDataSource(STREAM + "Zr4Vn0aKe6U"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
    }

    @Test
    public void lyricsShowUntilBack() {
        play("sahil", 0);
        // The lyrics panel opens with a toast; back then closes only that panel, and the player
        // panel stays.
        view(R.id.sarkisoz).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.sarkisozler).getVisibility());
        assertEquals(activity.getString(R.string.geritus), ShadowToast.getTextOfLatestToast());
        back();
        assertEquals(View.INVISIBLE, view(R.id.sarkisozler).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.altbolum).getVisibility());
    }

    @Test
    public void backClosesThePlayerThenTheResultsThenAsksToLeave() {
        play("sahil", 0);
        // The first back releases the player, whose shadow reaches END, and hides the panel. The
        // second back leaves the results. The third asks to leave.
        back();
        assertEquals(View.GONE, view(R.id.altbolum).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
        back();
        assertEquals(activity.getString(R.string.app_name), text(R.id.ustbaslik));
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cikisbaslik),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() {
        start(null);
        // "audio" is the value of Context.AUDIO_SERVICE.
        AudioManager audio = (AudioManager) activity.getSystemService("audio");
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each volume key moves the music stream by one step: 5 up to 6, then back to 5.
        int volume = 5;
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    ShadowDownloadManager downloads() {
        // "download" is the value of Context.DOWNLOAD_SERVICE.
        return shadowOf((DownloadManager) activity.getSystemService("download"));
    }

    void assertQueued(String id, String file) {
        // Checks the last queued request: its source uri and its destination file in the music
        // folder.
        DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
        assertEquals(Uri.parse(STREAM + id), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(musicFolder(), file)), shadowOf(request).getDestination());
    }

    @Test
    public void downloadQueuesTheSongIntoTheMusicFolder() {
        play("sessiz", 0);
        view(R.id.indir).performClick();
        assertEquals(1, downloads().getRequestCount());
        // The '/' in "Sessiz Şehir / Enstrümantal" becomes '_' in the file name.
        assertQueued("Zr4Vn0aKe6U", "Sessiz Şehir _ Enstrümantal.mp3");
        // One download leaves nameKey at "1" in a separate preferences file, MyPrefss.
        assertEquals("1", activity.getSharedPreferences("MyPrefss", Context.MODE_PRIVATE).getString("nameKey", null));
    }

    @Test
    public void downloadBeforeTheSongHasLoadedWaitsAndTriesAgain() throws Exception {
        // Duration 0 stands for a song not yet loaded. The retry runs off the main looper, so the
        // test sleeps rather than idles.
        stream.duration = 0;
        play("sahil", 0);
        view(R.id.indir).performClick();
        Thread.sleep(4000);
        assertEquals(0, downloads().getRequestCount());
        stream.duration = 180000;
        // Once the duration is 180000, this polls up to 100 × 100 ms = 10 s for the request.
        for (int i = 0; i < 100 && downloads().getRequestCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, downloads().getRequestCount());
        assertQueued("Hq7Rw1xZc4E", "Sahilde Akşam.mp3");
    }

    @Test
    public void theThirdDownloadAsksForARating() {
        play("sahil", 0);
        // The third click opens the rating dialog.
        for (int i = 0; i < 3; i++) {
            view(R.id.indir).performClick();
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.oybaslik),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        SharedPreferences settings = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The positive button sets oynanann to "1" and opens the store page for the app's package.
        assertEquals("1", settings.getString("oynanann", null));
        assertEquals(Uri.parse("market://details?id=com.garvovex.musicdownplayer"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aSharedLinkPlaysItsSongWithItsLyrics() {
        // The id is taken from a shared youtu.be link; the song plays with its lyrics, and the
        // static videoUrl holds its stream address.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://youtu.be/Mx2Lc6sFj8W"));
        assertEquals(View.VISIBLE, view(R.id.altbolum).getVisibility());
        assertEquals(DataSource.toDataSource(STREAM + "Mx2Lc6sFj8W"), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertEquals("Raylar uzar karanlıkta\nİstasyonlar geçer birer birer\nGece treni yavaş yavaş", text(R.id.sarkisozu));
        assertEquals(STREAM + "Mx2Lc6sFj8W", MainActivity.videoUrl);
    }
}
