/*
 * Builds the side-menu rows from two parallel static arrays, MyGlobalApp.mDrawerItems for labels
 * and MyGlobalApp.mDrawerImageIcons for icon ids, so both must have an entry for every position.
 * getItemViewType sorts each label into one of four row kinds. getView uses that kind to pick a
 * layout and then fills in the label, the icon and the divider from global state such as sign-in,
 * notification permission, weather data and PUB_ID. onItemClick passes the tapped label,
 * unchanged, on as the section name. getView also writes MyGlobalApp.mIsLocationServiceOff each
 * time it draws a labelled row.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * The side menu of every screen: one row per MyGlobalApp.mDrawerItems entry. A tap opens the
 * section through MainContainerActivity.replaceFragments.
 */
public class DrawerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        /**
         * Used as the image-loading context and as the target or source of section navigation in
         * onItemClick.
         */
        private final Activity mActivity;
        private final MenuDrawer mDrawer;
        /**
         * The view-type values must stay within 0 to getViewTypeCount()-1, because the list keys
         * its recycled views by them.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_WEATHER = 2;
        private static final int TYPE_NOTIFICATION = 3;
        
        /**
         * Obtained once in the constructor and reused for every row inflation.
         */
        private final LayoutInflater mInflater;
        
        public DrawerListAdapter(Activity activity, MenuDrawer drawer) {
            mActivity = activity;
            mDrawer = drawer;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getItemViewType(int position) {
        	
        	// The label alone decides the row kind, by exact and case-sensitive match. For
        	// example, "" gives TYPE_SEPARATOR and "weather" in lower case gives TYPE_ITEM.
        	String item = MyGlobalApp.mDrawerItems[position];
        	
        	if (item.equals("Weather")){
        		return TYPE_WEATHER;
        	}else if(item.equals("Notifications:")){
        		return TYPE_NOTIFICATION;
        	}else if (item.length() == 0){
        		return TYPE_SEPARATOR;
        	}
        	
            return TYPE_ITEM;
        }

        @Override
        public int getCount() {
            // Only the labels array sets the count, so mDrawerImageIcons must be at least this
            // long or getView goes out of bounds.
            return MyGlobalApp.mDrawerItems.length;
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, because the row content is always looked up
            // again from the global arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
		public int getViewTypeCount() {
			// Must equal the number of TYPE_ constants above.
			return 4;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
            final int type = getItemViewType(position);
            // The holder is never stored as a view tag, so every field starts null and is filled
            // only by the case below.
            IP_Classes.DrawerMenuHolder rowViewHolder = new IP_Classes.DrawerMenuHolder();
			
			// rows are always inflated fresh, never recycled
			switch (type) {
                case TYPE_NOTIFICATION:
                	convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                	rowViewHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                	rowViewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
					rowViewHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
					rowViewHolder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
                	break;
                // The weather layout supplies a city label but no notification image, so later
                // code must not touch ItemExtraImage for this row kind.
                case TYPE_WEATHER:
                	convertView = mInflater.inflate(R.layout.drawer_list_item3, null);
                	rowViewHolder.ItemCityLabel = (TextView) convertView.findViewById(R.id.iDrawerItemCityLabel);
                	rowViewHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                	rowViewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
					rowViewHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
					break;
                // Separator rows get no extra image either, and the second switch does nothing for
                // them.
                case TYPE_SEPARATOR:
                	convertView = mInflater.inflate(R.layout.drawer_list_item2, null);
                	rowViewHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                	rowViewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
					rowViewHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
                    break;
                case TYPE_ITEM:
                	convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                	rowViewHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                	rowViewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
					rowViewHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
					rowViewHolder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
                    break;
                default:
                	convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                	rowViewHolder.ItemLabel = (TextView) convertView.findViewById(R.id.iDrawerItemLabel);
                	rowViewHolder.ItemImage = (ImageView) convertView.findViewById(R.id.iDrawerItemImage);
					rowViewHolder.ItemDividorImage = (ImageView) convertView.findViewById(R.id.iDrawerItemDividor);
					rowViewHolder.ItemExtraImage = (ImageView) convertView.findViewById(R.id.iDrawerItemNotificationImage);
 	                break;
            }
			
			// The default is false, so separator and weather rows never get a divider.
			boolean hasDivider = false;
			String label = MyGlobalApp.mDrawerItems[position];
			// The icon comes from the parallel array, but the weather, Log Out and Minimize cases
			// below may replace it.
			int nDrawableId = MyGlobalApp.mDrawerImageIcons[position];
			
			switch (type) {
			case TYPE_SEPARATOR:
				
				break;
			case TYPE_NOTIFICATION:
				// The toggle icon reflects the current notification permission each time the row
				// is drawn.
				rowViewHolder.ItemExtraImage.setVisibility(View.VISIBLE);
				if (MyGlobalApp.mHasNotificationPermission){
					rowViewHolder.ItemExtraImage.setImageResource(R.drawable.notifications_on);
				}else{
					rowViewHolder.ItemExtraImage.setImageResource(R.drawable.notifications_off);
				}
				
				hasDivider = true;
				break;
			case TYPE_ITEM:
				// A divider appears unless the next entry is empty. With items "Home", "",
				// "Deals", Home gets no divider because a separator follows, and Deals gets one
				// because it is last.
				if (position + 1 < MyGlobalApp.mDrawerItems.length){
					String nextItem = MyGlobalApp.mDrawerItems[position + 1];
					if (nextItem != null && nextItem.length() != 0){
						hasDivider = true;
					}
				}else{
					hasDivider = true;
				}
				
				rowViewHolder.ItemExtraImage.setVisibility(View.GONE);
				
				break;
			case TYPE_WEATHER:
				rowViewHolder.ItemCityLabel.setTypeface(MyGlobalApp.mOpenSansBoldtf);
				// A colour string that fails to parse is ignored, so the layout's own text colour
				// stays.
				if (MyGlobalApp.SETTING_HEADER_BG_COLOR != null && MyGlobalApp.SETTING_HEADER_BG_COLOR.length() > 0){
			    	try{
			    		rowViewHolder.ItemCityLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_HEADER_BG_COLOR));
			    	}catch(Exception ex){ }
			    }
				
				// The label is cleared here, so without weather data it stays empty and the
				// labelled-row block below is skipped.
				label = "";
				if (MyGlobalApp.HOME_WEATHER_ITEM != null){
					rowViewHolder.ItemCityLabel.setText(MyGlobalApp.HOME_WEATHER_ITEM.getCity());
					// For example, a temperature of 72 with unit "F" gives the label "72°F".
					label = String.format("%d°%s", MyGlobalApp.HOME_WEATHER_ITEM.getTemperature(),MyGlobalApp.HOME_WEATHER_ITEM.getUnit());
					
					// Codes that match no branch below, such as 32, 34 or 36, keep the sun icon. A
					// negative code sets the icon to 0, which later makes the row load the
					// web-link image instead.
					nDrawableId = R.drawable.weather_sun;
					int conditionCode = MyGlobalApp.HOME_WEATHER_ITEM.getCode(); 
					if (conditionCode < 0){
						nDrawableId = 0;
			        }else if (conditionCode <= 4 || conditionCode == 45 || conditionCode == 47){
			        	nDrawableId = R.drawable.weather_electricity;
			        }else if (conditionCode > 4 && conditionCode <= 10){
			        	nDrawableId = R.drawable.weather_snowflake;
			        }else if (conditionCode == 11 || conditionCode == 12){
			        	nDrawableId = R.drawable.weather_tint;
			        }else if (conditionCode > 12 && conditionCode <= 18){
			        	nDrawableId = R.drawable.weather_snowflake;
			        }else if (conditionCode > 18 && conditionCode <= 24){
			        	nDrawableId = R.drawable.weather_cloud;
			        }else if (conditionCode == 25 || conditionCode == 46){
			        	nDrawableId = R.drawable.weather_snowflake;
			        }else if (conditionCode > 25 && conditionCode <= 30){
			        	nDrawableId = R.drawable.weather_cloud;
			        }else if (conditionCode == 31 || conditionCode == 33){
			        	nDrawableId = R.drawable.weather_moon;
			        }else if (conditionCode == 35){
			        	nDrawableId = R.drawable.weather_tint;
			        }else if (conditionCode > 36 && conditionCode <= 40){
			        	nDrawableId = R.drawable.weather_tint;
			        }else if (conditionCode > 40 && conditionCode <= 43){
			        	nDrawableId = R.drawable.weather_snowflake;
			        }else if (conditionCode ==  44){
			        	nDrawableId = R.drawable.weather_cloud;
			        }
				}else{
					// Without weather data, the city shown is the text before the first comma of
					// mDefaultHomeLocationString. For example, "Springfield, IL" gives
					// "Springfield"; an empty result or an exception falls back to
					// START_SEARCH_LOCATION.
					String defaultCity = "";
					
					try{
						String[] parts = MyGlobalApp.mDefaultHomeLocationString.split(",");
			        	if (parts != null && parts.length > 0){
			        		defaultCity = parts[0].trim();
			        	}
					}catch(Exception ex){}
					
					defaultCity = (defaultCity != null && defaultCity.length() > 0) ? defaultCity : MyGlobalApp.START_SEARCH_LOCATION;			
					rowViewHolder.ItemCityLabel.setText(defaultCity);
				}
				
				break;
			}
			
			// Rows with an empty label get no text, no icon, no colour and no Around Me styling.
			// This covers separators and weather rows without data.
			if (label != null && label.length() > 0){
				rowViewHolder.ItemLabel.setTypeface(MyGlobalApp.mOpenSanstf);				
				// Some labels are matched exactly and others ignoring case. PUB_ID 1020 swaps in
				// alternate texts, and PUB_ID 1015 shows the Deals row as Notifications.
				if (label.equals("Home")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Home");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equals("Log In")){
					
					// A user id above 0 means someone is signed in, so the row reads Log Out and
					// its icon changes to the logout drawable.
					if (MyGlobalApp.mLoginGlobalUser.getUserID() > 0){
						if (MyGlobalApp.PUB_ID == 1020){
			        		rowViewHolder.ItemLabel.setText("SampleDir Log Out");
			        	}else{
			        		rowViewHolder.ItemLabel.setText("Log Out");
			        	}
						
						nDrawableId = R.drawable.slide_menu_logout;
					}else{
						if (MyGlobalApp.PUB_ID == 1020){
			        		rowViewHolder.ItemLabel.setText("SampleDir Log In");
			        	}else{
			        		rowViewHolder.ItemLabel.setText(label);
			        	}
					}
				}else if (label.equals("Exit")){
					// With notification permission, Exit reads Minimize, and its icon is swapped
					// further below to match.
					if (MyGlobalApp.mHasNotificationPermission){
						rowViewHolder.ItemLabel.setText("Minimize");
					}else{
						rowViewHolder.ItemLabel.setText(label);
					}
				}else if (label.equals("Deals")){
					if (MyGlobalApp.PUB_ID == 1015){
						rowViewHolder.ItemLabel.setText("Notifications");
					}else if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Deals");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Favorites")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Favorites");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("About Us")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("About SampleDir");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Privacy Policy")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Privacy Policy");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Gay Events")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Gay Events");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Hot Guys!")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Hot Guys!");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Pet Forum")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Pet Forum");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Wedding Forum")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("SampleDir Wedding Forum");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else if (label.equalsIgnoreCase("Contact Us")){
					if (MyGlobalApp.PUB_ID == 1020){
		        		rowViewHolder.ItemLabel.setText("Contact Us SampleDir");
		        	}else{
		        		rowViewHolder.ItemLabel.setText(label);
		        	}
				}else{
					rowViewHolder.ItemLabel.setText(label);
				}
				
				try{
					// The colour is applied after the text. A parse failure keeps the layout
					// colour, and the Around Me greying below overrides it.
					rowViewHolder.ItemLabel.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_LIGHT));
		    	}catch(Exception ex){ }
				
				if (label.equals("Exit") && MyGlobalApp.mHasNotificationPermission){
					nDrawableId = R.drawable.slide_menu_minimize;
				}
				
				// Only a weather row whose code was negative reaches the remote-image branch.
				// Without a web link, its image is left as inflated.
				if (nDrawableId == 0 && type == TYPE_WEATHER && MyGlobalApp.HOME_WEATHER_ITEM != null){
					if (MyGlobalApp.HOME_WEATHER_ITEM.getWebLink() != null && MyGlobalApp.HOME_WEATHER_ITEM.getWebLink().length() > 0){
						Glide.with(mActivity)
					      .load((MyGlobalApp.HOME_WEATHER_ITEM.getWebLink()))
						  .into(rowViewHolder.ItemImage);
					}	
				}else{
					rowViewHolder.ItemImage.setImageResource(nDrawableId);
				}
				
				// This is the same location flag set in replaceFragments: Around Me is shown greyed
				// out while location services are off.
				MyGlobalApp.mIsLocationServiceOff = !IP_Methods.isLocationEnabled(mActivity);
				
				// The Around Me row is greyed by grey text and an image alpha of 128 out of 255,
				// about half. Devices before Jelly Bean use the older setAlpha call.
				if (MyGlobalApp.mIsLocationServiceOff && label.equals("Around Me")){
					rowViewHolder.ItemLabel.setTextColor(Color.parseColor("#787878"));
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			        	rowViewHolder.ItemImage.setImageAlpha(128);
			        }else{
			        	rowViewHolder.ItemImage.setAlpha(128);
			        }
				}
			}
			
			// divider after items followed by another item, after the notification row and after the last row
			if (hasDivider){
				// The divider is only ever set, never cleared, which holds because rows are never
				// recycled.
				rowViewHolder.ItemDividorImage.setImageResource(R.drawable.list_divider);
			}
			
			return convertView;
		}

		/***
		 * Closes the drawer and opens the screen for the clicked item
		 * **/
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The drawer closes before anything else, on every tap, including separator and
			// weather rows.
			mDrawer.closeMenu(); 
			
			// The raw label, not the relabelled display text, is what gets routed. So a PUB_ID
			// 1020 "SampleDir Deals" row still sends "Deals".
			String label = MyGlobalApp.mDrawerItems[position];
			
			// Taps on separator rows (empty labels) and on the weather row close the drawer and do
			// nothing else.
			if(label == null || label.length() == 0 || getItemViewType(position) == TYPE_WEATHER){
				
			}else{
				// Inside MainContainerActivity the section replaces the current fragment in place,
				// with no new activity.
				if (mActivity instanceof MainContainerActivity){
					((MainContainerActivity) mActivity).replaceFragments(label,false);
				}else{
					// Other screens open the section in a new MainContainerActivity.
					Intent intent = new Intent(mActivity, MainContainerActivity.class);
					// The new activity receives the same label string as its starting section.
					intent.putExtra("DefaultFragmentMode", label);
					mActivity.startActivity(intent);
				}
			}
		}
}
