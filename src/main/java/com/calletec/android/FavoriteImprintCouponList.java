/*
 * Carries a list of favorite coupons through an Android Parcel. writeToParcel writes the coupon
 * count and then, for each coupon, a fixed sequence of strings, doubles, ints and boolean flags.
 * readFromParcel rebuilds each coupon by reading the same types in the same order and appends it
 * to the list. The two methods must stay in lockstep, because Parcel values carry no field names
 * and one mismatched read shifts every value after it.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavoriteImprintCouponList extends ArrayList<FavoriteImprintCoupon> 
                                       implements Parcelable{

	/**
	 * Used by the Java serialization inherited from ArrayList; parceling never reads it.
	 */
	private static final long serialVersionUID 	= 663598776779821096L;	
    public static final Parcelable.Creator CREATOR 
     = new Parcelable.Creator() {
    // Rebuilds through the Parcel constructor, which reads the stream produced by writeToParcel.
    public FavoriteImprintCouponList createFromParcel(Parcel in) {
         return new FavoriteImprintCouponList(in);
    }

    public Object[] newArray(int size) {
         return null; 
    }
};

public FavoriteImprintCouponList(){
	
}

public FavoriteImprintCouponList(Parcel in) {
      readFromParcel(in);
 }

 private void readFromParcel(Parcel in) {
      // Clearing first means the list ends up holding only what was parceled.
      this.clear();
      
      FavoriteImprintCoupon couponObj;
      
	  // The leading count decides how many whole coupon records follow, and a count of 0 gives an
	  // empty list.
	  int couponCount = in.readInt();

	  for (int i=0; i<couponCount; i++){
		  
		   couponObj = new FavoriteImprintCoupon();
		   couponObj.setName(in.readString());
		   couponObj.setHeading(in.readString());
		   couponObj.setPhone(in.readString());
		   couponObj.setStreet(in.readString());
		   couponObj.setCityState(in.readString());
		   couponObj.setGeoLocation(in.readString());
		   couponObj.setHeadline(in.readString());
		   couponObj.setDescription(in.readString());
		   couponObj.setCouponURL(in.readString());
		   // Dates travel as strings, so neither side parses them.
		   couponObj.setStartDate(in.readString());
		   couponObj.setExpireDate(in.readString());
		   // Width and height are doubles among string and int fields, and reading them as any
		   // other type would misalign everything after them.
		   couponObj.setWidth(in.readDouble());
		   couponObj.setHeight(in.readDouble());
		   couponObj.setCouponID(in.readInt());
		   couponObj.setCoupontypeID(in.readInt());
		   couponObj.setCouponType(in.readString());
		   // Each boolean is stored as one byte, where 0 means false and any other value means
		   // true.
		   couponObj.setHasQR((in.readByte()==0)?false:true);
		   couponObj.setSearchcity(in.readString());
		   couponObj.setLastmodified(in.readString());
		   couponObj.setSponsored((in.readByte()==0)?false:true);
		   couponObj.setDistance(in.readDouble());
		   couponObj.setSubLevel(in.readInt());
		   couponObj.setLoginRequired((in.readByte()==0)?false:true);
		   couponObj.setRedeemedLevel(in.readInt());
		   couponObj.setUserID(in.readInt());		
		   
		   this.add(couponObj);
		  
      }
}

@Override
public int describeContents() {
	return 0;
}

 @Override
 public void writeToParcel(Parcel dest, int flags) {
	   	// Getters are written in exactly the order readFromParcel calls the setters.
	   	// Parcel.writeString accepts null, and readString returns null for it.
	   	FavoriteImprintCoupon couponObj = null;
				
		int couponCount = this.size();
				
		dest.writeInt(couponCount);
			
		for (int i=0; i<couponCount; i++){
			 
		   couponObj = this.get(i);
		   
		   dest.writeString(couponObj.getName());
		   dest.writeString(couponObj.getHeading());
		   dest.writeString(couponObj.getPhone());
		   dest.writeString(couponObj.getStreet());
		   dest.writeString(couponObj.getCityState());
		   dest.writeString(couponObj.getGeoLocation());
		   dest.writeString(couponObj.getHeadline());
		   dest.writeString(couponObj.getDescription());
		   dest.writeString(couponObj.getCouponURL());
		   dest.writeString(couponObj.getStartDate());
		   dest.writeString(couponObj.getExpireDate());
		   dest.writeDouble(couponObj.getWidth());
		   dest.writeDouble(couponObj.getHeight());
		   dest.writeInt(couponObj.getCouponID());
		   dest.writeInt(couponObj.getCoupontypeID());
		   dest.writeString(couponObj.getCouponType());
		   // Flags are written as 1 or 0, which matches the byte checks on the read side.
		   dest.writeByte((byte) (couponObj.isHasQR()?1:0));
		   dest.writeString(couponObj.getSearchcity());
		   dest.writeString(couponObj.getLastmodified());
		   dest.writeByte((byte) (couponObj.isSponsored()?1:0));
		   dest.writeDouble(couponObj.getDistance());
		   dest.writeInt(couponObj.getSubLevel());
		   dest.writeByte((byte) (couponObj.isLoginRequired()?1:0));
		   dest.writeInt(couponObj.getRedeemedLevel());
		   // The user ID closes each record, and the next coupon's name string follows directly.
		   dest.writeInt(couponObj.getUserID());		   
		}
	
 }


}
