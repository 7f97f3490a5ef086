/*
 * Exercises the main screen with a MockWebServer serving the Support.LIVE and Support.VOD lists,
 * and with an account stored before the activity is built. The tests find tabs and categories by
 * fixed ids and wait for a grid's adapter as the sign that the lists have arrived. They then click
 * and long-press items and check the tips bar, the colours, the favourites kept in DBManager and
 * the intents handed to the players. The last test replaces the server with one whose answers hold
 * no categories.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.entity.MovieItem;
import cn.com.aldavan.RoyalTv.entity.StreamItem;
import cn.com.aldavan.RoyalTv.sql.DBManager;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen, begun behind activation with a stored account, as after an activation. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private MockWebServer server;
    private GuideActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
        Support.serveLists(server, Support.LIVE, Support.VOD);
        // Stored before buildActivity so the activity finds the account when it is created.
        SharedKit.setActivateCode(RuntimeEnvironment.getApplication(), "8888");
        SharedKit.setPackageId(RuntimeEnvironment.getApplication(), "7");
        activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GridView grid(int id) throws Exception {
        final GridView grid = (GridView) activity.findViewById(id);
        // The list data arrives after setup returns, so the tests wait on the adapter rather than
        // a fixed delay.
        Support.await(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void tabBarFollowsTheModulesAndTheTipsBarTheTab() throws Exception {
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tabbar);
        assertEquals(4, tabs.getChildCount());
        assertEquals("live", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertEquals("Chinese", ((RadioButton) tabs.getChildAt(3)).getText().toString());
        // Tab 48 is checked at start; the tests refer to tabs only by these ids.
        assertEquals(48, tabs.getCheckedRadioButtonId());
        View tips = activity.findViewById(R.id.top_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        ((RadioButton) activity.findViewById(51)).setChecked(true);
        // Tab 51 hides the tips bar, and tab 49 shows it again.
        assertEquals(View.INVISIBLE, tips.getVisibility());
        ((RadioButton) activity.findViewById(49)).setChecked(true);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Checked, focused and plain tabs each get their own text colour: 49 is checked, 52 is
        // focused after requestFocus, and 48 is neither.
        assertEquals(0xFFFFEB3B, ((RadioButton) activity.findViewById(49)).getCurrentTextColor());
        assertTrue(activity.findViewById(52).requestFocus());
        assertEquals(0xFF80DEEA, ((RadioButton) activity.findViewById(52)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((RadioButton) activity.findViewById(48)).getCurrentTextColor());
    }

    @Test
    public void liveTabListsCategoriesAndOpensThePlayer() throws Exception {
        GridView grid = grid(R.id.chanel_list);
        RadioGroup categories = (RadioGroup) activity.findViewById(R.id.package_list);
        assertEquals(3, categories.getChildCount());
        assertEquals("FAVORITE", ((RadioButton) categories.getChildAt(2)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // takeRequest returns the first recorded request, whose a parameter is the stored code.
        assertEquals("8888", Support.param(server.takeRequest(), "a"));

        // populateItems lays out the grid's children so that getChildAt returns views to click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player receives the category id and the clicked StreamItem; position 1 is the second
        // channel.
        assertEquals("1", intent.getStringExtra("tv_category_id"));
        assertEquals("News Two", ((StreamItem) intent.getSerializableExtra("stream_item")).getCaption());
    }

    @Test
    public void longPressTogglesFavoritesEvenWhenTheLastOneGoes() throws Exception {
        GridView grid = grid(R.id.chanel_list);
        shadowOf(grid).populateItems();
        View item = grid.getChildAt(1);
        // Long-pressing positions 0 and 1 marks both channels, though only the second one is
        // checked.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, 1, 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.fav).getVisibility());
        assertTrue(DBManager.getInstance(activity).isFavorite("102"));

        ((RadioButton) activity.findViewById(16 + 2)).setChecked(true);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        // the last of the FAVORITE list goes: the list shrinks under the pressed position
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        // After the removal the list holds one channel, and the database no longer counts 102 as a
        // favourite.
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(DBManager.getInstance(activity).isFavorite("102"));
    }

    @Test
    public void vodTabListsMoviesAndOpensThePlayer() throws Exception {
        ((RadioButton) activity.findViewById(49)).setChecked(true);
        GridView grid = grid(R.id.movie_list);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        View item = grid.getChildAt(0);
        // A long press marks movie 501 as a favourite and shows its marker on the item.
        grid.getOnItemLongClickListener().onItemLongClick(grid, item, 0, 0);
        assertEquals(View.VISIBLE, item.findViewById(R.id.fav).getVisibility());
        assertTrue(DBManager.getInstance(activity).isFavoriteMoive("501"));

        grid.performItemClick(item, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPlayActivity.class.getName(), intent.getComponent().getClassName());
        // A click hands the MovieItem, with its v_url, to VodPlayActivity.
        assertEquals("http://v/501.mp4", ((MovieItem) intent.getSerializableExtra("movie_item")).getV_url());
    }

    @Test
    public void answerWithoutCategoriesShowsGetDataFailed() throws Exception {
        // The server is replaced because setUp's lists were served by the old one; a second
        // activity is then built so that its load meets the {} answers.
        server.shutdown();
        server = Support.portal();
        Support.serveLists(server, "{}", "{}");
        activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Support.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.get_data_failed), ShadowToast.getTextOfLatestToast());
    }
}
