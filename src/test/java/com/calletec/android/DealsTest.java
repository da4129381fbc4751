/*
 * Robolectric tests that drive DealListMapActivity against TestServer. setUp starts the server,
 * puts MyGlobalApp's static flags into known states, grants fine location and turns the location
 * providers on. open() builds the activity and blocks until the first search reply has installed
 * an adapter, and search() runs one action and blocks until a new adapter replaces the old one and
 * retrieval has ended. Assertions then read the request URL from mDataRetrievedURL, deal names
 * from the adapter's list, on-screen texts, the latest AlertDialog, and the intents the activity
 * started. open() must run before every other helper, because each of them reads activity.
 */
package com.calletec.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {
    /**
     * The controller is kept so that tests can drive the lifecycle afterwards: pause, stop,
     * restart, resume and newIntent.
     */
    private ActivityController<DealListMapActivity> controller;
    private DealListMapActivity activity;

    @Before
    public void setUp() {
        // These static fields are set before each test because tests change them, for example
        // mShowDistanceMile and SETTING_SHOW_BANNER_WEBLINK_IN_FRAME.
        TestServer.start();
        MyGlobalApp.mIsLocationServiceOff = false;
        MyGlobalApp.mImprintViewModeType = 0;
        MyGlobalApp.REFRESH_REDEEM_DEAL = false;
        MyGlobalApp.mDealNotificationClicked = false;
        MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = true;
        MyGlobalApp.mShowDistanceMile = true;
        // The permission is granted here, so a test that needs it denied calls denyPermissions
        // after setUp has run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(true);
    }

    /**
     * Location, the GPS provider and the network provider are turned on or off together, so the
     * activity sees one consistent state.
     */
    private static void setLocation(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Opens the deals screen and waits for its first search to land. */
    private void open() {
        controller = Robolectric.buildActivity(DealListMapActivity.class).setup();
        activity = controller.get();
        // The first search is done only once an adapter exists and the retrieving flag has
        // cleared; either condition on its own can hold while the reply is still being handled.
        TestServer.waitFor(() -> activity.islAdapter != null && !activity.isRetrievingData);
    }

    /** Runs one search started by the action and waits for its reply. */
    private void search(Runnable action) {
        // The current adapter is remembered by reference, and the search counts as finished only
        // when islAdapter is a different object and retrieval is over. An action that never builds
        // a new adapter would therefore leave waitFor waiting.
        Object before = activity.islAdapter;
        action.run();
        TestServer.waitFor(() -> activity.islAdapter != before && !activity.isRetrievingData);
    }

    private ArrayList<String> names() {
        ArrayList<String> names = new ArrayList<>();
        // The names follow the adapter's list order, which is the order every names() assertion
        // expects.
        for (ImprintADDeal deal : activity.mAdapterImprintCouponList) names.add(deal.getName());
        return names;
    }

    private View row(int position) {
        ListView list = activity.findViewById(R.id.deal_listView);
        // A fresh row is built from the adapter with no recycled view, so any position can be
        // inspected even if the ListView has not laid it out.
        return activity.islAdapter.getView(position, null, list);
    }

    private int position(String name) {
        // Returns -1 when no deal in the list has that name.
        return names().indexOf(name);
    }

    /**
     * Only the name, distance and expiry vary between deals built here; latitude and longitude are
     * NaN and the other fields are fixed.
     */
    private static ImprintADDeal deal(String name, double distance, String expires) {
        return new ImprintADDeal(name, "Pizza", "217-555-0102", "1 Main St", "Springfield IL", null, 77, 2, "2 for 1",
                "Tuesdays", "2026-01-01", expires, 300, 150, null, "Deal", false, "Springfield IL", "2026-01-01",
                false, distance, 1, false, 1, 102, 0, 1, Double.NaN, Double.NaN, -1, "Redeem", "");
    }

    private String rowText(ImprintADDeal deal, int id) {
        // A one-deal adapter is swapped in, so row 0 is the given deal. A view that is not VISIBLE
        // gives null, which lets tests assert that a text is hidden.
        activity.islAdapter = activity.new CouponSearchListAdapter(new ArrayList<>(Arrays.asList(deal)));
        TextView view = row(0).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String url() {
        return activity.mDataRetrievedURL;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int savedViewMode() {
        // The value is read from the "MyGlobalApp" preferences under "ImprintViewMode"; -1 means
        // the mode was never saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyGlobalApp", Context.MODE_PRIVATE).getInt("ImprintViewMode", -1);
    }

    private static void tap(View view, float x, float y) {
        // A down event and an up event at the same point, 50 ms apart, make one tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the shown map the given number of pixels above the marker's point. */
    private void tapAbove(Marker marker, int pixels) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.googlemapview);
        GoogleMap[] map = new GoogleMap[1];
        // The map is only handed over through the async callback, so the one-element array carries
        // it out of the lambda and waitFor holds until it arrives.
        fragment.getMapAsync(ready -> map[0] = ready);
        TestServer.waitFor(() -> map[0] != null);
        // The projection turns the marker's latitude and longitude into screen pixels. Screen y
        // grows downward, so subtracting the pixel count moves the tap upward.
        Point at = map[0].getProjection().toScreenLocation(marker.getPosition());
        tap(fragment.getView(), at.x, at.y - pixels);
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void opensWithTheDealsNearMe() {
        open();
        // The first request asks for ad type 2 and sorts by distance from the stub location with a
        // 25-mile radius. Coordinates and radius are printed with six decimals, for example
        // 39.781700.
        assertTrue(url(), url().startsWith(MyGlobalApp.DealsAdsURL + "?action=get&adtypeid=2&pubid="));
        assertTrue(url(), url().contains("&sort=distance&lat=39.781700&lng=-89.650100&radius=25.000000&key="));
        assertTrue(url(), url().endsWith("&n=100000&p=0"));
        assertEquals(Arrays.asList("Capitol City Pizza", "Lincoln Square Coffee", "Sangamon Family Dental",
                "Prairie Auto Repair", "Lake Springfield Marina"), names());
        assertEquals("Sort: Nearby", text(R.id.refinesearch_textview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deal_listView).getVisibility());
        // The first row, built straight from the adapter, must show the nearest deal's title and
        // headline.
        View first = row(0);
        assertEquals("Capitol City Pizza", ((TextView) first.findViewById(R.id.imprint_Title_TextView)).getText().toString());
        assertEquals("2 large pizzas for $20", ((TextView) first.findViewById(R.id.coupon_headline)).getText().toString());
    }

    @Test
    public void keywordSearchRunsFromEnterTheGoButtonAndTheSearchKey() {
        open();
        EditText field = activity.findViewById(R.id.search_keyword_textfield);
        field.setText("pizza");
        // Pressing Enter in the keyword field is enough to start a search.
        search(() -> field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(url(), url().contains("&search=pizza&n="));
        assertEquals(Arrays.asList("Capitol City Pizza"), names());

        field.setText("family dental ");
        search(() -> click(R.id.btnStickysearchgoIcon3));
        // The trailing space of "family dental " is gone and the inner space is encoded as "+", so
        // the keyword is trimmed and URL-encoded before it is sent.
        assertTrue(url(), url().contains("&search=family+dental&n="));
        assertEquals(Arrays.asList("Sangamon Family Dental"), names());

        field.setText("kayak");
        // The hardware search key goes through the activity's onKeyDown and searches with the
        // field's text.
        search(() -> activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertEquals(Arrays.asList("Lake Springfield Marina"), names());
    }

    @Test
    public void noDealFoundIsSaidAndNearbySaysAroundMe() {
        open();
        EditText field = activity.findViewById(R.id.search_keyword_textfield);
        field.setText("submarine");
        search(() -> click(R.id.btnStickysearchgoIcon3));
        // A keyword with no match, under the default nearby sort, gives the "around me" message.
        assertEquals("No deals around me\nPlease try it later.", dialogMessage());

        search(() -> click(R.id.azdeals_textview));
        // The same keyword with the A-Z sort gives the general "No deals found!" message instead.
        assertEquals("No deals found!\nPlease try it again.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the button click runs before the panel
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container_layout).getVisibility());
    }

    @Test
    public void voiceSearchTakesTheRecognizersFirstResult() {
        // An activity is registered for ACTION_RECOGNIZE_SPEECH so that the package manager can
        // resolve the recognizer intent that the mic button sends.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        open();
        click(R.id.mapmicbutton2);
        ShadowActivity shadow = shadowOf(activity);
        TestServer.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The recognizer result comes back under request code 1234, so it is sent with that code.
        assertEquals(1234, asked.requestCode);

        // Only the first result, "Capitol   City", is used. It becomes "capitol city", lowercased
        // with its run of spaces collapsed, and the second result is ignored.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("Capitol   City", "capital city")));
        search(() -> shadow.receiveResult(asked.intent, Activity.RESULT_OK, heard));
        // The normalized phrase must appear in four places: the global keyword, the head of the
        // search history, the text field and the request URL.
        assertEquals("capitol city", MyGlobalApp.mSearchKeyword);
        assertEquals("capitol city", MyGlobalApp.mImprintSearchHistoryList.get(0).getWord());
        assertEquals("capitol city", text(R.id.search_keyword_textfield));
        assertTrue(url(), url().contains("&search=capitol+city&n="));
        assertEquals(Arrays.asList("Capitol City Pizza"), names());
    }

    @Test
    public void showAllDropsTheKeywordAndTheRadius() {
        open();
        ((EditText) activity.findViewById(R.id.search_keyword_textfield)).setText("pizza");
        // Show-all drops both the keyword and the radius, empties the field and switches the label
        // to Relevance, so all five deals come back.
        search(() -> click(R.id.dealshowallbuton));
        assertFalse(url(), url().contains("&search="));
        assertFalse(url(), url().contains("&radius="));
        assertEquals("", text(R.id.search_keyword_textfield));
        assertEquals("Sort: Relevance", text(R.id.refinesearch_textview));
        assertEquals(5, names().size());
    }

    @Test
    public void eachSortSendsItsRequest() {
        open();
        // The sort row opens the refine panel, and picking a sort closes it again with GONE.
        click(R.id.refineSortSubLayout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refine_detail_layout).getVisibility());
        search(() -> click(R.id.azdeals_textview));
        assertEquals(View.GONE, activity.findViewById(R.id.refine_detail_layout).getVisibility());
        assertEquals("Sort: A-Z", text(R.id.refinesearch_textview));
        // A-Z sends sort=alpha with no radius.
        assertTrue(url(), url().contains("&sort=alpha&lat=39.781700&lng=-89.650100&key="));
        assertEquals(Arrays.asList("Capitol City Pizza", "Lake Springfield Marina", "Lincoln Square Coffee",
                "Prairie Auto Repair", "Sangamon Family Dental"), names());

        search(() -> click(R.id.relevantdeals_textview));
        assertEquals("Sort: Relevance", text(R.id.refinesearch_textview));
        // Relevance also sends sort=distance but leaves out the radius; only the radius tells it
        // apart from nearby.
        assertTrue(url(), url().contains("&sort=distance&lat=39.781700&lng=-89.650100&key="));

        search(() -> click(R.id.nearbydeals_textview));
        assertEquals("Sort: Near by", text(R.id.refinesearch_textview));
        // Nearby sends sort=distance together with radius=25.000000.
        assertTrue(url(), url().contains("&sort=distance&lat=39.781700&lng=-89.650100&radius=25.000000&key="));
    }

    @Test
    public void nearbySortIsRefusedWhenLocationIsOff() {
        open();
        // Switching to Relevance first means a refused nearby sort shows up as the label staying
        // on Relevance.
        search(() -> click(R.id.relevantdeals_textview));
        setLocation(false);
        String before = url();
        click(R.id.nearbydeals_textview);
        assertTrue(dialogMessage(), dialogMessage().startsWith("Your location was not found."));
        assertEquals("Sort: Relevance", text(R.id.refinesearch_textview));
        // The unchanged URL and the cleared retrieving flag show that no request was sent while
        // location was off.
        assertEquals(before, url());
        assertFalse(activity.isRetrievingData);

        // with location services on again, nearby sort runs
        setLocation(true);
        search(() -> click(R.id.nearbydeals_textview));
        assertEquals("Sort: Near by", text(R.id.refinesearch_textview));
        assertTrue(url(), url().contains("&radius=25.000000"));
    }

    @Test
    public void listMapSwitchIsSavedAndBackReturnsToTheList() {
        open();
        // Each flip stores the mode in preferences at once: 1 for the map and 0 for the list. The
        // list is hidden with INVISIBLE, not GONE.
        click(R.id.maplistflipButton);
        assertEquals(1, MyGlobalApp.mImprintViewModeType);
        assertEquals(1, savedViewMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapview_container_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.deal_listView).getVisibility());
        click(R.id.maplistflipButton);
        assertEquals(0, savedViewMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deal_listView).getVisibility());

        click(R.id.maplistflipButton);
        // Back pressed in map mode is consumed, saves list mode 0 and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, savedViewMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void markersShowTheirInfoWindowWhoseTapOpensTheProfile() {
        open();
        // There is one marker per deal, keyed by the deal's list position.
        assertEquals(5, activity.imprintIndexMarkerMap.size());
        int auto = position("Prairie Auto Repair");
        Marker marker = activity.imprintIndexMarkerMap.get(auto);
        assertEquals("Prairie Auto Repair", marker.getTitle());
        // The second line of the snippet carries the deal's city.
        assertEquals("Springfield IL", marker.getSnippet().split("\n")[1]);
        click(R.id.maplistflipButton);
        // Two pixels above the marker's anchor point lands on the pin, which shows its info window
        // and selects that deal's index.
        tapAbove(marker, 2);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(auto, activity.mSelectedCouponIndex);

        int pinHeight = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pin_a).getHeight();
        // The pin's bitmap height plus 4 pixels clears the pin itself, so this tap falls above it,
        // inside the info window now shown, and opens the profile.
        tapAbove(marker, pinHeight + 4);
        // the profile shows the business's own listing, looked up by the deal's name
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The profile screen is built from the captured intent so that its displayed content can
        // be checked.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Prairie Auto Repair", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Brakes, oil changes and tires for all makes.", ((TextView) profile.findViewById(R.id.profile_description)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_website).getVisibility());
    }

    @Test
    public void withoutTheLocationPermissionAMarkerTapStillSelectsItsDeal() {
        // The permission granted in setUp is taken back before the screen opens; tapping a marker
        // must still show its window and select its deal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        int auto = position("Prairie Auto Repair");
        Marker marker = activity.imprintIndexMarkerMap.get(auto);
        click(R.id.maplistflipButton);
        tapAbove(marker, 2);
        assertTrue(marker.isInfoWindowShown());
        assertEquals(auto, activity.mSelectedCouponIndex);
    }

    @Test
    public void theEndOfTheListFetchesTheNextPage() {
        open();
        // The screen asks for every deal at once (n=100000); a page of 3 stands in for a list longer than a page.
        activity.mDataRetrievedURL = url().replace("&n=100000", "&n=3");
        // Positions 3 and 4 are removed, so the held list has exactly one page of 3.
        activity.mImprintCouponList.subList(3, 5).clear();
        ListView list = activity.findViewById(R.id.deal_listView);
        // Scrolling to the end of the list fetches the next page. With a page size of 3, that page
        // holds the last two of the server's five deals, and the page parameter is no longer 0.
        search(() -> list.setSelection(4));
        assertEquals(Arrays.asList("Prairie Auto Repair", "Lake Springfield Marina"), names());
        assertFalse(url(), url().endsWith("&p=0"));
    }

    @Test
    public void aFetchedPageReplacesTheListOnTheMainThreadWithoutHoldingIt() {
        open();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ListView list = activity.findViewById(R.id.deal_listView);
        // The page fetch is started directly, with a page size of 3, instead of through a UI
        // action.
        activity.updateResponseSearchResultDataAsyn(url().replace("&n=100000", "&n=3"));
        // the fetch thread has posted its page; the list the main thread reads is still the held one
        long end = System.currentTimeMillis() + 10000;
        while (main.isIdle() && System.currentTimeMillis() < end) Thread.yield();
        // The size is still 5 because the new page replaces the list only when the posted work
        // runs on the main thread.
        assertEquals(5, activity.mImprintCouponList.size());
        long start = System.nanoTime();
        // Running the posted work must take under 0.5 s, so the replacement does not wait on
        // anything slow while it holds the main thread.
        main.idle();
        assertTrue("the main thread was held", System.nanoTime() - start < 500_000_000L);
        assertEquals(3, names().size());
        // The list stays disabled right after the replacement and is enabled again once one second
        // of looper time has passed.
        assertFalse(list.isEnabled());
        main.idleFor(Duration.ofSeconds(1));
        assertTrue(list.isEnabled());
    }

    @Test
    public void savingADealKeepsOneCopyPerUserAndDeal() {
        open();
        // Row 0 is coupon 502 and row 1 is coupon 501. Saves are kept per user and coupon, so a
        // second save by the same user adds nothing.
        View save = row(0).findViewById(R.id.imprint_coupon_save);
        save.performClick();
        assertEquals("Saved successfully!", dialogMessage());
        save.performClick();
        assertEquals(1, MyGlobalApp.mFavoriteImprintCouponList.size());
        // After the user ID changes to 7, the same coupon can be saved again as a separate entry.
        MyGlobalApp.mLoginGlobalUser.setUserID(7);
        save.performClick();
        row(1).findViewById(R.id.imprint_coupon_save).performClick();

        // onCreate reloads the list from storage. The newest save comes first: 501 for user 7,
        // then 502 for user 7, then 502 for user 0, which was saved before the ID was set.
        RuntimeEnvironment.getApplication().onCreate();
        FavoriteImprintCouponList saved = MyGlobalApp.mFavoriteImprintCouponList;
        assertEquals(3, saved.size());
        assertEquals(501, saved.get(0).getCouponID());
        assertEquals(7, saved.get(0).getUserID());
        assertEquals(502, saved.get(1).getCouponID());
        assertEquals(7, saved.get(1).getUserID());
        assertEquals(502, saved.get(2).getCouponID());
        assertEquals(0, saved.get(2).getUserID());
        assertEquals("2 large pizzas for $20", saved.get(2).getHeadline());
    }

    @Test
    public void openingADealGoesToItsLinkOrToRedeem() {
        open();
        ListView list = activity.findViewById(R.id.deal_listView);
        int dental = position("Sangamon Family Dental");
        // The deal's row, position and ID are passed just as a real tap on that row would pass
        // them.
        list.performItemClick(row(dental), dental, dental);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImprintWebsiteViewActivity.class.getName(), web.getComponent().getClassName());
        // A deal with a web link opens inside ImprintWebsiteViewActivity while the in-frame
        // setting is on, and the URL travels in an ImprintAccessory bundle.
        assertEquals("http://www.sangamondental.example/new-patients", ImprintAccessory.fromBundle(web.getExtras()).getContent());

        MyGlobalApp.SETTING_SHOW_BANNER_WEBLINK_IN_FRAME = false;
        // With the in-frame setting off, the same deal opens the link through a plain ACTION_VIEW
        // intent instead.
        list.performItemClick(row(dental), dental, dental);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.sangamondental.example/new-patients", browser.getDataString());

        int pizza = position("Capitol City Pizza");
        // A deal with no web link opens DealRedeemActivity, and the deal itself goes along as the
        // extras bundle.
        list.performItemClick(row(pizza), pizza, pizza);
        Intent redeem = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealRedeemActivity.class.getName(), redeem.getComponent().getClassName());
        assertEquals(502, ImprintADDeal.fromBundle(redeem.getExtras()).getCouponID());

        // a deal whose record has no action opens the redeem screen too
        ImprintADDeal noAction = new ImprintADDeal("No Action Cafe", "Cafe", null, null, null, null, 78, 2, "Free refill", null, null, null,
                300, 150, null, "Deal", false, null, "2026-01-01", false, 1, 1, false, 1, 105, 0, 1, Double.NaN, Double.NaN, -1, null, null);
        // onItemClick is called directly on a fresh one-deal adapter with a null view, so the row
        // never has to be laid out.
        activity.new CouponSearchListAdapter(new ArrayList<>(Arrays.asList(noAction))).onItemClick(list, null, 0, 0);
        assertEquals(DealRedeemActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSearchPanelClosesOnBackAndOnStopWithNothingFocused() {
        open();
        click(R.id.StickyimageViewSearch);
        View panel = activity.findViewById(R.id.search_container_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Focus is cleared so that back and stop find no focused view, the case in which they
        // close the panel.
        activity.getWindow().getDecorView().clearFocus();
        // Back is consumed while the panel is open: it only hides the panel and does not finish
        // the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());

        click(R.id.StickyimageViewSearch);
        activity.getWindow().getDecorView().clearFocus();
        // Stopping the screen also hides the open panel.
        controller.pause().stop();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void redeemingADealRefreshesTheList() {
        // A logged-in user ID is set before the screen opens and stays set during the redeem that
        // follows.
        MyGlobalApp.mLoginGlobalUser.setUserID(9);
        open();
        int coffee = position("Lincoln Square Coffee");
        ((ListView) activity.findViewById(R.id.deal_listView)).performItemClick(row(coffee), coffee, coffee);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The list screen is stopped as the redeem screen would cover it, so the later restart and
        // resume go through the refresh path.
        controller.pause().stop();

        DealRedeemActivity redeem = Robolectric.buildActivity(DealRedeemActivity.class, intent).setup().get();
        assertEquals("Lincoln Square Coffee", ((TextView) redeem.findViewById(R.id.redeem_name)).getText().toString());
        assertEquals("Free pastry with any latte", ((TextView) redeem.findViewById(R.id.redeem_headline)).getText().toString());
        assertEquals("Show this deal at the counter. One per visit.", ((TextView) redeem.findViewById(R.id.redeem_description)).getText().toString());
        // The expiry date is shown as "Expires" followed by month name, day and year.
        assertEquals("Expires Mar 31, 2027", ((TextView) redeem.findViewById(R.id.redeem_expirationdate)).getText().toString());
        redeem.findViewById(R.id.redeem_button).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Deal redeemed: Free pastry with any latte", dialogMessage());
        // A successful redeem raises REFRESH_REDEEM_DEAL for the list screen to act on.
        assertTrue(MyGlobalApp.REFRESH_REDEEM_DEAL);

        // On resume the list screen runs a new search and clears the flag, and the redeemed deal
        // is gone from the four that remain.
        search(() -> controller.restart().resume());
        assertFalse(MyGlobalApp.REFRESH_REDEEM_DEAL);
        assertEquals(4, names().size());
        assertFalse(names().contains("Lincoln Square Coffee"));

        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Redeeming the same deal a second time shows the already-redeemed message and leaves the
        // refresh flag down.
        redeem.findViewById(R.id.redeem_button).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals("You have already redeemed this deal.", dialogMessage());
        assertFalse(MyGlobalApp.REFRESH_REDEEM_DEAL);
    }

    @Test
    public void backArrowLogoAndDrawer() {
        open();
        click(R.id.StickyimageViewMenu);
        assertTrue(activity.mDrawer.getDrawerState() != MenuDrawer.STATE_CLOSED);

        click(R.id.StickyimageViewLogo);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The logo returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        click(R.id.deal_gobackButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewIntentAskingForNearbyDealsIsHeard() {
        open();
        search(() -> click(R.id.relevantdeals_textview));
        // Sort option index 1 in a new intent marks the deal notification as clicked, and the next
        // search is sent with the nearby radius even though Relevance was chosen before.
        controller.newIntent(new Intent(activity, DealListMapActivity.class).putExtra("CouponSortOptionIndex", 1));
        assertTrue(MyGlobalApp.mDealNotificationClicked);
        search(() -> click(R.id.btnStickysearchgoIcon3));
        assertTrue(url(), url().contains("&radius=25.000000"));
    }

    @Test
    public void distanceAndExpiryTexts() {
        open();
        // A negative distance hides the distance view.
        assertEquals("1.24 mi", rowText(deal("A", 1.234, null), R.id.imprint_Distance_TextView));
        assertEquals("5000+ mi", rowText(deal("A", 5000, null), R.id.imprint_Distance_TextView));
        assertNull(rowText(deal("A", -1, null), R.id.imprint_Distance_TextView));
        MyGlobalApp.mShowDistanceMile = false;
        assertEquals("3.01 km", rowText(deal("A", 3.0, null), R.id.imprint_Distance_TextView));
        // 8046.72 km is 5000 miles, so the kilometre row checks the same cap as "5000+ mi".
        assertEquals("8046+ km", rowText(deal("A", 8046.72, null), R.id.imprint_Distance_TextView));

        // A yyyy-MM-dd expiry is formatted as "Expires MMM dd, yyyy", any other text is shown as
        // it is, and an empty string hides the view.
        assertEquals("Expires Mar 05, 2027", rowText(deal("A", 1, "2027-03-05"), R.id.coupon_expirationdate));
        assertEquals("end of March", rowText(deal("A", 1, "end of March"), R.id.coupon_expirationdate));
        assertNull(rowText(deal("A", 1, ""), R.id.coupon_expirationdate));
    }
}
