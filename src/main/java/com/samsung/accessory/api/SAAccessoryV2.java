/*
 * Wraps an SAAccessory for parceling, writing a leading version string and then appending the SSDU
 * size, SPDU size and encryption padding after the base fields, which SAAccessory's own
 * writeToParcel does not write. Reading skips the version string, rebuilds the base object through
 * SAAccessory.CREATOR, then applies the three sizes through setters that replace out-of-range
 * values with defaults.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class SAAccessoryV2 implements Parcelable {
	private static final String VERSION = "2.0.14"; 
	private SAAccessory accessory;
	

	public SAAccessoryV2(SAAccessory accessory){
		this.accessory = accessory;
	}

	public final SAAccessory getAccessory(){
		return accessory;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(VERSION);
		if(accessory != null){
			accessory.writeToParcel(dest, flags);
			dest.writeInt(accessory.getSsduSize());
			dest.writeInt(accessory.getSpduSize());
			dest.writeInt(accessory.getEncryptionPadding());
		}else{
			Log.e("SAAccessoryV2", "Write to parcel failed! Accessory instance is null");
		}
		
	}
	
	public static final Parcelable.Creator<SAAccessoryV2> CREATOR = new Parcelable.Creator<SAAccessoryV2>() {
		public SAAccessoryV2 createFromParcel(Parcel in) {
			// version string, not used
			in.readString();
			// Reads must follow writeToParcel's order: version, base fields, then SSDU, SPDU and
			// padding; for example an SSDU of 0 read here becomes 65529 through setSsduSize.
			SAAccessory accessory = SAAccessory.CREATOR.createFromParcel(in);
			accessory.setSsduSize(in.readInt());
			accessory.setSpduSize(in.readInt());
			accessory.setEncryptionPadding(in.readInt());
			return new SAAccessoryV2(accessory);
		}

		public SAAccessoryV2[] newArray(int size) {
			return new SAAccessoryV2[size];
		}
	};

}
