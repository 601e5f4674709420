/*
 * Concrete print service whose capabilities are held in memory, copied through a Parcel and
 * persisted in a content-provider row. Five ViewAction capabilities live in the base class and the
 * remaining flags here. Both are written only through the UnsupportedEditor returned by getEditor,
 * which stores supported values and throws UnsupportedOperationException when an unsupported
 * feature is switched on. DatabaseBinder saves the values by updating the row addressed by the
 * service id and loads them back by querying that row. Cloud services, print release, server
 * release, delete on server, delegators, quota and third party always report false; title and
 * description always report UNAVAILABLE.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import capability.ViewAction;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

public class StandardPrintService extends PrintService2
{
   /**
    * Starts null; setDefaultCapabilities sets it to an empty string, while the Parcel and cursor
    * readers store whatever text they find.
    */
   private String _documentFormatSupport;

   private boolean _supportsPaperTray;

   private boolean _supportsBango;

   public boolean getSupportsBango()
   {
      return _supportsBango;
   }

   public boolean getSupportsPaperTray()
   {
      return _supportsPaperTray;
   }

   /**
    * This and the next three getters have no backing field and always return false; the matching
    * editor setters throw when asked for true.
    */
   public boolean getSupportsCloudServices()
   {
      return false;
   }

   public boolean getSupportsPrintRelease()
   {
      return false;
   }

   public boolean getSupportsServerRelease()
   {
      return false;
   }

   public boolean getSupportsDeleteOnServer()
   {
      return false;
   }

   /**
    * Title and description are always UNAVAILABLE; their editor setters accept only null.
    */
   public ViewAction getSupportsTitle()
   {
      return ViewAction.UNAVAILABLE;
   }

   public ViewAction getSupportsDescription()
   {
      return ViewAction.UNAVAILABLE;
   }

   public boolean getSupportsOutputBin()
   {
      return _supportsOutputBin;
   }

   public String getDocumentFormatSupport()
   {
      return _documentFormatSupport;
   }

   public boolean getSupportsStaple()
   {
      return _supportsStaple;
   }

   public boolean getSupportsHolePunch()
   {
      return _supportsHolePunch;
   }

   /**
    * Delegators, quota and third party always report false; UnsupportedEditor throws if any of
    * them is set to true.
    */
   public boolean getSupportsDelegators()
   {
      return false;
   }

   public boolean getSupportsQuota()
   {
      return false;
   }

   public boolean getSupportsThirdParty()
   {
      return false;
   }

   /**
    * Default false until setDefaultCapabilities, the Parcel constructor or readFromCursor sets it
    * through the editor.
    */
   private boolean _supportsHolePunch;

   private boolean _supportsOutputBin;

   private boolean _supportsStaple;

   /**
    * A DatabaseBinder created in each constructor; it reads and writes this instance's fields
    * through its outer reference.
    */
   private ServiceBinder _binder;

   /**
    * This initializer runs before either constructor body, so each constructor must assign _editor
    * before anything calls getEditor, setDefaultCapabilities included.
    */
   private CapabilityEditor _editor = null;

   /**
    * True when at least one of copies, color, collation or duplex is not UNAVAILABLE, or the Bango
    * flag is set; N-up is not checked. With the defaults, copies is SUBMIT_VIEW, so the first test
    * already yields true. equals is called on each getter's result, so these four capabilities
    * must be non-null here.
    */
   public boolean getSupportsPrintCapabilities()
   {
      return !getSupportsCopies().equals(ViewAction.UNAVAILABLE) 
            || !getSupportsColor().equals(ViewAction.UNAVAILABLE)
            || !getSupportsCollation().equals(ViewAction.UNAVAILABLE)
            || !getSupportsDuplex().equals(ViewAction.UNAVAILABLE) 
            || getSupportsBango();
   }

   /**
    * Writes through the editor rather than the fields, so defaults go through the same setters as
    * parcel and cursor reads. Copies, collation and duplex become SUBMIT_VIEW, color and N-up
    * UNAVAILABLE, every stored flag false and the document format empty; the id is not touched.
    */
   protected void setDefaultCapabilities()
   {
      this.getEditor().setSupportsCopies(ViewAction.SUBMIT_VIEW);
      this.getEditor().setSupportsCollation(ViewAction.SUBMIT_VIEW);
      this.getEditor().setSupportsColor(ViewAction.UNAVAILABLE);
      this.getEditor().setSupportsNUp(ViewAction.UNAVAILABLE);
      this.getEditor().setSupportsDuplex(ViewAction.SUBMIT_VIEW);

      this.getEditor().setSupportsPaperTray(false);
      this.getEditor().setSupportsBango(false);
      this.getEditor().setDocumentFormatSupport("");
      this.getEditor().setSupportsStaple(false);
      this.getEditor().setSupportsHolePunch(false);
      this.getEditor().setSupportsOutputBin(false);
   }

   /**
    * Rebuilds an instance through the private Parcel constructor, which reads values in the order
    * writeToParcel writes them.
    */
   public static final Parcelable.Creator<StandardPrintService> CREATOR = new Parcelable.Creator<StandardPrintService>()
   {
      public StandardPrintService createFromParcel(Parcel source)
      {
         return new StandardPrintService(source);
      }

      public StandardPrintService[] newArray(int size)
      {
         return new StandardPrintService[size];
      }
   };

   public ServiceBinder getBinder()
   {
      return _binder;
   }

   public int describeContents()
   {
      return 0;
   }

   /**
    * Order: copies, collation, color, N-up and duplex as toString text, then paper tray and Bango
    * as 1 or 0, the document format string, staple, hole punch and output bin as 1 or 0, and the
    * id last. The Parcel constructor reads this same sequence, so a new value must go into both at
    * the same position. Each ViewAction getter must be non-null or toString throws.
    */
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(this.getSupportsCopies().toString());
      dest.writeString(this.getSupportsCollation().toString());
      dest.writeString(this.getSupportsColor().toString());
      dest.writeString(this.getSupportsNUp().toString());
      dest.writeString(this.getSupportsDuplex().toString());
      dest.writeInt(getSupportsPaperTray() ? 1 : 0);
      dest.writeInt(getSupportsBango() ? 1 : 0);
      dest.writeString(getDocumentFormatSupport());
      dest.writeInt(getSupportsStaple() ? 1 : 0);
      dest.writeInt(getSupportsHolePunch() ? 1 : 0);
      dest.writeInt(getSupportsOutputBin() ? 1 : 0);
      dest.writeLong(getId());
   }

   /**
    * Editor and binder are created before setDefaultCapabilities because that method writes
    * through getEditor; a new instance therefore has id 0 and the default capability set.
    */
   public StandardPrintService()
   {
      _editor = new UnsupportedEditor();
      _binder = new DatabaseBinder();
      this.setDefaultCapabilities();
   }

   /**
    * Reads values in writeToParcel's order, and every field is overwritten from the parcel rather
    * than taken from defaults. ViewAction text goes back through ViewAction.fromString, so
    * fromString must accept what toString produced, and any nonzero int reads as true.
    */
   private StandardPrintService(Parcel in)
   {
      _editor = new UnsupportedEditor();
      _binder = new DatabaseBinder();
      this.getEditor().setSupportsCopies(ViewAction.fromString(in.readString()));

      this.getEditor().setSupportsCollation(ViewAction.fromString(in.readString()));

      this.getEditor().setSupportsColor(ViewAction.fromString(in.readString()));

      this.getEditor().setSupportsNUp(ViewAction.fromString(in.readString()));

      this.getEditor().setSupportsDuplex(ViewAction.fromString(in.readString()));

      this.getEditor().setSupportsPaperTray(in.readInt() != 0 ? true : false);

      this.getEditor().setSupportsBango(in.readInt() != 0 ? true : false);

      this.getEditor().setDocumentFormatSupport(in.readString());

      this.getEditor().setSupportsStaple((in.readInt() != 0 ? true : false));

      this.getEditor().setSupportsHolePunch((in.readInt() != 0 ? true : false));

      this.getEditor().setSupportsOutputBin((in.readInt() != 0 ? true : false));

      this.getEditor().setId(in.readLong());

   }

   public CapabilityEditor getEditor()
   {
      return _editor;
   }

   /**
    * Persistence for the outer service: save writes the current capabilities into the capabilities
    * row for getId(), and load reads that row back through the editor.
    */
   protected class DatabaseBinder extends ServiceBinderBase
   {

      /**
       * Builds one ContentValues with ViewAction values as text and booleans as 1 or 0; the _id
       * column is not written. The update targets the URI for this service's id and must change
       * exactly one row: zero rows, as for an id with no stored row, or several rows both end in
       * an Exception.
       */
      public void save(Context context) throws Exception
      {
         ContentValues values = new ContentValues();

         values.put("supports_copies", StandardPrintService.this
               .getSupportsCopies().toString());

         values.put("supports_color", StandardPrintService.this
               .getSupportsColor().toString());

         values.put("supports_nup", StandardPrintService.this
               .getSupportsNUp().toString());

         values.put("supports_duplex", StandardPrintService.this
               .getSupportsDuplex().toString());

         values.put("supports_collation", StandardPrintService.this
               .getSupportsCollation().toString());

         values.put("supports_bango", StandardPrintService.this
               .getSupportsBango() ? 1 : 0);

         // Paper tray is stored under supports_paper_source, the same column readFromCursor reads
         // it from.
         values.put("supports_paper_source", StandardPrintService.this
               .getSupportsPaperTray() ? 1 : 0);

         values.put("document_format_support", StandardPrintService.this
               .getDocumentFormatSupport());

         values.put("supports_staple", StandardPrintService.this
               .getSupportsStaple() ? 1 : 0);

         values.put("supports_hole_punch", StandardPrintService.this
               .getSupportsHolePunch() ? 1 : 0);

         values.put("supports_output_bin", StandardPrintService.this
               .getSupportsOutputBin() ? 1 : 0);

         if (1 != context.getContentResolver().update(
               ServicesContract.getIppCapabilitiesUri(context, StandardPrintService.this.getId()), values, null, null))
         {
            throw new Exception("Update was not successful");
         }
      }

      /**
       * Queries the capabilities row for the current id and reads only the first row. A null
       * cursor or an empty result leaves every field unchanged, and the cursor is closed after
       * reading.
       */
      public void load(Context context)
      {

         // _id is required by readFromCursor; any other column left out of this list just keeps
         // its current value.
         final String[] PROJECTION =
         {
               "_id",
               "supports_copies",
               "supports_collation",
               "supports_color",
               "supports_duplex",
               "supports_nup",
               "supports_bango",
               "supports_paper_source",
               "document_format_support",
               "supports_staple",
               "supports_hole_punch",
               "supports_output_bin"};

         Cursor cursor = context.getContentResolver().query(
               ServicesContract.getIppCapabilitiesUri(context, StandardPrintService.this.getId()), PROJECTION, null,
               null, null);

         if (cursor != null)
         {
            if (cursor.moveToFirst())
            {
               readFromCursor(cursor);
            }
            cursor.close();
         }

      }

      /**
       * Copies one cursor row into the service through the editor. getColumnIndexOrThrow throws
       * IllegalArgumentException when _id is absent; every other column is applied only when
       * getColumnIndex finds it rather than returning -1. So a cursor without supports_nup keeps
       * the current N-up value. Integer flags map 0 to false and any other value to true.
       */
      public void readFromCursor(Cursor data)
      {

         // Replaces the id with the row's _id, so the service takes the identity of whichever row
         // it is read from.
         StandardPrintService.this.getEditor().setId(
               data.getLong(data.getColumnIndexOrThrow("_id")));

         if (-1 != data.getColumnIndex("supports_copies"))
         {

            StandardPrintService.this.getEditor().setSupportsCopies(
                  ViewAction.fromString(data.getString(data
                        .getColumnIndexOrThrow("supports_copies"))));
         }

         if (-1 != data.getColumnIndex("supports_collation"))
         {

            StandardPrintService.this.getEditor().setSupportsCollation(
                  ViewAction.fromString(data.getString(data
                        .getColumnIndexOrThrow("supports_collation"))));
         }

         if (-1 != data.getColumnIndex("supports_color"))
         {

            StandardPrintService.this.getEditor().setSupportsColor(
                  ViewAction.fromString(data.getString(data
                        .getColumnIndexOrThrow("supports_color"))));
         }

         if (-1 != data.getColumnIndex("supports_duplex"))
         {

            StandardPrintService.this.getEditor().setSupportsDuplex(
                  ViewAction.fromString(data.getString(data
                        .getColumnIndexOrThrow("supports_duplex"))));
         }

         if (-1 != data.getColumnIndex("supports_nup"))
         {

            StandardPrintService.this.getEditor().setSupportsNUp(
                  ViewAction.fromString(data.getString(data
                        .getColumnIndexOrThrow("supports_nup"))));
         }

         if (-1 != data.getColumnIndex("supports_bango"))
         {

            StandardPrintService.this.getEditor().setSupportsBango(
                  data.getInt(data.getColumnIndexOrThrow("supports_bango")) != 0
                        ? true : false);
         }

         if (-1 != data.getColumnIndex("supports_paper_source"))
         {

            StandardPrintService.this.getEditor().setSupportsPaperTray(
                  data.getInt(data.getColumnIndexOrThrow("supports_paper_source")) != 0
                        ? true : false);
         }

         if (-1 != data.getColumnIndex("document_format_support"))
         {

            StandardPrintService.this.getEditor().setDocumentFormatSupport(
                  data.getString(data.getColumnIndexOrThrow("document_format_support")));
         }

         if (-1 != data.getColumnIndex("supports_staple"))
         {

            StandardPrintService.this.getEditor().setSupportsStaple(
                  data.getInt(data
                        .getColumnIndexOrThrow("supports_staple")) != 0);
         }

         if (-1 != data.getColumnIndex("supports_hole_punch"))
         {

            StandardPrintService.this.getEditor().setSupportsHolePunch(
                  data.getInt(data.getColumnIndexOrThrow("supports_hole_punch")) != 0);
         }

         if (-1 != data.getColumnIndex("supports_output_bin"))
         {

            StandardPrintService.this.getEditor().setSupportsOutputBin(
                  data.getInt(data.getColumnIndexOrThrow("supports_output_bin")) != 0);
         }
      }
   }

   /**
    * Editor for this service type. Setters for supported features store into the outer instance.
    * Setters for unsupported features accept only false or null and otherwise throw
    * UnsupportedOperationException, so callers can pass the off value without checking first.
    * setId and the five ViewAction setters are inherited from EditorBase.
    */
   protected class UnsupportedEditor extends EditorBase
   {

      /**
       * false does nothing; true throws, in line with getSupportsCloudServices always returning
       * false.
       */
      public void setSupportsCloudServices(boolean _supportsCloudServices)
      {
         if (true == _supportsCloudServices)
         {
            throw new UnsupportedOperationException("CloudServices not supported for this service type");
         }
      }

      public void setSupportsServerRelease(boolean _supportsServerRelease)
      {
         if (true == _supportsServerRelease)
         {
            throw new UnsupportedOperationException("Lsp Print Release not supported for this service type");
         }
      }

      /**
       * Stored as given, null included; no check is made on the format text.
       */
      public void setDocumentFormatSupport(String _documentFormatSupport)
      {
         StandardPrintService.this._documentFormatSupport = _documentFormatSupport;

      }

      public void setSupportsPaperTray(boolean _supportsPaperTray)
      {
         StandardPrintService.this._supportsPaperTray = _supportsPaperTray;
      }

      public void setSupportsDelegators(boolean _supportsDelegators)
      {
         if (true == _supportsDelegators)
         {
            throw new UnsupportedOperationException("Delegators not supported for this service type");
         }
      }

      public void setSupportsBango(boolean _supportsBango)
      {
         StandardPrintService.this._supportsBango = _supportsBango;
      }

      public void setSupportsHolePunch(boolean _supportsHolePunch)
      {
         StandardPrintService.this._supportsHolePunch = _supportsHolePunch;
      }

      /**
       * Only null is accepted: even ViewAction.UNAVAILABLE throws, because any non-null value
       * fails the check.
       */
      public void setSupportsDescription(ViewAction value)
      {
         if (value != null)
         {
            throw new UnsupportedOperationException("Description not supported for this service type");
         }
      }

      public void setSupportsPrintRelease(boolean _supportsPrintRelease)
      {
         if (true == _supportsPrintRelease)
         {
            throw new UnsupportedOperationException("PrintRelease not supported for this service type");
         }
      }

      public void setSupportsStaple(boolean _supportsStaple)
      {
         StandardPrintService.this._supportsStaple = _supportsStaple;

      }

      public void setSupportsOutputBin(boolean _supportsOutputBin)
      {
         StandardPrintService.this._supportsOutputBin = _supportsOutputBin;

      }

      /**
       * Same rule as description: any non-null ViewAction, UNAVAILABLE included, throws.
       */
      public void setSupportsTitle(ViewAction value)
      {
         if (value != null)
         {
            throw new UnsupportedOperationException("Title not supported for this service type");
         }
      }

      public void setSupportsThirdParty(boolean _supportsThirdParty)
      {
         if (true == _supportsThirdParty)
         {
            throw new UnsupportedOperationException("ThirdParty not supported for this service type");
         }

      }

      public void setSupportsDeleteOnServer(boolean _supportsDeleteOnServer)
      {
         if (true == _supportsDeleteOnServer)
         {
            throw new UnsupportedOperationException("DeleteOnServer not supported for this service type");
         }
      }

      /**
       * false does nothing; true throws, in line with getSupportsQuota always returning false.
       */
      public void setSupportsQuota(boolean value)
      {
         if (true == value)
         {
            throw new UnsupportedOperationException("Quota not supported for this service type");
         }
      }
   }
}
