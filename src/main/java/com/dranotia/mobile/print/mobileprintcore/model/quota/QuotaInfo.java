/*
 * Holds remaining print quota, overage amounts and color/overage/quota flags, parsed from a JSON
 * response body and passed between Android components as a Parcelable. The String constructor
 * fills the fields from the JSON. The Parcel constructor and writeToParcel copy all seven fields
 * in one fixed order, and the getters and setters expose them afterwards.
 */
package com.dranotia.mobile.print.mobileprintcore.model.quota;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuotaInfo implements Parcelable
{
   public final static String KEY_QUOTAINFO = "KEY_QUOTAINFO";

   /**
    * Stored in both quota counts when the JSON body carries a status key instead of quota data.
    */
   public final static int   NO_QUOTA_SET  = -100;

   public final static int   UNLIMITED     = -1;

   public static final Parcelable.Creator<QuotaInfo> CREATOR = new Parcelable.Creator<QuotaInfo>()
   {
      public QuotaInfo createFromParcel(Parcel parcel)
      {
         return new QuotaInfo(parcel);
      }

      public QuotaInfo[] newArray(int size)
      {
         return new QuotaInfo[size];
      }
   };

   /**
    * These defaults remain for any value the JSON constructor does not reach: quota 0, quota
    * disabled, color allowed, overage not allowed.
    */
   private int        _totalQuota  = 0;

   private int        _colorQuota  = 0;

   private int        _overageTotalQuota = 0;

   private int        _overageColorQuota = 0;

   private boolean    _quotaEnabled = false;
   
   private boolean    _allowColor = true;
   
   private boolean    _allowOverage = false;

   /**
    * Writes the two counts, the three flags as 1 or 0, then the two overage counts; the Parcel
    * constructor reads in this exact order, so a new field must be added at the same position in
    * both.
    */
   public void writeToParcel(Parcel parcel, int flags)
   {
      parcel.writeInt(_totalQuota);
      parcel.writeInt(_colorQuota);
      parcel.writeInt((_quotaEnabled) ? 1 : 0);
      parcel.writeInt((_allowColor) ? 1 : 0);
      parcel.writeInt((_allowOverage) ? 1 : 0);
      parcel.writeInt(_overageTotalQuota);
      parcel.writeInt(_overageColorQuota);
   }

   /**
    * A body with a status key sets both counts to NO_QUOTA_SET and leaves every flag at its
    * default. Otherwise the three core keys are required, and getInt or getBoolean throws
    * JSONException when one is missing or mistyped.
    */
   public QuotaInfo(String jsonBody) throws JSONException
   {
      JSONObject jsonObject = new JSONObject(jsonBody);
      if (jsonObject.has("status"))
      {
         this._totalQuota = NO_QUOTA_SET;
         this._colorQuota = NO_QUOTA_SET;
      }
      else
      {
         this._totalQuota = jsonObject.getInt("remainingTotalQuota");
         this._colorQuota = jsonObject.getInt("remainingColorQuota");
         this._quotaEnabled = jsonObject.getBoolean("isQuotaEnabled");
         // Any failure here is caught and printed, so the first missing key stops the block:
         // values already read are kept and the rest keep their defaults. For example, allowColor
         // false with no allowOverage key leaves colorQuota unchanged, because the zeroing below
         // is skipped.
         try
         {
            this._allowColor = jsonObject.getBoolean("allowColor");
            this._allowOverage = jsonObject.getBoolean("allowOverage");
            this._overageTotalQuota = jsonObject.getInt("overageTotalQuota");
            this._overageColorQuota = jsonObject.getInt("overageColorQuota");

            // When color is not allowed, both color counts are forced to 0 whatever the server
            // sent.
            if(this._allowColor == false)
            {
               this._colorQuota = 0;
               this._overageColorQuota = 0;
            }
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Reads in writeToParcel's order; any flag value other than 1 reads as false.
    */
   private QuotaInfo(Parcel parcel)
   {
      _totalQuota = parcel.readInt();
      _colorQuota = parcel.readInt();
      _quotaEnabled = parcel.readInt() == 1;
      _allowColor = parcel.readInt() == 1;
      _allowOverage = parcel.readInt() == 1;
      _overageTotalQuota = parcel.readInt();
      _overageColorQuota = parcel.readInt();
   }

   public int describeContents()
   {
      return 0;
   }

   public int getColorQuota()
   {
      return _colorQuota;
   }

   public int getOverageColorQuota()
   {
      return _overageColorQuota;
   }

   public int getOverageTotalQuota()
   {
      return _overageTotalQuota;
   }

   public int getTotalQuota()
   {
      return _totalQuota;
   }

   public boolean isAllowColor()
   {
      return _allowColor;
   }

   public boolean isAllowOverage()
   {
      return _allowOverage;
   }

   public boolean isQuotaEnabled()
   {
      return _quotaEnabled;
   }

   public void setAllowColor(boolean allowColor)
   {
      this._allowColor = allowColor;
   }

   public void setAllowOverage(boolean allowOverage)
   {
      this._allowOverage = allowOverage;
   }

   public void setColorQuota(int colorQuota)
   {
      this._colorQuota = colorQuota;
   }

   public void setOverageColorQuota(int overageColorQuota)
   {
      this._overageColorQuota = overageColorQuota;
   }

   public void setOverageTotalQuota(int overageTotalQuota)
   {
      this._overageTotalQuota = overageTotalQuota;
   }

   public void setQuotaEnabled(boolean quotaEnabled)
   {
      this._quotaEnabled = quotaEnabled;
   }

   public void setTotalQuota(int totalQuota)
   {
      this._totalQuota = totalQuota;
   }
}
