/*
 * Models a single ad or listing built from a JSON object, or from individual values through a
 * deprecated constructor, and exposes its fields through getters. Both constructors normalize the
 * image href in the same way before storing it. The JSON constructor reads every field through
 * four private helpers that return a default instead of throwing, so a missing or mistyped key
 * never aborts construction. The only mutable state after construction is the seen flag.
 */
package ixsatro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the seen flag, every field is written only in a constructor.
 */
public class YwAd 
{
	private int mId;
	private String mCopyText;
	private String mHeadline;
	private int mActionId;
	private String mAction;
	private String mAdType;
	private String mImageHref;
	private String mOnClickURL;
	/**
	 * Always false after construction and changed only through setHasBeenSeen.
	 */
	private boolean mHasBeenSeen;
	private int mAdId;
	private int mAdTypeId;
	private int mPosition;
	private String mName;
	private String mLastModified;
	private double mLat;
	private double mLng;
	private int mBookId;	
	private int mHeadingId;
	private String mHeading; 
	private String mStartDate;
	private String mEndDate;
	private boolean mHasQR;
	private String mSearchCities; 
	private boolean mIsSponsored;
	private double mDistance;
	private boolean mDoesRequireLogin;
	
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public YwAd(String copyText, String headline, int actionId, String imageHref, String url, int adId, int adTypeId, int position, String name, String lastModified)
	{				
		// Fields this constructor does not assign keep Java defaults: mAction and mAdType stay
		// null, and the coordinates and distance stay 0. imageHref must be non-null because
		// startsWith is called on it.
		mCopyText = copyText;
		mHeadline = headline;
		mActionId = actionId; 
		mImageHref = imageHref;
		
		// An absolute http or https href only has its legacy host prefixes swapped for the API
		// host. Any other value, such as images/a.png, is treated as a relative path and placed
		// after the API host and a slash.
		if (mImageHref.startsWith("https://") || mImageHref.startsWith("http://"))
		{
			//rewrite legacy hosts to the API host
			mImageHref = mImageHref.replace("http://www.oldhost.example", "https://api.listings.example");
			mImageHref = mImageHref.replace("https://www.oldhost.example", "https://api.listings.example");
			mImageHref = mImageHref.replace("http://oldhost.example", "https://api.listings.example");
		}
		else    //relative path
			mImageHref = String.format("https://api.listings.example/%s", mImageHref);
		
		
		mOnClickURL = url;
		mHasBeenSeen = false;
		mAdId = adId;
		mAdTypeId = adTypeId;
		mPosition = position;
		mName = name; 
		
		mLastModified = lastModified;
	
	}
	
	
	/**
	 * Every key is optional: a missing or unconvertible value becomes "", 0, 0.0 or false
	 * depending on the helper used.
	 */
	public YwAd(JSONObject  ad)
	{
					  
		mCopyText = getJSONString(ad, "copytext");
		mHeadline = getJSONString(ad, "headline");
		mActionId= getJSONInt(ad, "actionid");
		mAction= getJSONString(ad, "action");
		mImageHref = getJSONString(ad, "imagehref"); 

		// When "imagehref" is missing, the helper returns "", which is not absolute, so the stored
		// href becomes the API host followed by a bare slash.
		if ((mImageHref.startsWith("https://") || mImageHref.startsWith("http://")))
		{
			//rewrite legacy hosts to the API host
			mImageHref = mImageHref.replace("http://www.oldhost.example", "https://api.listings.example");
			mImageHref = mImageHref.replace("https://www.oldhost.example", "https://api.listings.example");
			mImageHref = mImageHref.replace("http://oldhost.example", "https://api.listings.example");
		}
		else    //relative path
		{
			mImageHref = String.format("https://api.listings.example/%s", mImageHref);
		}
		
		mOnClickURL = getJSONString(ad, "url");
		mHasBeenSeen = false;
		mAdId = getJSONInt(ad, "adid");
		mAdTypeId = getJSONInt(ad,"adtypeid");
		mAdType = getJSONString(ad, "adtype");
		mPosition = getJSONInt(ad, "position");
		mName = getJSONString(ad, "name"); 
		mLastModified = getJSONString(ad, "lastmodified");
		mLat = getJSONDouble(ad, "lat");
		mLng = getJSONDouble(ad, "lng");
		mBookId = getJSONInt(ad, "bookid");	
		mHeadingId = getJSONInt(ad, "headingid");
		mHeading = getJSONString(ad, "heading"); 
		mStartDate = getJSONString(ad, "startdate");
		mEndDate =  getJSONString(ad, "enddate");
		mHasQR = getJSONBool(ad, "hasqr");
		mSearchCities = getJSONString(ad, "searchcities"); 
		mIsSponsored = getJSONBool(ad, "sponsored");
		mDistance = getJSONDouble(ad, "distance");
		mDoesRequireLogin = getJSONBool(ad, "loginrequired");
		// The heading check below must run after mHeading and mHeadingId are both read.
		mId= getJSONInt(ad, "id");

		// A heading id of 0, including the default for a missing key, clears any heading text that
		// came with the JSON.
		if (mHeadingId==0)
		{
			mHeading = "";
		}
	}
	


	
	/**
	 * JSON booleans are stored as integers, and only the value 1 maps to true; 2, 0 or a missing
	 * key all give false.
	 */
	private boolean getJSONBool(JSONObject j, String key)
	{
		try 
		{
			return j.getInt(key) == 1;
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A missing or non-numeric value yields 0.0, so a missing lat or lng cannot be told apart from
	 * a real zero coordinate.
	 */
	private double getJSONDouble(JSONObject j, String key)
	{
		try 
		{
			return j.getDouble(key);
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return 0.00d;
		}
	} 
	
	/**
	 * Returns "" rather than null, so the string fields set by the JSON constructor are never
	 * null.
	 */
	private String getJSONString(JSONObject j, String key)
	{
		try 
		{
			return j.getString(key);
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Missing ids fall back to 0, which also makes isActionGoToURL true for an ad with no
	 * "actionid".
	 */
	private int getJSONInt(JSONObject j, String key)
	{
		try 
		{
			return j.getInt(key);
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	public boolean getHasBeenSeen()
	{
		return mHasBeenSeen; 
	}
	
	/**
	 * Lets callers mark the ad as already shown, and this is the only way to change that state
	 * after construction.
	 */
	public void setHasBeenSeen(boolean seen)
	{
		mHasBeenSeen = seen;
	}
	
	public String getCopyText()
	{
		return mCopyText;
	}
	
	public String getHeadline()
	{
		return mHeadline; 
	}
	public int getActionId()
	{
		return mActionId;
	}
	
	public String getAction()
	{
		return mAction;
	}
	
	/**
	 * Action id 0 means the click should open the URL from getOnClickURL.
	 */
	public boolean isActionGoToURL()
	{
		 return mActionId == 0;  
	}
	
	public String getImageHref()
	{
		return mImageHref;
	}
	
	public String getOnClickURL()
	{
		return mOnClickURL;
	}
	
	public int getAdId()
	{
		return mAdId;
	}
	
	public int getAdTypeId()
	{
		return mAdTypeId;
	}
	
	public int getPosition()
	{
		return mPosition;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getLastModified()
	{
		return mLastModified;
	}
	
	public double getLat()
	{
		return mLat;
	}
	
	public double getLng()
	{
		return mLng;
	}
	

	public int getBookId()
	{
		return mBookId;
	}
	
	public int getHeadingId()
	{
		return mHeadingId;
	}
	
	public String getHeading()
	{
		return mHeading;
	}


	public String getStartDate()
	{
		return mStartDate;
	}
	
	public String getEndDate()
	{
		return mEndDate;
	}

	
	public String getAdType()
	{
		return mAdType;
	}
	
	public boolean getHasQR()
	{
		return mHasQR;
	}
	
	
	public String getSearchCities()
	{
		return mSearchCities;
	}
	
	public boolean getIsSponsored()
	{
		return mIsSponsored;
	}
	
	public double getDistance()
	{
		return mDistance;
	}
	
	
	public boolean getDoesRequireLogin()
	{
		return mDoesRequireLogin;
	}
	
	
	public int getId()
	{
		return mId;
	}
	
}
