package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.samsung.android.sdk.accessory.AccessoryBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold accessory information.
 * 
 */
public class SAAccessory  implements Parcelable{
	private long id;
	private String name;
	private String address;
	private List<SAServiceDescription> services = new ArrayList<SAServiceDescription>();
	private int role;
	private int type;
	private int state;
	private String vendor;
	private String product;
	
	private int ssduSize ;
	private int encryptionPadding;
	private int spduSize ;
	
	
	/**
	* Constructor
	* 
	* @param parcel
	*/
	SAAccessory(Parcel parcel) {
		// Fields are read in exactly the order writeToParcel writes them. A change on one side
		// must be made on the other too, and SAAccessoryV2 reads three more ints right after
		// product.
		id = parcel.readLong();
		name = parcel.readString();
		address = parcel.readString();
		parcel.readList(services,SAServiceDescription.class.getClassLoader() );
		// Out-of-range roles and states fall back to 0
		int roleValue = parcel.readInt();
		if (roleValue > 2)
			role = 0;
		else
			role = roleValue;
		
		type = parcel.readInt();
		
		int stateValue = parcel.readInt();
		if (stateValue > 6)
			state = 0;
		else
			state = stateValue;
		
		vendor = parcel.readString();
		product = parcel.readString();
		
		// Initialize packet sizes with default values
		ssduSize = 65529;
		// These sizes are not part of this class's own parcel format. A plain SAAccessory always
		// carries these defaults; only SAAccessoryV2 overrides them after construction.
		spduSize = 1048576;
		encryptionPadding = 0;
	}

	/**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * 
     * @return a bitmask indicating the set of special object types marshalled
     *         by the Parcelable.
     */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @hide
	 * Gets the Id of the Accessory.
	 * 
	 * @return long
	 */
	final long getId() {
		return id;
	}

	/**
	 * @hide
	 * @return The name of the Accessory.
	 */
	final String getName() {
		return name;
	}

	/**
	 * @hide
	 * @return The address of the Accessory.
	 */
	final String getAddress() {
		return address;
	}

	/**
	 * @hide
	 * @return The list of services of the Accessory.
	 */
	final List<SAServiceDescription> getServices() {
		// Returns the internal list itself, so callers that modify it change this accessory.
		return services;
	}
	
	/** 
	 * @hide
	 * @return The type of the Accessory.
	 */
	final int getType(){
		return type;
	}
	
	/**
	 * @hide
	 * @return The Accessory Vendor Name.
	 */
	 final String getVendor(){
		return vendor;
	}
	
	 final String getProduct(){
		return product;
	}
	 
	 /**
	 * @hide
	 * Sets the SPDU size; a non-positive value restores the default.
	 */
	 final void setSpduSize(int SpduSize){
		 // Zero counts as unset: 0 or -5 both give the 1048576 default.
		 if(SpduSize <=0 )
			spduSize = 1048576;
		 else
			spduSize = SpduSize ;
	}
	 
	 /**
	 * @hide
	 * Sets SSDU Size for Accessories to use; a non-positive value restores the default.
	 */
	final void setSsduSize(int SsduSize){
		 // Zero counts as unset: 0 or any negative value gives the 65529 default.
		 if(SsduSize <=0 )
			 ssduSize = 65529;
		 else
			ssduSize = SsduSize ;
	}
	 
	 /**
	 * @hide
	 * Sets the encryption padding size; a negative value restores the default.
	 */
	final void setEncryptionPadding(int EncryptionPadding){
		 // Zero is a valid padding and is kept; only negative values reset to 0.
		 if(EncryptionPadding < 0 )
			 encryptionPadding = 0;
		 else
			encryptionPadding = EncryptionPadding ;
	}
	 
	 /**
	  * @hide
	  * The SPDU size for the Accessory
	  * @return int
	  */
	 final int getSpduSize(){
		return spduSize;
	}
	 
	 /**
	 * Gets the SSDU size for Accessory to use
	 * @return int The SSDU size of the accessory.
	 */
	 final int getSsduSize(){
		return ssduSize;
	}
	 
	 /**
	 * @hide
	 * Encryption Padding size for the accessory.
	 * @return int encryptionPadding 
	 */
	final int getEncryptionPadding(){
		return encryptionPadding;
	}

	/**
	* A list of services supported by the Accessory
	* 
	* @return a list of supported services
	*/
	final List<SAServiceDescription> getSupportedServices() {
		List<SAServiceDescription> list = null;
		if (services != null) {
			list = services;
		}else{
			try {
				FrameworkConnection connection = ((SAAdapter) null).getConnection();
				if (connection != null && connection.getFrameworkManager() != null) {
					list = connection.getFrameworkManager().getServicesSupported(connection.getConnectionId(), id);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	
	/**
	 * @hide
     * String representation of the Accessory.
     */
    @Override
    public String toString() {
	return "ID " + id + "Name " + name + "Address " + address + "List"
		+ services.toString() + "Role " + role + "Type " + type
		+ "State " + state+" Vendor :"+vendor+" Product :"+product +" SSDU Sizs :"+ssduSize + " SPDU Size :"+spduSize+" Encryption Padding :"+encryptionPadding;
    }
    
	/**
    * Registers the accessor used by the SDK package.
    */
	static {
            // Runs once when this class is loaded, so the bridge is set before the first
            // SAAccessory exists.
            AccessoryBridge.instance = new AccessoryBridgeImpl();
	}
	
	/**
    * A {@link Parcelable.Creator} instance required by the Android Parcelable
    * Interface.
    */
	public static final Parcelable.Creator<SAAccessory> CREATOR = new Parcelable.Creator<SAAccessory>() {
		public SAAccessory createFromParcel(Parcel in) {
			return new SAAccessory(in);
		}

		public SAAccessory[] newArray(int size) {
			return new SAAccessory[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
			// Writes only the nine descriptive fields. SSDU, SPDU and padding are left out and
			// come back as defaults on read.
			dest.writeLong(id);
			dest.writeString(name);
			dest.writeString(address);
			dest.writeList(services);
			dest.writeInt(role);
			dest.writeInt(type);
			dest.writeInt(state);
			dest.writeString(vendor);
			dest.writeString(product);
	}
	

}
