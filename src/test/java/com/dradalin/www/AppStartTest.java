/*
 * Runs under Robolectric and checks three things. First, the application class and the static
 * settings in MyGlobalApp as they stand at start. Second, that saved deals and city directories
 * come back from a Parcel with the same values. Third, how YwAd fills in keys missing from its
 * JSON and moves image links onto the API host. Each Parcel case writes a list, rewinds the parcel
 * and reads it back through the list's Parcel constructor, using roundTrip.
 */
package com.dradalin.www;

import android.os.Parcel;

import com.calletec.android.CityDirectory;
import com.calletec.android.CityDirectoryList;
import com.calletec.android.FavoriteImprintCoupon;
import com.calletec.android.FavoriteImprintCouponList;
import com.calletec.android.MyGlobalApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ixsatro.YwAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithItsSettings() {
        // Robolectric creates the application named in the manifest before each test, and this
        // pins that it is myApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof myApp);
        assertEquals(12, MyGlobalApp.mCategories.length);
        // The icon array must hold exactly two entries per category, so 12 categories require 24
        // icons.
        assertEquals(2 * MyGlobalApp.mCategories.length, MyGlobalApp.mCategoryImageIcons.length);
        // Drawer labels and icons pair up by index, so adding a drawer item without an icon breaks
        // this.
        assertEquals(MyGlobalApp.mDrawerItems.length, MyGlobalApp.mDrawerImageIcons.length);
        assertEquals("Weather", MyGlobalApp.mDrawerItems[0]);
        // The lookup key is the exact URL string, so any change to it makes get return null and
        // this assertion fail.
        assertEquals(Integer.valueOf(R.drawable.intro),
                MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get("https://apiv2.calletec.net/sys/ad/1036/settings/23.9732.png"));
        assertEquals("#ffffff", MyGlobalApp.SETTING_ProgressIndicatorColor);
        assertFalse(MyGlobalApp.mShowHomeButtonInListView);
    }

    @Test
    public void savedDealsSurviveAParcel() {
        FavoriteImprintCoupon deal = new FavoriteImprintCoupon();
        deal.setName("Joe's Diner");
        deal.setHeadline("2 for 1");
        deal.setWidth(320.5);
        deal.setCouponID(42);
        deal.setHasQR(true);
        deal.setSponsored(false);
        deal.setLoginRequired(true);
        deal.setDistance(1.25);
        deal.setUserID(7);
        FavoriteImprintCouponList list = new FavoriteImprintCouponList();
        list.add(deal);

        // Every field set above is compared after the round trip, so a field that is written but
        // not read back, or read in a different order, shows up here.
        FavoriteImprintCouponList back = roundTrip(list, FavoriteImprintCouponList::new);
        assertEquals(1, back.size());
        FavoriteImprintCoupon got = back.get(0);
        assertEquals("Joe's Diner", got.getName());
        assertEquals("2 for 1", got.getHeadline());
        // A delta of 0 demands exact equality of the doubles.
        assertEquals(320.5, got.getWidth(), 0);
        assertEquals(42, got.getCouponID());
        assertTrue(got.isHasQR());
        assertFalse(got.isSponsored());
        assertTrue(got.isLoginRequired());
        assertEquals(1.25, got.getDistance(), 0);
        assertEquals(7, got.getUserID());
    }

    @Test
    public void cityDirectoriesSurviveAParcelAndEmptyTownListsReadBackAsNull() {
        CityDirectory city = new CityDirectory();
        city.setName("Springfield");
        city.setCoverTownList(new ArrayList<>(Arrays.asList("Chatham", "Rochester")));
        city.setIncludeTownList(new ArrayList<>());
        city.setTownListExpanded(true);
        CityDirectoryList list = new CityDirectoryList();
        list.add(city);

        CityDirectory got = roundTrip(list, CityDirectoryList::new).get(0);
        assertEquals("Springfield", got.getName());
        assertEquals(Arrays.asList("Chatham", "Rochester"), got.getCoverTownList());
        // The empty include list comes back as null, while the non-empty cover list comes back
        // equal, so code reading getIncludeTownList after a parcel must allow for null.
        assertNull(got.getIncludeTownList());
        assertTrue(got.isTownListExpanded());
    }

    @Test
    public void adFallsBackOnMissingKeysAndPutsItsImageOnTheApiHost() throws Exception {
        // Keys missing from the JSON fall back to an empty string for text and 0 for the id. The
        // image link falls back to the bare API host.
        YwAd sparse = new YwAd(new JSONObject("{\"headline\":\"Half off\",\"heading\":\"Pizza\",\"hasqr\":true}"));
        assertEquals("Half off", sparse.getHeadline());
        assertEquals("", sparse.getCopyText());
        assertEquals(0, sparse.getAdId());
        assertEquals("https://api.listings.example/", sparse.getImageHref());
        // The test expects getHeading to stay empty here, even though the JSON has a heading key.
        assertEquals("", sparse.getHeading());
        // With no actionid key the ad still counts as a go-to-URL action. The next case shows that
        // actionid 2 turns it off.
        assertTrue(sparse.isActionGoToURL());

        YwAd legacy = new YwAd(new JSONObject("{\"imagehref\":\"http://www.oldhost.example/a.png\",\"actionid\":2}"));
        assertEquals("https://api.listings.example/a.png", legacy.getImageHref());
        assertFalse(legacy.isActionGoToURL());
        YwAd relative = new YwAd("copy", "head", 0, "ads/b.png", "u", 1, 2, 3, "n", "m");
        assertEquals("https://api.listings.example/ads/b.png", relative.getImageHref());
    }

    private static <T extends android.os.Parcelable> T roundTrip(T value, java.util.function.Function<Parcel, T> reader) {
        Parcel parcel = Parcel.obtain();
        // The flags value 0 asks for a plain write with no return-value handling.
        value.writeToParcel(parcel, 0);
        // Without the rewind, the reader would start at the end of the written data and find
        // nothing to read.
        parcel.setDataPosition(0);
        T back = reader.apply(parcel);
        // The reader has fully consumed the parcel by now, so it can go back to the pool before
        // the result is returned.
        parcel.recycle();
        return back;
    }
}
