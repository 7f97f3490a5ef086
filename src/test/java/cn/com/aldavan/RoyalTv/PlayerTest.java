/*
 * Opens the players the way the main screen does: a guide grid is clicked, the intent the guide
 * starts is taken, and the player activity is built from it. Playback is checked through the
 * player view, whose private media and uri fields are read by reflection. Time is moved by
 * advancing the main looper. One movie in the list has an empty v_url so that the unplayable path
 * can be reached.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.player.VLCPlayer;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The players, opened from the main screen's grids as a click opens them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private MockWebServer server;
    private GuideActivity guide;

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
        // String.replace swaps every }]}]} in the VOD text for one that adds movie 502, Broken,
        // with an empty v_url and one empty details entry after the first movie.
        Support.serveLists(server, Support.LIVE, Support.VOD.replace("}]}]}", "}]},{\"id\":\"502\","
                + "\"caption\":\"Broken\",\"v_url\":\"\",\"vod_category\":[{\"vod_category_id\":\"11\"}],\"details\":[{}]}]}"));
        // Stored before the guide is built so it finds the account and loads the lists.
        SharedKit.setActivateCode(RuntimeEnvironment.getApplication(), "8888");
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Intent click(int gridId, int position) throws Exception {
        final GridView grid = (GridView) guide.findViewById(gridId);
        Support.await(() -> grid.getAdapter() != null);
        // No view is passed; the position alone picks the item.
        grid.performItemClick(null, position, 0);
        // getNextStartedActivity consumes the started intent, so each click yields its own intent.
        return shadowOf(guide).getNextStartedActivity();
    }

    private static String playing(VLCPlayer player) throws Exception {
        // Reads private fields by name; renaming media or its uri field makes getDeclaredField
        // throw.
        Field media = VLCPlayer.class.getDeclaredField("media");
        media.setAccessible(true);
        Field uri = media.get(player).getClass().getDeclaredField("uri");
        uri.setAccessible(true);
        // Returns whether the player is playing followed by the uri it was given, so two states
        // can be compared in one string.
        return player.isPlaying() + " " + uri.get(media.get(player));
    }

    private static void idle(int millis) {
        // Moves the main looper's clock forward by millis and runs whatever falls due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void livePlayerPlaysTheChannelAndDpadDownSwitchesWithinItsCategory() throws Exception {
        LivePlayerActivity live = Robolectric.buildActivity(LivePlayerActivity.class, click(R.id.chanel_list, 0)).setup().get();
        idle(0);
        VLCPlayer player = (VLCPlayer) live.findViewById(R.id.live_player);
        assertEquals("true http://s/101.ts", playing(player));
        assertEquals("101 Ch 101", ((TextView) live.findViewById(R.id.channel_num)).getText().toString());

        // DPAD_DOWN moves to the next channel of the same category, 102 after 101.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(0);
        assertEquals("true http://s/102.ts", playing(player));
        assertEquals("102 News Two", ((TextView) live.findViewById(R.id.channel_num)).getText().toString());
    }

    @Test
    public void moviePlayerShowsItsTimesPausesResumesSeeksAndEnds() throws Exception {
        ((RadioButton) guide.findViewById(49)).setChecked(true);
        VodPlayActivity vod = Robolectric.buildActivity(VodPlayActivity.class, click(R.id.movie_list, 0)).setup().get();
        idle(0);
        VLCPlayer player = (VLCPlayer) vod.findViewById(R.id.vod_player);
        TextView total = (TextView) vod.findViewById(R.id.total_time);
        TextView elapsed = (TextView) vod.findViewById(R.id.play_time);
        SeekBar bar = (SeekBar) vod.findViewById(R.id.pro_seekbar);
        ImageButton playBut = (ImageButton) vod.findViewById(R.id.playbut);
        assertEquals("Chase", ((TextView) vod.findViewById(R.id.text_vod_name)).getText().toString());
        assertEquals("true http://v/501.mp4", playing(player));
        // Times are shown as h:m:s without padding, so 90 minutes gives 1:30:0; the bar's max is
        // the length in ms, 5,400,000.
        assertEquals("1:30:0", total.getText().toString());
        assertEquals(90 * 60 * 1000, bar.getMax());

        // 65 s of looper time put elapsed at 1 min 5 s, so only the 0:1: prefix is checked.
        idle(65000);
        String shown = elapsed.getText().toString();
        assertTrue(shown, shown.startsWith("0:1:"));
        // The first click pauses: 5 s later the player has stopped, the icon offers play, and
        // elapsed has not moved.
        playBut.performClick();
        idle(5000);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.media_play, shadowOf(playBut.getDrawable()).getCreatedFromResId());
        assertEquals(shown, elapsed.getText().toString());
        // The second click resumes playback, and the icon turns back to pause.
        playBut.performClick();
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.media_pause, shadowOf(playBut.getDrawable()).getCreatedFromResId());

        // A user seek to 80 minutes, which is 4,800,000 ms, made through the bar's listener.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80 * 60 * 1000, true);
        idle(5000);
        assertTrue(elapsed.getText().toString().startsWith("1:20:"));
        // Another 10 minutes go past the 90-minute end, after which the activity finishes.
        idle(10 * 60 * 1000);
        assertTrue(vod.isFinishing());
    }

    @Test
    public void playerStoppedAndStartedAgainStillReportsItsEvents() throws Exception {
        ((RadioButton) guide.findViewById(49)).setChecked(true);
        VodPlayActivity vod = Robolectric.buildActivity(VodPlayActivity.class, click(R.id.movie_list, 0)).setup().get();
        idle(0);
        VLCPlayer player = (VLCPlayer) vod.findViewById(R.id.vod_player);
        // The same view is stopped and initialised again; its events must still reach the
        // activity, which the pause icon then shows.
        player.stop();
        player.initPlayer(vod, vod, Uri.parse("http://v/501.mp4"));
        player.play();
        idle(0);
        ImageButton playBut = (ImageButton) vod.findViewById(R.id.playbut);
        playBut.performClick();
        idle(0);
        assertEquals(R.drawable.media_play, shadowOf(playBut.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unplayableMovieShowsNotplay() throws Exception {
        ((RadioButton) guide.findViewById(49)).setChecked(true);
        // Position 1 is the Broken movie with the empty v_url.
        VodPlayActivity vod = Robolectric.buildActivity(VodPlayActivity.class, click(R.id.movie_list, 1)).setup().get();
        idle(0);
        assertEquals(vod.getString(R.string.notplay), ShadowToast.getTextOfLatestToast());
    }
}
