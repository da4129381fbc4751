/*
 * Flattens a list of city directories into a Parcel and rebuilds it, so the list can be passed
 * between Android components. writeToParcel writes a directory count. For each directory it then
 * writes six strings, a counted cover-town list, a counted include-town list and an expanded flag
 * stored as a byte. readFromParcel reads that sequence in the same order, so a field added on one
 * side must be added at the same position on the other, or every later value is read misaligned.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CityDirectoryList extends ArrayList<CityDirectory> 
                               implements Parcelable {


	private static final long serialVersionUID 	= 663763471239123096L;	
	    /**
	     * Android looks up this static CREATOR to rebuild the list on the receiving side, and
	     * createFromParcel hands the Parcel to the Parcel constructor.
	     */
	    public static final Parcelable.Creator CREATOR 
	     = new Parcelable.Creator() {
	    public CityDirectoryList createFromParcel(Parcel in) {
	         return new CityDirectoryList(in);
	    }
	
	    public Object[] newArray(int size) {
	         return null; 
	    }
	};

	public CityDirectoryList(){
		
	}
	
	 public CityDirectoryList(Parcel in) {
	      readFromParcel(in);
	 }
	
	 /**
	  * Clearing first means the result holds only the parceled directories. Each list's count is
	  * read as an int before its strings. For example, a stream of 1, six strings, 2, "A", "B", 0,
	  * 1 gives one directory with cover towns [A, B], a null include-town list and the expanded
	  * flag set to true.
	  */
	 private void readFromParcel(Parcel in) {
	      this.clear();
	      
		  CityDirectory cityDirectoryObj =null;
		  int cityDirectoryCount =0;
		  int coverTownCount =0;
		  int cityCount =0;
		  ArrayList<String> coverTownList = null;
		  ArrayList<String> includeTownList =null;		  
		  cityDirectoryCount = in.readInt();

		  for (int i=0; i<cityDirectoryCount; i++){
			  // each directory starts without town lists
			  coverTownList = null;
			  includeTownList = null;
			  cityDirectoryObj = new CityDirectory();
			  cityDirectoryObj.setName(in.readString());
			  cityDirectoryObj.setCoverImageURL(in.readString());
			  cityDirectoryObj.setSectionID(in.readString());
			  cityDirectoryObj.setNeartestCity(in.readString());
			  cityDirectoryObj.setTelcoName(in.readString());
			  cityDirectoryObj.setTelcoURL(in.readString());
			  coverTownCount = in.readInt();
			   
			  // A count of zero leaves the list null, so an empty list that was written out comes
			  // back as null rather than empty.
			  if (coverTownCount>0)				  
			  coverTownList =  new ArrayList<String>();
			  
		      for(int coverIndex=0; coverIndex<coverTownCount;coverIndex++){
		    	  coverTownList.add(in.readString()); 
		      }
		      
		      cityDirectoryObj.setCoverTownList(coverTownList);
		     
		      cityCount = in.readInt();
		      
			  if (cityCount>0)			
			  includeTownList  = new ArrayList<String>();
			  
		      for(int citycount=0; citycount<cityCount;citycount++){
		    	  includeTownList.add(in.readString());		    	     
		      }

		      cityDirectoryObj.setIncludeTownList(includeTownList);
		      
		      // Any nonzero byte counts as true, and writeToParcel only writes 0 or 1.
		      cityDirectoryObj.setTownListExpanded((in.readByte()==0)?false:true);
		      
		      this.add(cityDirectoryObj);
	      }
	 }

	/**
	 * The parcel carries no file descriptors, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		   
		CityDirectory cityDirectoryObj = null;
		
		int cityDirectoryCount = this.size();
				
		dest.writeInt(cityDirectoryCount);
			
		for (int i=0; i<cityDirectoryCount; i++){
			  
		  cityDirectoryObj = this.get(i);

		  dest.writeString(cityDirectoryObj.getName());
		  dest.writeString(cityDirectoryObj.getCoverImageURL());
		  dest.writeString(cityDirectoryObj.getSectionID());
		  dest.writeString(cityDirectoryObj.getNeartestCity());
		  dest.writeString(cityDirectoryObj.getTelcoName());
		  dest.writeString(cityDirectoryObj.getTelcoURL());
		  
		  ArrayList<String> coverTownList = cityDirectoryObj.getCoverTownList();
		  
	      // A null list is written as count 0 with no strings, and the read loop then skips it.
	      int coverTownCount = (coverTownList!=null)? coverTownList.size():0;
		  dest.writeInt(coverTownCount);
			
	      for(int coverIndex=0; coverIndex<coverTownCount;coverIndex++){
	    	  dest.writeString(coverTownList.get(coverIndex));  
	      }
	                   
	      ArrayList<String> cityList = cityDirectoryObj.getIncludeTownList();
	      
	      int cityCount = (cityList!=null)? cityList.size():0;
		  dest.writeInt(cityCount);
		  
	      for(int city=0; city<cityCount;city++){
	    	  dest.writeString(cityList.get(city));		    	     
	      }
	      
	      dest.writeByte((byte) (cityDirectoryObj.isTownListExpanded()?1:0));	      
		}
	 }

}
