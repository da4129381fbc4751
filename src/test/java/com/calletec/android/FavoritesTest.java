/*
 * Robolectric tests drive the favourites screen, which opens on one of three tabs: search history,
 * saved deals or favourite businesses. Each test checks what the tab's list shows and what a tap,
 * call or delete then starts, shows or saves. setUp resets the static MyGlobalApp settings. A test
 * then signs in by replacing the global user, fills the shared global lists, opens the activity
 * with a tab index extra, and inspects its adapters, dialogs, started intents and saved
 * preferences. Server-backed results arrive asynchronously from the local test server, so tests
 * poll with TestServer.waitFor before reading them. Because this state is static, the order of
 * sign-in, list edits and open calls within a test decides what the screen sees.
 */
package com.calletec.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.net.URLEncoder;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * URL prefix returned by the test server, joined to paths in profileUrl so that lookups are
     * answered locally.
     */
    private String base;
    /**
     * The activity most recently built by open; row and clickAndNextStarted read this field, so
     * they always act on the last screen opened.
     */
    private FavoriteActivity activity;

    @Before
    public void setUp() {
        // MyGlobalApp fields are static and some tests change them, for example the call settings,
        // so each test resets them here to the same baseline.
        base = TestServer.start();
        // These ids and the two call settings below together select the dialing rules that the
        // call tests check.
        MyGlobalApp.PUB_ID = 1036;
        MyGlobalApp.APP_ID = 1;
        MyGlobalApp.SETTING_CALL_COUNTRY_CODE = "1";
        MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL = false;
        MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = true;
        // Starts false so that the history test can see a tap set it.
        MyGlobalApp.mRefreshSearch = false;
    }

    /**
     * Signing in only swaps the global user object; later tests sign in with id 0 as the
     * signed-out case.
     */
    private static void signIn(int userID) {
        GlobalLoginUser user = new GlobalLoginUser();
        user.setUserID(userID);
        MyGlobalApp.setGlobalUser(user);
    }

    /**
     * The tab index follows the titles asserted below: 0 is History, 1 is Deals and 2 is
     * Favorites. setup() runs the whole lifecycle up to resume, so local lists are filled when
     * this returns, while server-fetched favourites still need waiting for.
     */
    private FavoriteActivity open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class);
        intent.putExtra("InfoFavoriteTabIndex", tab);
        activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Passes null as the recycled view, so each call inflates a fresh row that reflects the
     * adapter's current data, with the real list as parent.
     */
    private View row(BaseAdapter adapter, int listId, int position) {
        return adapter.getView(position, null, (ListView) activity.findViewById(listId));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns null both when no dialog was shown and when the latest one was dismissed, so tests
     * can assert that a dialog closed as well as read its text.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void confirm() {
        // Idling the main looper after the click runs the work posted by the button handler before
        // the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String savedPreference(String key) {
        // The default of "" means a missing key reads as an empty string, so contains checks on it
        // fail instead of throwing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyGlobalApp", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Builds a saved coupon with only a name, a headline, an id and an owner; the "Saved" name and
     * "as saved" headline let tests tell this local copy apart from what the server returns.
     */
    private static FavoriteImprintCoupon savedDeal(int couponID, int userID) {
        FavoriteImprintCoupon deal = new FavoriteImprintCoupon();
        deal.setName("Saved " + couponID);
        deal.setHeadline("as saved");
        deal.setCouponID(couponID);
        deal.setUserID(userID);
        return deal;
    }

    private String profileUrl(String name) throws Exception {
        // Spaces in the name become %20 inside the query, and then the whole link is URL-encoded.
        // aFavoriteWhoseListingIsGone stores this encoded form in a favourite, while the
        // secure-menu test decodes it again before the direct lookup.
        return URLEncoder.encode(base + "/search/callback?f=ps20&s=-20&go=" + name.replace(" ", "%20") + "&p=0&k=lat:39781700;lon:-89650100", "UTF-8");
    }

    private static FavoriteItem localFavorite(String name, String phone, String searchUrl) {
        // Builds a favourite that is held only in the device list, with fixed address lines and
        // zeros in most numeric fields; searchUrl may be null.
        return new FavoriteItem(name, "1 Main St", "Springfield IL 62701", phone, -1, null, 0, null, 0, 0, 0, searchUrl);
    }

    private Intent clickAndNextStarted(View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the newest
        // start, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    // ------------------------------------------------------------------ History

    @Test
    public void historyListsTheSignedInUsersSearchesAndATapRunsOneAgain() {
        // A keyword is saved under user 1 and another under user 2, then user 1 signs back in, so
        // the single row expected below proves that history is filtered by the current user.
        signIn(1);
        MyGlobalApp.mSearchKeyword = "pizza";
        MyGlobalApp.saveSearchKeyword();
        signIn(2);
        MyGlobalApp.mSearchKeyword = "tires";
        MyGlobalApp.saveSearchKeyword();
        signIn(1);

        open(0);
        assertEquals("History", text(activity.getWindow().getDecorView(), R.id.imprint_favorite_Title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_listView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favorite_listView).getVisibility());
        assertEquals(1, activity.isSearchHistoryListAdapter.getCount());
        View row = row(activity.isSearchHistoryListAdapter, R.id.history_listView, 0);
        assertEquals("pizza", text(row, R.id.search_keyword));
        assertEquals(View.GONE, row.findViewById(R.id.search_city).getVisibility());

        ListView list = activity.findViewById(R.id.history_listView);
        // The tap starts the list and map search with the keyword restored into the global search
        // field and the refresh flag set.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListMapActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pizza", MyGlobalApp.mSearchKeyword);
        assertTrue(MyGlobalApp.mRefreshSearch);
    }

    // ------------------------------------------------------------------ Saved deals

    @Test
    public void savedDealsAreTheUsersOwnAndDeleteAsksThenSaves() {
        // One deal belongs to user 1 and one to user 2; only user 1's deal may appear in the list.
        signIn(1);
        MyGlobalApp.mFavoriteImprintCouponList.add(savedDeal(501, 1));
        MyGlobalApp.mFavoriteImprintCouponList.add(savedDeal(503, 2));

        open(1);
        assertEquals("Deals", text(activity.getWindow().getDecorView(), R.id.imprint_favorite_Title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deal_listView).getVisibility());
        assertEquals(1, activity.isDealListAdapter.getCount());
        View row = row(activity.isDealListAdapter, R.id.deal_listView, 0);
        assertEquals("Saved 501", text(row, R.id.imprint_title));
        assertEquals("0.0 mi", text(row, R.id.imprint_distance));

        // The delete button asks for confirmation first. Confirming drops the deal from the
        // adapter and from the global list but keeps user 2's deal, and rewrites the
        // FavoriteCouponList preference to match.
        row.findViewById(R.id.favorite_coupon).performClick();
        assertEquals("Are you sure to delete this deal?", dialogMessage());
        confirm();
        assertEquals(0, activity.isDealListAdapter.getCount());
        assertEquals(1, MyGlobalApp.mFavoriteImprintCouponList.size());
        assertEquals(2, MyGlobalApp.mFavoriteImprintCouponList.get(0).getUserID());
        assertFalse(savedPreference("FavoriteCouponList").contains("501"));
        assertTrue(savedPreference("FavoriteCouponList").contains("503"));
    }

    /** Saves the deal, opens the saved deals and taps it; returns what the tap started, or null. */
    private Intent tapSavedDeal(int couponID) {
        // The deal has owner 0 and this helper signs no one in; the tests that call it still
        // expect a row to tap at position 0.
        MyGlobalApp.mFavoriteImprintCouponList.add(savedDeal(couponID, 0));
        open(1);
        ListView list = activity.findViewById(R.id.deal_listView);
        list.performItemClick(row(activity.isDealListAdapter, R.id.deal_listView, 0), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSavedDealOpensTheRedeemScreenWithTheAdFetchedByItsId() {
        // The redeem screen receives the ad that the server returns for this id. The name and
        // headline therefore differ from the saved copy's "Saved 501" and "as saved".
        Intent next = tapSavedDeal(501);
        assertEquals(DealRedeemActivity.class.getName(), next.getComponent().getClassName());
        ImprintADDeal deal = ImprintADDeal.fromBundle(next.getExtras());
        assertEquals("Lincoln Square Coffee", deal.getName());
        assertEquals("Free pastry with any latte", deal.getHeadline());
    }

    @Test
    public void aSavedDealTheServerNoLongerHasOpensNothing() {
        // The server has no ad for id 999, so the tap starts no activity.
        assertNull(tapSavedDeal(999));
    }

    @Test
    public void aSavedLinkDealOpensItsPageInTheAppOrTheBrowser() {
        // The server serves this coupon as a web link deal, not as a redeemable ad.
        MyGlobalApp.mFavoriteImprintCouponList.add(savedDeal(504, 0));
        open(1);
        ListView list = activity.findViewById(R.id.deal_listView);
        View row = row(activity.isDealListAdapter, R.id.deal_listView, 0);

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImprintWebsiteViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://www.sangamondental.example/new-patients",
                ImprintAccessory.fromBundle(next.getExtras()).getContent());

        // The setting is read at tap time, so the same row without reopening now sends ACTION_VIEW
        // to the browser instead of the in-app web view.
        MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = false;
        list.performItemClick(row, 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://www.sangamondental.example/new-patients", next.getDataString());
    }

    // ------------------------------------------------------------------ Favourite businesses

    @Test
    public void aSignedInUsersFavoritesComeFromTheServerOncePerSignIn() {
        // User 2's favourites come from the server. The fetch also sets
        // LOGIN_USER_HAS_GOT_FAVORITES and stores the list in the FavoriteList preference.
        signIn(2);
        open(2);
        // The test treats the adapter becoming non-null as the sign that the server fetch has
        // finished.
        TestServer.waitFor(() -> activity.isImprintListAdapter != null);
        assertEquals("Favorites", text(activity.getWindow().getDecorView(), R.id.imprint_favorite_Title));
        assertEquals(1, activity.isImprintListAdapter.getCount());
        View row = row(activity.isImprintListAdapter, R.id.favorite_listView, 0);
        assertEquals("Route 66 Diner", text(row, R.id.imprint_title));
        assertTrue(text(row, R.id.imprint_address).startsWith("2400 Peoria Rd Springfield"));
        assertEquals("217-555-0107", text(row, R.id.imprint_phone));
        assertTrue(MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES);
        assertTrue(savedPreference("FavoriteList").contains("Route 66 Diner"));

        // The second visit shows the saved list and asks the server nothing.
        MyGlobalApp.mFavoriteList.add(localFavorite("Corner Shop", "217-555-0199", null));
        // The flag is still set, so this open uses the device list and shows the locally added
        // item beside the fetched one, with no new fetch.
        open(2);
        assertEquals(2, activity.isImprintListAdapter.getCount());

        // With user 0 and a fresh list, only the local item shows and the fetched flag reads
        // false.
        signIn(0);
        MyGlobalApp.mFavoriteList = new FavoritesList();
        MyGlobalApp.mFavoriteList.add(localFavorite("Corner Shop", "217-555-0199", null));
        open(2);
        assertEquals(1, activity.isImprintListAdapter.getCount());
        assertFalse(MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES);
    }

    @Test
    public void aCallDialsTheNumberByThePublishersRules() {
        MyGlobalApp.mFavoriteList.add(localFavorite("Corner Shop", "Mobile (217) 555-0199", null));
        MyGlobalApp.mFavoriteList.add(localFavorite("Far Shop", "020 7946 0958", null));
        open(2);
        View phone = row(activity.isImprintListAdapter, R.id.favorite_listView, 0).findViewById(R.id.imprint_phone);
        View farPhone = row(activity.isImprintListAdapter, R.id.favorite_listView, 1).findViewById(R.id.imprint_phone);

        // With the baseline ids and international calling off, the label and punctuation are
        // dropped and country code 1 is prefixed to the ten digits. The call is also logged to
        // analytics with the business name.
        assertEquals("tel:12175550199", clickAndNextStarted(phone).getDataString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("click_to_call") && log.msg.contains("business_name=Corner Shop")));

        MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL = true;
        // International on adds a plus in front of the same digits.
        assertEquals("tel:+12175550199", clickAndNextStarted(phone).getDataString());
        MyGlobalApp.APP_ID = 19;
        // Under app id 19, the foreign number loses its leading zero and gets only a plus, with no
        // country code.
        assertEquals("tel:+2079460958", clickAndNextStarted(farPhone).getDataString());

        MyGlobalApp.SETTING_CALL_ENABLE_INTERNATIONAL = false;
        MyGlobalApp.PUB_ID = 1015;
        MyGlobalApp.APP_ID = 5;
        // These ids with international off dial the bare ten digits, with no prefix.
        assertEquals("tel:2175550199", clickAndNextStarted(phone).getDataString());
    }

    @Test
    public void theCallOptionsDialogDialsLocallyOrAbroadAndCloses() {
        // With these ids a phone tap opens an options dialog instead of dialing, which is why the
        // first click below starts nothing.
        MyGlobalApp.PUB_ID = 1015;
        MyGlobalApp.APP_ID = 16;
        MyGlobalApp.SETTING_CALL_COUNTRY_CODE = "217";
        MyGlobalApp.mFavoriteList.add(localFavorite("Corner Shop", "(217) 555-0199", null));
        open(2);
        View phone = row(activity.isImprintListAdapter, R.id.favorite_listView, 0).findViewById(R.id.imprint_phone);

        assertNull(clickAndNextStarted(phone));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The local option strips the leading digits that equal the configured country code 217,
        // leaving seven digits; choosing it also closes the dialog.
        assertEquals("tel:5550199", clickAndNextStarted(dialog.findViewById(R.id.phone_call_local)).getDataString());
        assertFalse(dialog.isShowing());

        phone.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The international option keeps all ten digits behind a plus.
        assertEquals("tel:+2175550199", clickAndNextStarted(dialog.findViewById(R.id.phone_call_international)).getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletingAFavoriteRemovesItHereAndOnTheServerWhenSignedIn() {
        // This test signs no one in here and the favourite is local, so confirming removes it from
        // the list and the preference, and no result dialog follows.
        MyGlobalApp.mFavoriteList.add(localFavorite("Corner Shop", "217-555-0199", null));
        open(2);
        row(activity.isImprintListAdapter, R.id.favorite_listView, 0).findViewById(R.id.favorite_delete).performClick();
        assertEquals("Are you sure to delete this item?", dialogMessage());
        confirm();
        assertEquals(0, activity.isImprintListAdapter.getCount());
        assertEquals("[]", savedPreference("FavoriteList"));
        assertNull(dialogMessage());

        // User 1's server list has two favourites. Deleting the second removes it from the adapter
        // at once, and the server's reply later shows the success message.
        signIn(1);
        open(2);
        TestServer.waitFor(() -> activity.isImprintListAdapter != null);
        assertEquals(2, activity.isImprintListAdapter.getCount());
        row(activity.isImprintListAdapter, R.id.favorite_listView, 1).findViewById(R.id.favorite_delete).performClick();
        confirm();
        assertEquals(1, activity.isImprintListAdapter.getCount());
        TestServer.waitFor(() -> "Deleted successfully!".equals(dialogMessage()));
        assertFalse(savedPreference("FavoriteList").contains("Old State Books"));

        // The server no longer has it, and deleting one it does not know shows its error.
        MyGlobalApp.LOGIN_USER_HAS_GOT_FAVORITES = false;
        open(2);
        TestServer.waitFor(() -> activity.isImprintListAdapter != null);
        assertEquals(1, activity.isImprintListAdapter.getCount());
        assertEquals("Lincoln Square Coffee", MyGlobalApp.mFavoriteList.get(0).getName());
        // Unlike the local favourites, this item has nonzero trailing numbers, and its delete
        // reaches the server. The server reports it not found, and the app shows that message
        // under a Delete Error title.
        MyGlobalApp.mFavoriteList.add(new FavoriteItem("Corner Shop", null, null, "217-555-0199", -1, null, 0, null, 0, 1, 999, null));
        row(activity.isImprintListAdapter, R.id.favorite_listView, 1).findViewById(R.id.favorite_delete).performClick();
        confirm();
        TestServer.waitFor(() -> "Favorite not found".equals(dialogMessage()));
        assertEquals("Delete Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void openingAFavoriteLooksUpItsListingThenShowsTheProfile() throws Exception {
        signIn(2);
        open(2);
        TestServer.waitFor(() -> activity.isImprintListAdapter != null);
        ListView list = activity.findViewById(R.id.favorite_listView);
        // The tap shows the large progress bar while the listing is looked up and hides it when
        // the lookup ends.
        list.performItemClick(row(activity.isImprintListAdapter, R.id.favorite_listView, 0), 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar_large).getVisibility());

        TestServer.waitFor(() -> activity.findViewById(R.id.progressbar_large).getVisibility() != View.VISIBLE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Route 66 Diner", Imprint.fromBundle(next.getExtras()).getName());
        // The profile receives the favourite's own search url and a page search type of 0.
        assertEquals(MyGlobalApp.mFavoriteList.get(0).getSearchUrl(), next.getStringExtra("LoadingImprintCategoryList"));
        assertEquals(0, next.getIntExtra("PageSearchType", -1));
    }

    @Test
    public void aListingsSecureMenuLinkIsKeptAsItsOwnAddress() throws Exception {
        open(2);
        // Calls the lookup directly with the decoded link; the secure menu address comes back as
        // the list's first entry, URL-encoded as a whole.
        Imprint pizza = activity.getBusinessImprintData("Capitol City Pizza", URLDecoder.decode(profileUrl("Capitol City Pizza"), "UTF-8"));
        assertEquals(URLEncoder.encode("https://www.capitolcitypizza.example/menu.pdf", "UTF-8"), pizza.getMenuList().get(0));
    }

    @Test
    public void aFavoriteWhoseListingIsGoneShowsTheAlert() throws Exception {
        // The test server has no listing for this name, so the lookup ends with the alert below
        // and starts no profile.
        MyGlobalApp.mFavoriteList.add(localFavorite("Closed Shop", "217-555-0199", profileUrl("Closed Shop")));
        open(2);
        ListView list = activity.findViewById(R.id.favorite_listView);
        list.performItemClick(row(activity.isImprintListAdapter, R.id.favorite_listView, 0), 0, 0);

        TestServer.waitFor(() -> activity.findViewById(R.id.progressbar_large).getVisibility() != View.VISIBLE);
        assertEquals("This Imprint does not exist any more!", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ Tabs and leaving

    @Test
    public void eachTabShowsItsListAndTitle() {
        open(2);
        int[] lists = {R.id.history_listView, R.id.deal_listView, R.id.favorite_listView};
        // Each pair holds a tab button and the index in lists of the one list it should show; -1
        // for the events button means no list is shown, while the title stays Favorites.
        int[][] tabs = {{R.id.favoriteHistoryButton, 0}, {R.id.favoriteDealsButton, 1}, {R.id.favoriteBusinessButton, 2}, {R.id.favoriteEventsButton, -1}};
        String[] titles = {"History", "Deals", "Favorites", "Favorites"};
        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t][0]).performClick();
            assertEquals(titles[t], text(activity.getWindow().getDecorView(), R.id.imprint_favorite_Title));
            for (int i = 0; i < lists.length; i++) {
                // For each tab, exactly the matching list is visible and every other list is gone.
                assertEquals(i == tabs[t][1] ? View.VISIBLE : View.GONE, activity.findViewById(lists[i]).getVisibility());
            }
        }
    }

    @Test
    public void swipeBackKeyAndBackArrowCloseTheScreen() {
        // The down event is at x 10 and the up event at x 300, so passing them in that order is a
        // rightward swipe.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 320, 0);
        open(2);
        // Swapped events with negative velocity describe a leftward swipe; it is not handled and
        // the screen stays open.
        assertFalse(activity.onFling(up, down, -1000, 0));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onFling(down, up, 1000, 0));
        assertTrue(activity.isFinishing());

        // Each way out is checked on a freshly opened screen, because the previous one is already
        // finishing.
        open(2);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());

        open(2);
        activity.findViewById(R.id.favoritebackbutton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLogoGoesHomeAndTheMenuOpensTheDrawer() {
        open(2);
        Intent next = clickAndNextStarted(activity.findViewById(R.id.StickyimageViewLogo));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that the clear-top bit is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.findViewById(R.id.StickyimageViewMenu).performClick();
        // Polled instead of checked at once; the drawer's list has an adapter once the drawer is
        // open.
        TestServer.waitFor(() -> activity.mDrawer.isMenuVisible());
        assertNotNull(((ListView) activity.findViewById(R.id.drawer_listView)).getAdapter());
    }
}
