/*
 * Sets up the app-wide configuration fields inherited from MyGlobalApp when the application is
 * created: sorting and notification defaults, the category list with its icons, the slide-menu
 * entries with their icons, and the progress indicator color. Most values are assigned before
 * super.onCreate(), so they are already set when the superclass's onCreate runs. The baked-in
 * image mappings and the list-view home-button flag are set only after that call returns.
 */
package com.dradalin.www;

import com.calletec.android.MyGlobalApp;

/**
 * Holds no state of its own and only fills fields declared by the superclass.
 */
public class myApp extends MyGlobalApp
{

    /**
     * The category icon array must have exactly two entries per category, white first and then
     * solid, so category i owns indices 2i and 2i+1; for example "Coffee" at index 2 uses icons 4
     * and 5. Twelve categories therefore need 24 icons. The drawer text and icon arrays are
     * parallel and both have 14 entries; an icon value of 0 pairs with "Weather" and with each
     * empty text entry.
     */
    @Override
    public void onCreate()
    {
        //+============================================================================
        //|   [Sorting]
        //+============================================================================

        mDefaultSortOptionIndex = 0;

        //+============================================================================
        //|   [Push notifications]
        //+============================================================================

        mHasNotificationPermission = false;

        //+============================================================================
        //|   [Categories]
        //+============================================================================

        mCategories = new String[]{"Attorneys",
                "Auto Repair",
                "Coffee",
                "Gas",
                "Grocery",
                "Hotels",
                "Locksmiths",
                "Nightclubs",
                "Plumbers",
                "Restaurants",
                "Taxis",
                "Towing"};

        //make sure there are two icons for each category, one outlined and one solid
        mCategoryImageIcons = new int[]{R.drawable.icon_attorneys_white,
                R.drawable.icon_attorneys,
                R.drawable.icon_auto_repair_white,
                R.drawable.icon_auto_repair,
                R.drawable.icon_coffee_white,
                R.drawable.icon_coffee,
                R.drawable.icon_wheel_gas_station_white,
                R.drawable.icon_wheel_gas_station,
                R.drawable.icon_grocery_white,
                R.drawable.icon_grocery,
                R.drawable.icon_wheel_hotels_white,
                R.drawable.icon_wheel_hotels,
                R.drawable.icon_locksmith_white,
                R.drawable.icon_locksmith,
                R.drawable.icon_nightclubs_white,
                R.drawable.icon_nightclubs,
                R.drawable.icon_wheel_plumbers_white,
                R.drawable.icon_wheel_plumbers,
                R.drawable.icon_wheel_restaurants_white,
                R.drawable.icon_wheel_restaurants,
                R.drawable.icon_taxi_white,
                R.drawable.icon_taxi,
                R.drawable.icon_towing_white,
                R.drawable.icon_towing
        };


        //+============================================================================
        //|   [Slide Menu]
        //+============================================================================
        mDrawerItems = new String[]{"Weather",
                "",
                "Home",
                "Log In",
                "",
                "Favorites",
                "About Us",
                "Contact Us",
                "",
                "Settings",
                "",
                "Exit",
                "",
                "Legal"};


        // 0 marks an entry without an icon
        mDrawerImageIcons = new Integer[]{0,
                0,
                R.drawable.slide_menu_home,
                R.drawable.slide_menu_login,
                0,
                R.drawable.slide_menu_favorites,
                R.drawable.slide_menu_profile,
                R.drawable.slide_menu_contact,
                0,
                R.drawable.slide_menu_settings,
                0,
                R.drawable.slide_menu_exit,
                0,
                R.drawable.slide_menu_legal,
        };

        // Set before super.onCreate() like the fields above, so the value is in place during that
        // call.
        SETTING_ProgressIndicatorColor = "#ffffff";

        // Everything above this call is assigned before the superclass initialization runs, and
        // everything below it after.
        super.onCreate();

        //+============================================================================
        //|   [Bakedin ad images]
        //+============================================================================
        GLOBAL_BAKEDIN_IMAGES.put("https://apiv2.calletec.net/sys/ad/1036/settings/23.9732.png", R.drawable.intro);
        // Each entry maps an image URL string to a bundled drawable resource id in the shared
        // GLOBAL_BAKEDIN_IMAGES map.
        GLOBAL_BAKEDIN_IMAGES.put("https://apiv2.calletec.net/sys/ad/1036/settings/20.5679.png", R.drawable.logo);

        // Assigned after super.onCreate(), so this value overrides anything the superclass set
        // during that call.
        mShowHomeButtonInListView = false;

    }
}
