/*
 * Robolectric tests for two kinds of persistence. The first kind is bundle round trips: an Imprint
 * or ImprintADDeal is written with toBundle, sent through a real Parcel by parcel(), and rebuilt
 * with fromBundle, and its fields must come back. The second kind is saved state: values stored
 * through MyGlobalApp's setters and save methods must come back after restart() wipes the static
 * fields and reruns the application's onCreate. Because restart() replaces every field before
 * onCreate runs, a value seen afterwards can only be one that onCreate reloaded, not one left in
 * memory.
 */
package com.calletec.android;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** Sends a bundle through a parcel, as an Intent's extras travel to another screen. */
    private static Bundle parcel(Bundle bundle) {
        // Parcel.obtain takes a parcel from the platform pool, so it is handed back with recycle
        // only after readBundle has copied the data out.
        Parcel p = Parcel.obtain();
        p.writeBundle(bundle);
        // Writing leaves the position at the end of the data, so it is rewound to 0; otherwise
        // readBundle would start reading past everything just written.
        p.setDataPosition(0);
        // The test class loader is passed so that the app's own Parcelable or Serializable values
        // inside the bundle can be rebuilt.
        Bundle back = p.readBundle(CoreTest.class.getClassLoader());
        p.recycle();
        return back;
    }

    /** Drops the in-memory state and starts the application again. */
    private static void restart() {
        // Each field gets a new empty object, and the view mode and keyword get blank values, so
        // that no saved value can pass its assertion by staying in memory.
        MyGlobalApp.mLoginGlobalUser = new GlobalLoginUser();
        MyGlobalApp.mFavoriteList = new FavoritesList();
        MyGlobalApp.mFavoriteImprintCouponList = new FavoriteImprintCouponList();
        MyGlobalApp.mImprintSearchHistoryList = new SearchHistoryList();
        // The saved-state test stores 1, so resetting to 0 here makes a passing check prove that
        // the mode was reloaded.
        MyGlobalApp.mImprintViewModeType = 0;
        MyGlobalApp.mSearchKeyword = "";
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void imprintSurvivesItsBundle() {
        ImprintElementList elements = new ImprintElementList();
        elements.add(new ImprintElement("Joe's Diner", "1 Main St", "Springfield IL 62701", null,
                new ArrayList<>(Arrays.asList("217-555-0101")), new ArrayList<>(Arrays.asList("Office")),
                1.5, 39.78, -89.65, null, -1));
        ImprintBannerList banners = new ImprintBannerList();
        banners.add(new ImprintBanner(-1, "Lunch", -1, "https://img.example/b.png", 320, 50, null, null));
        ImprintCouponList coupons = new ImprintCouponList();
        coupons.add(new ImprintCoupon("Joe's Diner", "Diners", "217-555-0101", "1 Main St", "Springfield IL",
                "39.78,-89.65", 42, 2, "2 for 1", "Tuesdays", "2026-01-01", "2026-12-31", 0, 0, "", "deal",
                false, "Springfield", "2026-01-01", true, 1.5, 1, false, 0));
        Imprint imprint = new Imprint("Joe's Diner", new ArrayList<>(Arrays.asList("Diners")), "Since 1950",
                "Breakfast all day", "https://img.example/logo.png", 1.5, 3, 3, "1 Main St", "Springfield IL 62701",
                "217-555-0101", 39.78, -89.65, true, true, false, false, coupons, null, "Breakfast all day", null,
                "https://joes.example", "joe@joes.example", null, "https://video.example/1", false, 0, elements,
                new ArrayList<>(Arrays.asList("Web: https://joes.example")), banners, new ImprintBannerList(),
                new ImprintBannerList(), null, "L42", "decal", true, null, "fb", "tw", "li", "ig", "wa", 2, 4711,
                true, "Best pancakes");
        // The rating is set after construction, so the round trip also covers a value that does
        // not come from the constructor.
        imprint.setAverageRating(3.5);

        // This takes the same path as screen extras: the object is bundled, flattened into a
        // parcel and read back, then rebuilt.
        Imprint back = Imprint.fromBundle(parcel(imprint.toBundle()));

        assertEquals("Joe's Diner", back.getName());
        assertEquals("Best pancakes", back.getListingSlogan());
        assertEquals(2, back.getPremiumLevel());
        assertEquals(4711, back.getImprintID());
        assertEquals(3.5, back.getAverageRating(), 0);
        assertTrue(back.is_verified());
        assertEquals("217-555-0101", back.getElementList().get(0).getPhoneList().get(0));
        assertEquals(39.78, back.getElementList().get(0).getLat(), 0);
        assertEquals("Web: https://joes.example", back.getProfileList().get(0));
        // This second round trip skips the parcel and starts from the rebuilt object, so
        // fromBundle's output must itself bundle again without losing the slogan.
        assertEquals("Best pancakes", Imprint.fromBundle(back.toBundle()).getListingSlogan());
        // The whole bundles are compared as text, with every "@" and the hex digits after it
        // removed. Nested values whose toString prints an identity hash, for example "Foo@1a2b",
        // would otherwise differ between the original and the copy even when their contents match.
        assertEquals(imprint.toBundle().toString().replaceAll("@[0-9a-f]+", ""),
                back.toBundle().toString().replaceAll("@[0-9a-f]+", ""));
    }

    @Test
    public void adDealSurvivesItsBundle() {
        ImprintADDeal deal = new ImprintADDeal("Joe's Diner", "Diners", "217-555-0101", "1 Main St", "Springfield IL",
                "39.78,-89.65", 42, 2, "2 for 1", "Tuesdays", "2026-01-01", "2026-12-31", 320, 50,
                "https://img.example/d.png", "Coupon", true, "Springfield", "2026-01-02", true, 1.5, 1, true, 2,
                7, 8, 9, 39.78, -89.65, 0, "Go to URL", "https://joes.example");

        ImprintADDeal back = ImprintADDeal.fromBundle(parcel(deal.toBundle()));

        // Here the bundle texts are compared raw, with no hash stripping, so every value in a
        // deal's bundle must print the same for the original and the copy.
        assertEquals(deal.toBundle().toString(), back.toBundle().toString());
        assertEquals("https://joes.example", back.getWeblink());
        assertEquals(-89.65, back.getLongitude(), 0);
    }

    @Test
    public void savedStateComesBackAfterRestart() {
        GlobalLoginUser user = new GlobalLoginUser();
        user.setUserID(7);
        user.setBusinessID(3);
        // User ID 7 and business ID 3 are stored through the setter and are checked after restart.
        MyGlobalApp.setGlobalUser(user);
        MyGlobalApp.mImprintViewModeType = 1;
        // setImprintViewMode saves the current value of mImprintViewModeType, so the field has to
        // be set on the line before.
        MyGlobalApp.setImprintViewMode();
        // The search URL is stored percent-encoded and is checked after restart in exactly that
        // form, so saving and loading must not decode it.
        MyGlobalApp.mFavoriteList.add(new FavoriteItem("Joe's Diner", "1 Main St", "Springfield IL 62701",
                "217-555-0101", -1, null, 0, null, 1700000000L, 7, 12, "https%3A%2F%2Fsearch.example%2Fcallback"));
        MyGlobalApp.saveFavoriteList(MyGlobalApp.mFavoriteList);
        // The coupon goes in at index 0 with a null geo location, and that null is checked to read
        // back as null after restart.
        MyGlobalApp.mFavoriteImprintCouponList.add(0, new FavoriteImprintCoupon("Joe's Diner", "Diners",
                "217-555-0101", "1 Main St", "Springfield IL", null, 42, 2, "2 for 1", "Tuesdays", "2026-01-01",
                "2026-12-31", 0.0, 0.0, "", "Coupon", true, "Springfield", "2026-01-02", false, 1.5, 1, true, 2, 7));
        MyGlobalApp.saveFavoriteCouponList(MyGlobalApp.mFavoriteImprintCouponList);

        // This wipes every static field and reruns onCreate, so each value below must come from
        // what the save calls stored.
        restart();

        assertEquals(7, MyGlobalApp.mLoginGlobalUser.getUserID());
        assertEquals(3, MyGlobalApp.mLoginGlobalUser.getBusinessID());
        assertEquals(1, MyGlobalApp.mImprintViewModeType);
        assertEquals(1, MyGlobalApp.mFavoriteList.size());
        FavoriteItem favorite = MyGlobalApp.mFavoriteList.get(0);
        assertEquals("217-555-0101", favorite.getPhone());
        assertEquals(12, favorite.getFavoriteID());
        assertEquals("https%3A%2F%2Fsearch.example%2Fcallback", favorite.getSearchUrl());
        assertEquals(1, MyGlobalApp.mFavoriteImprintCouponList.size());
        FavoriteImprintCoupon deal = MyGlobalApp.mFavoriteImprintCouponList.get(0);
        assertEquals(42, deal.getCouponID());
        assertEquals(7, deal.getUserID());
        assertEquals("2 for 1", deal.getHeadline());
        assertEquals(null, deal.getGeoLocation());
        assertTrue(deal.isLoginRequired());
    }

    @Test
    public void savedKeywordHeadsTheHistory() {
        // Each keyword save also records the current user ID, 5 here, which is later read from the
        // history entry.
        MyGlobalApp.mLoginGlobalUser.setUserID(5);
        MyGlobalApp.mSearchKeyword = "pizza";
        MyGlobalApp.saveSearchKeyword();
        // A second save follows the first, so after restart the later keyword must head the
        // history at index 0 and the earlier one must sit at index 1.
        MyGlobalApp.mSearchKeyword = "tacos";
        MyGlobalApp.saveSearchKeyword();

        restart();

        assertEquals("tacos", MyGlobalApp.mSearchKeyword);
        SearchHistory head = MyGlobalApp.mImprintSearchHistoryList.get(0);
        assertEquals("tacos", head.getWord());
        assertEquals(5, head.getUserID());
        // No city was set in this test, so the history entry is expected to carry the app's
        // default home location string.
        assertEquals(MyGlobalApp.mDefaultHomeLocationString, head.getCity());
        assertEquals("pizza", MyGlobalApp.mImprintSearchHistoryList.get(1).getWord());
    }
}
