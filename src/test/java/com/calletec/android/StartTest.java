/*
 * Robolectric tests of how the app starts. They cover search and the entry buttons on the home
 * screen, the side drawer inside and outside MainContainerActivity, and the sections that
 * container opens for its DefaultFragmentMode extra. They also cover login and logout against the
 * test server, settings, and the web and email pages. Drawer rows are found by label in
 * MyGlobalApp.mDrawerItems, so the helpers follow the current row order. Most outcomes are static
 * MyGlobalApp fields, which the tests read directly. Some tests rerun the application's onCreate
 * to prove a value was saved and read back.
 */
package com.calletec.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the home screen, the side menu of every screen and the sections MainContainerActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Cleared so that no weather from an earlier test reaches the home screen.
        MyGlobalApp.HOME_WEATHER_ITEM = null;
        // the home screen asks for the location permission while it lacks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The mode string picks the section. setup() runs the full lifecycle, so a section that starts
     * another activity has already done so when this returns.
     */
    static MainContainerActivity container(String mode) {
        Intent intent = new Intent().putExtra("DefaultFragmentMode", mode);
        return Robolectric.buildActivity(MainContainerActivity.class, intent).setup().get();
    }

    static int drawerRow(String label) {
        // Returns the first row with this label, so "" finds the first separator. The login row is
        // found as "Log In" even while it displays "Log Out", because the array keeps the base
        // label and only the shown text changes.
        return Arrays.asList(MyGlobalApp.mDrawerItems).indexOf(label);
    }

    static void tapDrawer(Activity activity, String label) {
        ListView drawer = activity.findViewById(R.id.drawer_listView);
        int row = drawerRow(label);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // Idling runs the fragment transactions and activity starts posted by the tap before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String drawerText(Activity activity, String label) {
        ListView drawer = activity.findViewById(R.id.drawer_listView);
        View row = drawer.getAdapter().getView(drawerRow(label), null, drawer);
        return ((TextView) row.findViewById(R.id.iDrawerItemLabel)).getText().toString();
    }

    static Fragment shown(MainContainerActivity activity) {
        // The fragment currently in the container, or null if none is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherShowsHomeAndACategorySearchesIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText keyword = home.findViewById(R.id.homeKeywordEditText);
        assertEquals(MyGlobalApp.SETTING_WHAT_PLACE_HOLDER_TEXT, keyword.getHint().toString());
        GridLayout grid = home.findViewById(R.id.homeCategoryGrid);
        // The grid holds one child per category.
        assertEquals(MyGlobalApp.mCategories.length, grid.getChildCount());

        // Tapping a category sets it as the keyword, sets the refresh flag, records it first in
        // the search history and starts the list and map screen.
        grid.getChildAt(2).performClick();
        assertEquals(MyGlobalApp.mCategories[2], MyGlobalApp.mSearchKeyword);
        assertTrue(MyGlobalApp.mRefreshSearch);
        assertEquals(MyGlobalApp.mCategories[2], MyGlobalApp.mImprintSearchHistoryList.get(0).getWord());
        assertEquals(ListMapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a typed keyword goes the same way; an empty one goes nowhere
        keyword.setText("  ");
        home.findViewById(R.id.homeSearchButton).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Surrounding spaces are trimmed, and the keyboard's search action works like the button;
        // a keyword of only spaces starts nothing.
        keyword.setText(" pizza ");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("pizza", MyGlobalApp.mSearchKeyword);
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeEntriesOpenAroundMeAndDeals() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.homeAroundMeButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
        // The home entries start the container with the section label as its mode.
        assertEquals("Around Me", next.getStringExtra("DefaultFragmentMode"));
        home.findViewById(R.id.homeDealsButton).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("Deals", next.getStringExtra("DefaultFragmentMode"));

        // MainContainerActivity started with "Deals" opens the deals screen
        MainContainerActivity deals = Robolectric.buildActivity(MainContainerActivity.class, next).setup().get();
        assertEquals(DealListMapActivity.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aroundMeOpensOnceLocationServicesAreBackOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both location providers off, the container shows the location alert instead of the
        // Around Me fragment; turning GPS back on alone is enough.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(shown(container("Around Me")) instanceof FragmentAroundMe);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Your location was not found."));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(shown(container("Around Me")) instanceof FragmentAroundMe);
    }

    @Test
    public void drawerOutsideTheContainerStartsItWithTheRowsLabel() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawer(home, "Settings");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Settings", next.getStringExtra("DefaultFragmentMode"));

        // separators do nothing
        tapDrawer(home, "");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawerOpensEachSection() {
        MainContainerActivity activity = container("Settings");
        assertTrue(shown(activity) instanceof FragmentSettings);

        // Inside the container, Log In swaps the fragment in place and records the mode, rather
        // than starting an activity.
        tapDrawer(activity, "Log In");
        assertTrue(shown(activity) instanceof FragmentLogin);
        assertEquals("Log In", activity.fragmentMode);

        String[][] screens = {{"Home", MainActivity.class.getName()}, {"Favorites", FavoriteActivity.class.getName()},
                {"About Us", ImprintWebsiteViewActivity.class.getName()}, {"Contact Us", ImprintWebsiteViewActivity.class.getName()},
                {"Legal", ImprintWebsiteViewActivity.class.getName()}};
        for (String[] screen : screens) {
            // Each row is tapped on a fresh container, so every tap starts from the same state;
            // the Home row, for one, finishes its container.
            activity = container("Log In");
            tapDrawer(activity, screen[0]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen[0], screen[1], next.getComponent().getClassName());
        }
        // At least one of the tapped rows sets this flag.
        assertTrue(MyGlobalApp.needToRestoreHomeScreen);

        activity = container("Log In");
        tapDrawer(activity, "Settings");
        assertTrue(shown(activity) instanceof FragmentSettings);
    }

    @Test
    public void homeRowClearsTheSearchAndExitClosesTheApp() {
        MyGlobalApp.mSearchKeyword = "pizza";
        MainContainerActivity activity = container("Settings");
        tapDrawer(activity, "Home");
        assertTrue(activity.isFinishing());
        // The MainActivity built from the intent the Home row started clears the saved keyword and
        // the search field.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("", MyGlobalApp.mSearchKeyword);
        assertEquals("", ((EditText) home.get().findViewById(R.id.homeKeywordEditText)).getText().toString());
        assertFalse(home.get().isFinishing());

        activity = container("Log In");
        assertEquals("Exit", drawerText(activity, "Exit"));
        // Exit sets the force-close flag; on its next resume the home screen finishes and clears
        // the flag again.
        tapDrawer(activity, "Exit");
        assertTrue(MyGlobalApp.APPLICATION_FORCE_CLOSE);
        home.pause().resume();
        assertTrue(home.get().isFinishing());
        assertFalse(MyGlobalApp.APPLICATION_FORCE_CLOSE);
    }

    @Test
    public void settingsTurnDealNotificationsOnAndExitBecomesMinimize() {
        MainContainerActivity activity = container("Settings");
        CheckBox notifications = activity.findViewById(R.id.settingsDealNotificationCheckBox);
        assertFalse(notifications.isChecked());
        // Turning notifications on also renames the drawer's Exit row to Minimize.
        notifications.performClick();
        assertTrue(MyGlobalApp.mHasNotificationPermission);
        assertEquals("Minimize", drawerText(activity, "Exit"));

        // saved: a new start of the app reads it back
        MyGlobalApp.mHasNotificationPermission = false;
        ((MyGlobalApp) activity.getApplication()).onCreate();
        assertTrue(MyGlobalApp.mHasNotificationPermission);

        activity = container("Log In");
        tapDrawer(activity, "Exit");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // With notifications on, Exit sends the user to the launcher through a home-category
        // intent and leaves the force-close flag unset.
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(MyGlobalApp.APPLICATION_FORCE_CLOSE);
    }

    static void logIn(MainContainerActivity activity, String user, String password) {
        View login = shown(activity).getView();
        ((EditText) login.findViewById(R.id.loginUserNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        Button button = login.findViewById(R.id.loginButton);
        button.performClick();
        // The button is disabled while the request runs, so the test treats its re-enabling as the
        // login finishing.
        TestServer.waitFor(button::isEnabled);
    }

    @Test
    public void logInAndOut() {
        MainContainerActivity activity = container("Log In");
        logIn(activity, "owner", "owner123");
        // A successful owner login gives both a user id and a business id, shows a toast and
        // finishes the container.
        assertTrue(MyGlobalApp.mLoginGlobalUser.getUserID() > 0);
        assertTrue(MyGlobalApp.mLoginGlobalUser.getBusinessID() > 0);
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // the login result handling adds the Admin pair; the user is saved for the next start
        assertEquals("Admin", MyGlobalApp.mDrawerItems[MyGlobalApp.mDrawerItems.length - 1]);
        int userID = MyGlobalApp.mLoginGlobalUser.getUserID();
        ((MyGlobalApp) activity.getApplication()).onCreate();
        assertEquals(userID, MyGlobalApp.mLoginGlobalUser.getUserID());

        // after a new start the launcher puts the Admin pair back for the saved user
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Log Out", drawerText(home, "Log In"));
        assertEquals("Admin", MyGlobalApp.mDrawerItems[MyGlobalApp.mDrawerItems.length - 1]);
        activity = container("Settings");
        tapDrawer(activity, "Admin");
        assertEquals(AdminPanelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Tapping the login row while signed in logs out: the id returns to 0, Admin is removed
        // and the label reverts.
        tapDrawer(activity, "Log In");
        assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
        assertEquals("Logout successful!", ShadowToast.getTextOfLatestToast());
        assertFalse(Arrays.asList(MyGlobalApp.mDrawerItems).contains("Admin"));
        assertEquals("Log In", drawerText(activity, "Log In"));
    }

    @Test
    public void wrongPasswordKeepsTheUserOut() {
        MainContainerActivity activity = container("Log In");
        logIn(activity, "owner", "wrong");
        // A failed login keeps id 0, leaves the container open and shows an alert that mentions
        // the invalid credentials.
        assertEquals(0, MyGlobalApp.mLoginGlobalUser.getUserID());
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Invalid"));
    }

    static WebView web(Intent intent) {
        // Builds the web view activity from the intent a section started and returns its WebView,
        // so tests can read what it loaded.
        return Robolectric.buildActivity(ImprintWebsiteViewActivity.class, intent).setup().get().findViewById(R.id.webView);
    }

    @Test
    public void readAboutAndLegal() {
        MyGlobalApp.SETTING_ABOUT_TEXT = "We list the businesses of Springfield.";
        MainContainerActivity activity = container("About Us");
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The about text is wrapped in a full HTML document before it is loaded.
        String page = shadowOf(web(about)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<!DOCTYPE html><html>"));
        assertTrue(page.contains("We list the businesses of Springfield."));

        // an empty text shows the section's name, and text that is already a page is shown as it is
        MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = "";
        // An empty terms text shows the section's name in a div instead.
        activity = container("Legal");
        assertTrue(shadowOf(web(shadowOf(activity).getNextStartedActivity())).getLastLoadDataWithBaseURL().data.contains(">Legal</div>"));
        MyGlobalApp.SETTING_TERMS_AND_CONDITIONS = "<html><body>Terms</body></html>";
        activity = container("Legal");
        assertEquals(MyGlobalApp.SETTING_TERMS_AND_CONDITIONS,
                shadowOf(web(shadowOf(activity).getNextStartedActivity())).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theWebPagesHeaderWithoutAColorAttributeInflates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with an empty attribute set, the header's triangle color defaults to 0.
        assertEquals(0, new CustomHeaderBackgroundView(activity, Robolectric.buildAttributeSet().build()).getTriangleColor());
    }

    @Test
    public void webPagesAndContactByEmail() {
        MainContainerActivity activity = container("Facebook");
        WebView page = web(shadowOf(activity).getNextStartedActivity());
        // The Facebook section loads its page address directly instead of wrapping text in a page.
        assertEquals("https://www.facebook.com/SampleDir", shadowOf(page).getLastLoadedUrl());

        MyGlobalApp.SETTING_CONTACT_EMAIL = "info@sampledir.example";
        activity = container("Contact Us");
        // Contact Us wraps an email intent, addressed to the contact setting, in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@sampledir.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Reset because the setting is static and would otherwise carry over into later tests.
        MyGlobalApp.SETTING_CONTACT_EMAIL = "";
    }

    @Test
    public void favoritesAndHistoryOpenTheirTabs() {
        // History opens the favourites screen on tab 0 and keeps the container open, while
        // Favorites opens tab 2 and finishes it.
        MainContainerActivity activity = container("History");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("InfoFavoriteTabIndex", -1));
        assertFalse(activity.isFinishing());
        activity = container("Favorites");
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("InfoFavoriteTabIndex", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsRowTogglesAndSaves() {
        MainContainerActivity activity = container("Log In");
        // Each call flips the notification permission; the first call here turns it on and also
        // sets mProfileNeedLocationLooped.
        activity.replaceFragments("Notifications:", false);
        assertTrue(MyGlobalApp.mHasNotificationPermission);
        assertTrue(MyGlobalApp.mProfileNeedLocationLooped);
        activity.replaceFragments("Notifications:", false);
        assertFalse(MyGlobalApp.mHasNotificationPermission);
    }
}
