/*
 * Robolectric tests for the nearby and keyword business searches, the profile screen a row opens,
 * and the claim flow, all answered by TestServer, which setUp starts before each test. setUp also
 * resets the MyGlobalApp statics that tests change, so each test starts from the same units, page
 * size and banner layout. Most tests open MainContainerActivity in Around Me mode, wait until the
 * list adapter reports rows, and then inspect the fragment's fields and rendered rows. The last
 * group passes hand-built JSON replies through a one-off HttpServer into
 * getResponseSearchResultData to pin down the listing parser's rules.
 */
package com.calletec.android;

import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
public class AroundMeTest {

    @Before
    public void setUp() {
        TestServer.start();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched on and the GPS provider is enabled on the shadow LocationManager.
        // Clearing mIsLocationServiceOff below also lets the screens treat location as available.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MyGlobalApp.mIsLocationServiceOff = false;
        MyGlobalApp.mShowDistanceMile = true;
        MyGlobalApp.mLengthFactor = 1.0;
        // Page size 20, three banners, and banner position 0 with horizontal top banners are the
        // baseline. Single tests lower or switch these values before opening a screen.
        MyGlobalApp.MY_PAGE_SIZE = 20;
        MyGlobalApp.mShowBannerPosition = 0;
        MyGlobalApp.mShowTopBannerHorizontalOrVertical = true;
        MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH = 3;
    }

    /** Opens MainContainerActivity in its "Around Me" mode; the fragment's first resume starts the nearby search. */
    private static FragmentAroundMe showAroundMe() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainContainerActivity.class).putExtra("DefaultFragmentMode", "Around Me");
        // setup() drives the activity through create, start and resume, so the fragment is already
        // in fragment_container when it is looked up.
        FragmentActivity activity = Robolectric.buildActivity(MainContainerActivity.class, intent).setup().get();
        return (FragmentAroundMe) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ListView list(FragmentAroundMe fragment) {
        return (ListView) fragment.getView().findViewById(R.id.imprintSearch_listView);
    }

    private static int rows(FragmentAroundMe fragment) {
        // Counts 0 while no adapter is set, so waitFor predicates can poll safely before the first
        // page arrives.
        return list(fragment).getAdapter() == null ? 0 : list(fragment).getAdapter().getCount();
    }

    private static View row(FragmentAroundMe fragment, int position) {
        // Builds a fresh row from the adapter with no recycled view. This lets a row be read even
        // when the ListView has not laid it out.
        return list(fragment).getAdapter().getView(position, null, list(fragment));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbySearchListsBusinessesWithRotatingBanners() {
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);

        // The first request asks for page 0 of the nearby search. The list must show exactly as
        // many rows as mMaxTotalImprintCount holds.
        assertTrue(fragment.mDataRetrievedURL.contains("go=findnearbybusinesses&p=0"));
        assertEquals(fragment.mMaxTotalImprintCount, rows(fragment));
        View first = row(fragment, 0);
        assertEquals("Capitol City Pizza", text(first, R.id.imprint_title));
        assertEquals("217-555-0102", text(first, R.id.imprint_phone));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.dataprovider_textview).getVisibility());
        // the feed's banners (one fetched by its ad id, one opening its link) and the CMS banner fill the rotating flipper from the bottom stub
        ArrayList<String> banners = new ArrayList<>();
        for (ImprintADDeal banner : fragment.mImprintADBannerList) banners.add(banner.getName() + " " + banner.getAction());
        // The expected string fixes the order of the banners and the action of each one, as name
        // followed by action.
        assertEquals("[Old State Books Profile, Springfield city events Go to URL, Route 66 Diner Go to URL]", banners.toString());
        // With banner position 0, the flipper comes from the bottom view stub. Its first banner
        // image carries the tag "b0" under tag_banner_touch.
        assertEquals(R.id.vsBannerViewFlipperBottom, fragment.bannerViewFlipper.getId());
        assertEquals("b0", fragment.getView().findViewById(R.id.bannerImageView1).getTag(R.id.tag_banner_touch));
    }

    @Test
    public void aRefreshLeavesTheMainThreadFreeAndEnablesTheListASecondLater() {
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        // The list is disabled by hand first, so the test can see the refresh enable it again only
        // after the delay.
        list(fragment).setEnabled(false);
        long start = System.nanoTime();
        fragment.mImprintListFinishUpdateResults.run();
        // The refresh is run directly on the test thread and must return within 500_000_000
        // nanoseconds, which is half a second.
        assertTrue("the main thread was held", System.nanoTime() - start < 500_000_000L);
        assertFalse(list(fragment).isEnabled());
        // The list stays disabled until the main looper's clock has advanced one second; only then
        // is it enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list(fragment).isEnabled());
        // the listing's secure menu link is its own address, not one on the image server
        assertEquals(URLEncoder.encode("https://www.capitolcitypizza.example/menu.pdf", StandardCharsets.UTF_8),
                fragment.mImprintList.get(0).getMenuList().get(0));
    }

    @Test
    public void theBannersStopRotatingWhenTheScreenIsGone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainContainerActivity.class).putExtra("DefaultFragmentMode", "Around Me");
        ActivityController<MainContainerActivity> controller = Robolectric.buildActivity(MainContainerActivity.class, intent).setup();
        FragmentAroundMe fragment = (FragmentAroundMe) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestServer.waitFor(() -> rows(fragment) > 0);
        InfoPages_ViewFlipper flipper = fragment.bannerViewFlipper;
        // Advancing the looper 4.5 seconds moves the flipper from child 0 to child 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(1, flipper.getDisplayedChild());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After pause, stop and destroy, ten more seconds of looper time must leave the flipper on
        // child 1. This shows the rotation ended with the screen.
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void theHomeScreenTakesTheDeviceLocationThatAroundMeSearchesFrom() {
        // The default home coordinates are saved here and restored in finally, because the
        // location taken below can change these statics for later tests.
        int latitudeE6 = MyGlobalApp.mDefaultHomeLocationLatitudeE6, longitudeE6 = MyGlobalApp.mDefaultHomeLocationLongitudeE6;
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Creating the home screen must request fine location before any location is supplied.
            assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

            // the device stands at Lake Springfield Marina, at the far south of the data, when the permission is granted
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location device = new Location(LocationManager.GPS_PROVIDER);
            device.setLatitude(39.7160);
            device.setLongitude(-89.6010);
            device.setTime(System.currentTimeMillis());
            // The simulated fix is given a current time, and the location is set before the
            // permission result arrives.
            shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(device);
            // The permission result is delivered by hand, as if the user had granted it.
            home.onRequestPermissionsResult(MainActivity.REQUEST_LOCATION_PERMISSION,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

            FragmentAroundMe fragment = showAroundMe();
            TestServer.waitFor(() -> rows(fragment) > 0);
            // The search key carries the coordinates in millionths of a degree: 39.7160 becomes
            // 39716000 and -89.6010 becomes -89601000.
            assertTrue(fragment.mDataRetrievedURL.contains("k=lat:39716000;lon:-89601000;"));
            assertEquals("Lake Springfield Marina", text(row(fragment, 0), R.id.imprint_title));
            assertEquals("0.1 mi", text(row(fragment, 0), R.id.imprint_distance)); // the rows round up by 0.05
        } finally {
            MyGlobalApp.mDefaultHomeLocationLatitudeE6 = latitudeE6;
            MyGlobalApp.mDefaultHomeLocationLongitudeE6 = longitudeE6;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theBannerStripIsAsTallAsItsBannerAndTheListShowsSeveralRowsAt1080x1920() {
        MyGlobalApp.SETTING_BANNER_NUMBERS_WITH_SEARCH = 1; // one banner leaves two of the flipper's views empty
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        View root = fragment.getActivity().getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 1080 by 1920 pixels. That is the 360
        // by 640 dp screen at xxhdpi: 360 × 3 = 1080 and 640 × 3 = 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // The flipper must be only as tall as the banner it shows, and the list must still fit
        // more than one row on screen.
        assertEquals(fragment.bannerViewFlipper.getCurrentView().getHeight(), fragment.bannerViewFlipper.getHeight());
        assertTrue(list(fragment).getChildCount() > 1);
    }

    @Test
    public void stackedBannerModeAddsOneRowPerBanner() {
        // Banner position 2 with horizontal top banners turned off selects stacked mode. There,
        // each banner gets its own child in banner_layout_container and no flipper is created.
        MyGlobalApp.mShowBannerPosition = 2;
        MyGlobalApp.mShowTopBannerHorizontalOrVertical = false;
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);

        android.widget.LinearLayout stack = (android.widget.LinearLayout) fragment.getView().findViewById(R.id.banner_layout_container);
        assertEquals(fragment.mImprintADBannerList.size(), stack.getChildCount());
        assertTrue(stack.getChildCount() > 0);
        assertNull(fragment.bannerViewFlipper);
    }

    @Test
    public void topBannerModeRotatesAboveTheListAndPadsTheFirstRow() {
        // Position 2 with horizontal top banners left on from setUp puts a rotating flipper into
        // the list header.
        MyGlobalApp.mShowBannerPosition = 2;
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);

        View header = fragment.getView().findViewById(R.id.aroundmeHeaderContainer);
        // The flipper sits one wrapper deep inside aroundmeHeaderContainer, so the header is its
        // grandparent.
        assertTrue(fragment.bannerViewFlipper.getParent().getParent() == header);
        assertTrue(fragment.mHeaderbannerheight > 0);
        float density = fragment.getResources().getDisplayMetrics().density;
        // The first row's top padding is the 44 dp header plus the banner height, truncated to
        // int, plus a separately truncated 22 dp. At density 1.0 with a 50 px banner, that is 94 +
        // 22 = 116.
        assertEquals((int) (44 * density + fragment.mHeaderbannerheight) + (int) (22 * density), row(fragment, 0).getPaddingTop());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // A page size of 3 keeps the first page smaller than the total result, so there is a next
        // page to load.
        MyGlobalApp.MY_PAGE_SIZE = 3;
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        assertEquals(3, rows(fragment));
        assertTrue(fragment.mMaxTotalImprintCount > 3);

        ListView listView = list(fragment);
        // The list is measured and laid out at 480 by 200 pixels so it has visible rows. Selecting
        // the last loaded row and laying out again brings the list to its end, which the test
        // expects to request the next page.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 200);
        listView.setSelection(2);
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 200);
        // Waits until three more rows arrive: 3 + 3 = 6.
        TestServer.waitFor(() -> rows(fragment) == 6);

        // currentPageNumber counts from 0, so the second page is 1, and the request URL carries
        // &p=1.
        assertEquals(1, fragment.currentPageNumber);
        assertTrue(fragment.mDataRetrievedURL.contains("&p=1"));
    }

    @Test
    public void tappingARowOpensItsProfileWhichCallsAndOpensTheWebsite() {
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        // The click must start ProfileActivity with PageSearchType 0. LoadingImprintCategoryList
        // must hold a URL whose business name is encoded, with each space as %20.
        list(fragment).performItemClick(row(fragment, 0), 0, 0);

        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("LoadingImprintCategoryList").contains("go=Capitol%20City%20Pizza"));
        assertEquals(0, intent.getIntExtra("PageSearchType", -1));

        // The started intent is replayed into a real ProfileActivity, so its views can be checked
        // against the same listing.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals("Capitol City Pizza", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Pizza, Restaurants", ((TextView) profile.findViewById(R.id.profile_heading)).getText().toString());
        assertEquals("300 E Monroe St\nSpringfield, IL 62701", ((TextView) profile.findViewById(R.id.profile_address)).getText().toString());
        assertTrue(((TextView) profile.findViewById(R.id.profile_description)).getText().toString().startsWith("Thin crust pizza"));

        profile.findViewById(R.id.profile_phone).performClick();
        // "217-555-0102" is reduced to ten digits and gets a leading 1, giving tel:12175550102.
        assertEquals("tel:12175550102", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.profile_website).performClick();
        Intent web = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImprintWebsiteViewActivity.class.getName(), web.getComponent().getClassName());
        // The website button passes the listing's site address through the accessory bundle.
        assertEquals("http://www.capitolcitypizza.example", ImprintAccessory.fromBundle(web.getExtras()).getContent());
    }

    @Test
    public void aProfileClaimsItsBusiness() {
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        list(fragment).performItemClick(row(fragment, 0), 0, 0);
        // The profile is opened from the intent the row click started, so the claim gets that
        // listing's extras.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(fragment.getActivity()).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.profile_claim).performClick();

        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals("Claim", intent.getStringExtra("DefaultFragmentMode"));
        MainContainerActivity container = Robolectric.buildActivity(MainContainerActivity.class, intent).setup().get();
        View claim = container.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals("Capitol City Pizza", text(claim, R.id.claimNameText));
        // Name and phone arrive prefilled from the extras the profile forwarded.
        assertEquals("217-555-0102", text(claim, R.id.claimPhoneEditText));
        ((EditText) claim.findViewById(R.id.claimContactEditText)).setText("Ann");
        Button send = claim.findViewById(R.id.claimButton);
        send.performClick();
        // The test waits until the send button is enabled again and then reads the server's reply
        // from the latest alert dialog.
        TestServer.waitFor(send::isEnabled);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("claim for Capitol City Pizza has been received"));

        // without a phone the server refuses the claim and says why
        ((EditText) claim.findViewById(R.id.claimPhoneEditText)).setText("");
        send.performClick();
        TestServer.waitFor(send::isEnabled);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("phone number"));
    }

    @Test
    public void keywordSearchListsItsResultsInListMapActivity() {
        // The keyword and the refresh flag are set before the activity starts. The fragment clears
        // the flag when it runs the search.
        MyGlobalApp.mSearchKeyword = "pizza";
        MyGlobalApp.mRefreshSearch = true;
        ListMapActivity activity = Robolectric.buildActivity(ListMapActivity.class).setup().get();
        FragmentAroundMe fragment = (FragmentAroundMe) activity.getSupportFragmentManager().findFragmentById(R.id.list_map_container);
        TestServer.waitFor(() -> rows(fragment) > 0);

        assertFalse(MyGlobalApp.mRefreshSearch);
        assertTrue(fragment.mDataRetrievedURL.contains("go=pizza"));
        // The search for "pizza" returns exactly one listing, and the screen title shows the
        // keyword.
        assertEquals(1, rows(fragment));
        assertEquals("Capitol City Pizza", text(row(fragment, 0), R.id.imprint_title));
        assertEquals("pizza", ((TextView) activity.findViewById(R.id.aroundmetitle_textview)).getText().toString());
        list(fragment).performItemClick(row(fragment, 0), 0, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- the listing parser's rules

    /** Parses a listing reply served from a one-off local server, as the worker thread does for each page. */
    private static FragmentAroundMe parse(String reply) throws Exception {
        // A normal Around Me screen is opened and its first page awaited, so the fragment has
        // views before the hand-built reply is parsed.
        FragmentAroundMe fragment = showAroundMe();
        TestServer.waitFor(() -> rows(fragment) > 0);
        // Port 0 lets the system choose a free port on the loopback address. Every path is
        // answered with status 200 and the reply as UTF-8 bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Resetting to page 0 makes the reply a first page. The assertions expect mImprintList
            // to hold only this reply's listings afterward.
            fragment.currentPageNumber = 0;
            fragment.getResponseSearchResultData("http://127.0.0.1:" + server.getAddress().getPort() + "/callback?p=0");
        } finally {
            // stop(0) shuts the server down at once, whether the parse returned or threw.
            server.stop(0);
        }
        return fragment;
    }

    private static String listing(String name, String heading, String distance, String el) {
        // Puts the name under "n", the heading under "h" and the raw element entries in the "el"
        // array. The "d" field is written only when a distance is given.
        return "{\"n\":\"" + name + "\",\"h\":\"" + heading + "\"" + (distance == null ? "" : ",\"d\":\"" + distance + "\"")
                + ",\"el\":[" + el + "]}";
    }

    /**
     * One code 3 address entry followed by a code 0 entry. The address is therefore never the last
     * entry, which the parser skips.
     */
    private static final String ADDRESS = "{\"d\":3,\"t\":\"1 Main St\",\"c\":\"Springfield, IL\"},{\"d\":0}";

    @Test
    public void elementCodesFillTheListingAndTheClosingEntryIsNotRead() throws Exception {
        // Two code 3 address blocks each start an element. The farther one comes first in the
        // reply, and the last entry, code 12, must never be read.
        String el = "{\"d\":3,\"t\":\"9 Far Rd\",\"c\":\"Chatham, IL\",\"g\":\"39.70,-89.70\"},{\"d\":8,\"t\":\"217-555-0200\"},"
                + "{\"d\":2,\"t\":\"Office\"},{\"d\":3,\"t\":\"1 Main St\",\"c\":\"Springfield, IL\",\"g\":\"39.79, -89.65\"},"
                + "{\"d\":8,\"t\":\"Fax: 1-217-555-0100; 217-555-0199\"},{\"d\":15,\"t\":\"joe@joes.example\"},"
                + "{\"d\":16,\"t\":\"www.joes.example\"},{\"d\":31,\"t\":\"Slogan: Best pancakes;\"},{\"d\":30,\"t\":\"diner\"},"
                + "{\"d\":30,\"t\":\"breakfast\"},{\"d\":153,\"t\":\"Open\\ndaily\"},{\"d\":12,\"t\":\"never read\"}";
        // The reply declares two listings, but the second has only its last entry.
        FragmentAroundMe fragment = parse("{\"lct\":2,\"l\":[" + listing("Joe's Diner", "Diners", null, el) + ","
                + listing("No Address Inn", "Hotels", null, "{\"d\":3,\"t\":\"closing entry only\"}") + "]}");

        assertEquals(1, fragment.mImprintList.size()); // a listing whose only entry is the closing one has no element
        Imprint joe = fragment.mImprintList.get(0);
        assertEquals(2, joe.getElementList().size());
        assertEquals("1 Main St", joe.getStreet()); // the nearest address block comes first
        assertEquals("217-555-0199", joe.getPhone()); // the first number that is not a fax, "1-" dropped from the fax
        assertEquals("Fax", joe.getElementList().get(0).getPhoneTagList().get(0));
        assertEquals("Office", joe.getElementList().get(0).getPhoneTagList().get(1));
        assertEquals("Best pancakes", joe.getListingSlogan());
        // The newline in the description is stored as <br>, the form ProfileActivity renders as
        // HTML.
        assertEquals("Open<br>daily", joe.getDescription());
        ArrayList<String> profile = joe.getProfileList();
        assertEquals("Web: www.joes.example", profile.get(0));
        assertEquals("Email: joe@joes.example", profile.get(1));
        // Both code 30 entries end up in one Keywords line joined with "; ".
        assertTrue(profile.contains("Keywords: diner; breakfast"));
        for (ImprintElement element : joe.getElementList())
            assertFalse(element.getExtraLineList().contains("never read"));
    }

    @Test
    public void duplicateNeighboursAreDropped() throws Exception {
        FragmentAroundMe fragment = parse("{\"lct\":4,\"l\":[" + listing("Joe's Diner", "Diners", null, ADDRESS) + ","
                + listing("Joe's Diner", "D", null, ADDRESS) + "," + listing("Ann's Bakery", "A", null, ADDRESS) + ","
                + listing("Ann's Bakery", "Bakeries", null, ADDRESS) + "]}");

        // Four listings go in and two come out.
        assertEquals(2, fragment.mImprintList.size());
        // a one-letter section entry repeating its neighbour is skipped; a listing after a section entry replaces it
        assertEquals("[Diners]", fragment.mImprintList.get(0).toBundle().getStringArrayList("headingList").toString());
        assertEquals("[Bakeries]", fragment.mImprintList.get(1).toBundle().getStringArrayList("headingList").toString());
    }

    @Test
    public void distanceIsShownInMilesOrKilometres() throws Exception {
        String reply = "{\"lct\":2,\"l\":[" + listing("Near", "Diners", "1.25", ADDRESS) + ","
                + listing("Far", "Diners", "6000+", ADDRESS) + "]}";
        FragmentAroundMe fragment = parse(reply);
        // A separate adapter over the parsed list renders rows without touching the screen's own
        // adapter.
        FragmentAroundMe.ImprintSearchListAdapter adapter = fragment.new ImprintSearchListAdapter(fragment.mImprintList, false);
        // 1.25 is shown as "1.3 mi". "6000+" is shown as "5000+ mi", so the shown distance does
        // not go past 5000.
        assertEquals("1.3 mi", text(adapter.getView(0, null, list(fragment)), R.id.imprint_distance));
        assertEquals("5000+ mi", text(adapter.getView(1, null, list(fragment)), R.id.imprint_distance));

        // Switches to kilometres using the mile-to-kilometre factor. setUp restores miles and a
        // factor of 1.0 for the next test.
        MyGlobalApp.mShowDistanceMile = false;
        MyGlobalApp.mLengthFactor = 1.609344;
        fragment = parse(reply);
        adapter = fragment.new ImprintSearchListAdapter(fragment.mImprintList, false);
        // 1.25 × 1.609344 ≈ 2.01 is shown as "2.1 km", and the 5000 cap becomes 5000 × 1.609344 =
        // 8046.72, shown as "8046+ km".
        assertEquals("2.1 km", text(adapter.getView(0, null, list(fragment)), R.id.imprint_distance));
        assertEquals("8046+ km", text(adapter.getView(1, null, list(fragment)), R.id.imprint_distance));
    }

    @Test
    public void aRecycledRowShowingAFaxNumberDialsNothing() throws Exception {
        FragmentAroundMe fragment = parse("{\"lct\":2,\"l\":[" + listing("Joe's Diner", "Diners", null, "{\"d\":8,\"t\":\"217-555-0200\"}," + ADDRESS)
                + "," + listing("Fax Only", "Diners", null, "{\"d\":8,\"t\":\"Fax: 217-555-0100\"}," + ADDRESS) + "]}");
        FragmentAroundMe.ImprintSearchListAdapter adapter = fragment.new ImprintSearchListAdapter(fragment.mImprintList, false);
        // Row 1 is drawn into the view made for row 0, whose number could be dialled. The reused
        // view must show the fax line and start nothing when tapped.
        View row = adapter.getView(1, adapter.getView(0, null, list(fragment)), list(fragment));
        assertEquals("Fax: 217-555-0100", text(row, R.id.imprint_phone));
        row.findViewById(R.id.imprint_phone).performClick();
        // No activity may start, because a number beginning with "Fax:" is not dialled.
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }
}
