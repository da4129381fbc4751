/*
 * Robolectric tests of the home screen's news list and of the weather row at the top of the side
 * menu. The expected values are read from the same test-server feeds through
 * IP_Methods.getResponseText, so the assertions follow whatever the server returns rather than
 * fixed text. The news feed and the weather load asynchronously, so each test polls until its data
 * has arrived.
 */
package com.calletec.android;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and weather on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsWeatherTest {
    /**
     * Test server prefix, used to point the weather setting at an endpoint that has no weather.
     */
    String base;

    @Before
    public void setUp() {
        base = TestServer.start();
        // Cleared so that a test sees only the weather its own home screen loads.
        MyGlobalApp.HOME_WEATHER_ITEM = null;
    }

    /**
     * Returns null until the news fragment is attached and has a view, so waitFor can poll it
     * safely.
     */
    static ListView newsList(MainActivity home) {
        Fragment news = home.getSupportFragmentManager().findFragmentById(R.id.homeNewsContainer);
        return news == null || news.getView() == null ? null : (ListView) news.getView().findViewById(R.id.news_listView);
    }

    /**
     * The weather is the drawer's first row; it is built fresh from the adapter, so it reflects
     * HOME_WEATHER_ITEM at the moment of the call.
     */
    static View weatherRow(MainActivity home) {
        ListView drawer = home.findViewById(R.id.drawer_listView);
        return drawer.getAdapter().getView(0, null, drawer);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListShowsTheFeedAndATapOpensTheArticle() throws Exception {
        JSONArray feed = new JSONObject(IP_Methods.getResponseText(MyGlobalApp.SETTING_NEWS_FEED_URL)).getJSONArray("news");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> newsList(home) != null && newsList(home).getAdapter() != null);
        ListView list = newsList(home);
        assertEquals(feed.length(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(feed.getJSONObject(1).getString("title"), text(row, R.id.NewsTitleText));
        assertEquals(feed.getJSONObject(1).getString("source"), text(row, R.id.NewsSourceText));
        // Only the first four characters of the feed's pubdate must appear in the shown date.
        assertTrue(text(row, R.id.newspubdateView).contains(feed.getJSONObject(1).getString("pubdate").substring(0, 4)));

        // Tapping the second row opens its link in the in-app web view, titled with the news title
        // setting.
        list.performItemClick(row, 1, 1);
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(ImprintWebsiteViewActivity.class.getName(), article.getComponent().getClassName());
        ImprintAccessory page = ImprintAccessory.fromBundle(article.getExtras());
        assertEquals(feed.getJSONObject(1).getString("link"), page.getContent());
        assertEquals(MyGlobalApp.SETTING_NEWS_TITLE, page.getTitle());
    }

    @Test
    public void weatherRowShowsTheFetchedWeather() throws Exception {
        JSONObject weather = new JSONObject(IP_Methods.getResponseText(MyGlobalApp.SETTING_WEATHER_URL + "?lat=39.7817&lng=-89.6501"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> MyGlobalApp.HOME_WEATHER_ITEM != null);
        View row = weatherRow(home);
        assertEquals(weather.getString("city"), text(row, R.id.iDrawerItemCityLabel));
        // The temperature is shown as the number, a degree sign and the unit, joined with no
        // spaces.
        assertEquals(weather.getInt("temp") + "°" + weather.getString("unit"), text(row, R.id.iDrawerItemLabel));
    }

    @Test
    public void weatherRowShowsTheHomeLocationWhenThereIsNone() {
        // This endpoint gives no weather, so the row falls back to the home city name with an
        // empty temperature label.
        MyGlobalApp.SETTING_WEATHER_URL = base + "/api/no-weather";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no weather item to wait for here, so the test waits for the news list, which
        // shows the home screen has loaded.
        TestServer.waitFor(() -> newsList(home) != null);
        View row = weatherRow(home);
        assertEquals("Springfield", text(row, R.id.iDrawerItemCityLabel));
        assertEquals("", text(row, R.id.iDrawerItemLabel));
    }

    @Test
    public void weatherCodePicksTheIcon() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair holds a weather code and the icon the row must show for it.
        int[][] codes = {{3, R.drawable.weather_electricity}, {7, R.drawable.weather_snowflake}, {26, R.drawable.weather_cloud},
                {31, R.drawable.weather_moon}, {38, R.drawable.weather_tint}, {32, R.drawable.weather_sun}};
        for (int[] code : codes) {
            // The row is rebuilt after each change, so the icon follows the new item without any
            // reload.
            MyGlobalApp.HOME_WEATHER_ITEM = new WeatherItem("Springfield", 41, "F", code[0], "");
            ImageView icon = weatherRow(home).findViewById(R.id.iDrawerItemImage);
            assertEquals("code " + code[0], code[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
