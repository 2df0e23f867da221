package com.dsi.ant.message.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.dsi.ant.message.AntMessage;

/**
 * An AntMessage that can be sent via Binder IPC 
 * 
 */
public class AntMessageParcel extends AntMessage implements Parcelable {

   /**
    * Message value, returned by Ι() and written to the parcel just before the payload.
    */
   protected int ι;
   
   protected byte[] ı;
    
   /**
    * Initializes a message with value 0 and a single zero content byte
    */
   public AntMessageParcel() {
      ι = 0;
      ı = new byte[] {0};
   }
   
   public AntMessageParcel(Parcel in) {
      ɩ(in);
   }
   
   @Override
   public int getMessageId() {
      return ι;
   }

   @Override
   public byte[] getData() {
      return ı;
   }

   public static final Creator<AntMessageParcel> CREATOR = new Creator<AntMessageParcel>() {
      
      @Override
      public AntMessageParcel createFromParcel(Parcel source) {
         return new AntMessageParcel(source);
      }
      
      @Override
      public AntMessageParcel[] newArray(int size) {
         return new AntMessageParcel[size];
      }
   };
   
   /**
    * Layout is version (always 1), payload length, value, then the payload. ɩ reads the fields in
    * this exact order, so the two must change together.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      //write message version number
      dest.writeInt(1);
      //write length of the payload
      dest.writeInt(ı.length);
      dest.writeInt(ι);
      //write payload
      dest.writeByteArray(ı);
        
   }
   

   @Override
   public int describeContents() {
      return 0;
   }
    
   /**
    * Reads the message in the layout written by writeToParcel.
    */
   public void ɩ(Parcel in) {
	  // A null parcel leaves the fields untouched, so ı stays null when called from the Parcel
	  // constructor.
	  if (in != null) {
	      //skip the version number
	      in.readInt();
	      
	      int byteArraySize = in.readInt();
	      ι = in.readInt();
	      // The length is checked against the bytes left before allocating, so a negative or
	      // oversized count fails fast instead of allocating a huge array.
	      if (byteArraySize < 0 || byteArraySize > in.dataAvail()) {
	         throw new IllegalArgumentException("Invalid payload length: " + byteArraySize);
	      }
	      ı = new byte[byteArraySize];
	      in.readByteArray(ı);
	  }
   }
   
}
