/*
 * Holds the feature flags of one print service and moves them between four forms: a server JSON
 * reply, a content-provider row, an Android Parcel and the in-memory fields. Every write goes
 * through the CapabilitiesEditor held in _editor, and database reads and writes go through the
 * CapabilitiesDbBinder held in _binder. Both are inner classes that act directly on this object.
 * The constructors apply setDefaultCapabilities first, and parse then overlays only the keys
 * present in the JSON. Staple, hole punch, output bin, paper tray, Bango and document formats are
 * fixed off: their getters return false or null, and their setters reject any other value.
 */
package com.dranotia.mobile.print.mobileprintcore.model.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import capability.ViewAction;

import com.dranotia.mobile.print.mobileprintcore.model.provider.services.ServicesContract;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCapabilities extends PrintService2 {

	private boolean _supportsCloudServices;
	private boolean _supportsDelegators;
	private boolean _supportsDeleteOnServer;
	/**
	 * Title and description are ViewAction values rather than flags. setDefaultCapabilities sets
	 * both to SUBMIT_UPDATE, and writeToParcel maps a null one to UNAVAILABLE.
	 */
	private ViewAction _supportsDescription;
	private boolean _supportsPrintRelease;
	private boolean _supportsQuota;
	private boolean _supportsServerRelease; 
	private boolean _supportsThirdParty;
	private ViewAction _supportsTitle;
	
	/**
	 * Field initializers run after super() returns and before any constructor body, so
	 * setDefaultCapabilities and parse in the constructors find both helpers in place.
	 */
	private CapabilityEditor _editor = new CapabilitiesEditor();
	private ServiceBinder _binder = new CapabilitiesDbBinder();

	/**
	 * Persists the capabilities as one row addressed by the service id. Booleans are stored as 1/0
	 * integers and ViewActions as their toString text, so ViewAction.fromString can read them
	 * back.
	 */
	protected class CapabilitiesDbBinder 
		extends ServiceBinderBase {

		protected CapabilitiesDbBinder() {
			super();
		}
		
		/**
		 * Writes every column except _id. The update must change exactly one row: no row for
		 * getId() or a URI matching several rows throws, and nothing is ever inserted.
		 */
		@Override
		public void save(Context ctx)
			throws Exception {
			// create new update object
			ContentValues capabilities = new ContentValues();
			
			// add object content
			capabilities.put("supports_copies", getSupportsCopies().toString() );
			capabilities.put("supports_color", getSupportsColor().toString() );
			capabilities.put("supports_nup", getSupportsNUp().toString() );
			capabilities.put("supports_duplex", getSupportsDuplex().toString() );
			capabilities.put("supports_collation", getSupportsCollation().toString() );
			capabilities.put("supports_delete_on_server", getSupportsDeleteOnServer() ? 1 : 0);
			capabilities.put("supports_third_party", getSupportsThirdParty() ? 1 : 0);
			capabilities.put("supports_cloud_services", getSupportsCloudServices() ? 1 : 0);
			capabilities.put("supports_print_release", getSupportsPrintRelease() ? 1 : 0);
			capabilities.put("supports_server_release", getSupportsServerRelease() ? 1 : 0);
			capabilities.put("supports_quota", getSupportsQuota() ? 1 : 0);
			// The delegators flag lives in the supports_delegates column, and load and fromCursor
			// use the same name.
			capabilities.put("supports_delegates", getSupportsDelegators() ? 1 : 0);
			capabilities.put("supports_title", getSupportsTitle().toString());
			capabilities.put("supports_description", getSupportsDescription().toString());
			
			// execute update
			if (1 != ctx.getContentResolver().update(ServicesContract.getLspCapabilitiesUri(ctx, getId()), capabilities, null, null)) {
				throw new Exception("Update was not successful");
			}
		}

		@Override
		public void load(Context ctx) {
			// The projection lists every column fromCursor understands, so a row read through load
			// sets all fields.
			String[] projection = new String[] {
				"_id",
				"supports_copies",
				"supports_collation",
				"supports_color",
				"supports_duplex",
				"supports_nup",
				"supports_delete_on_server",
				"supports_third_party",
				"supports_cloud_services",
				"supports_print_release",
				"supports_server_release",
				"supports_quota",
				"supports_delegates",
				"supports_title",
				"supports_description"
			};
			Cursor c = ctx.getContentResolver().query(ServicesContract.getLspCapabilitiesUri(ctx, getId()), projection, null, null, null);
			
			// A null cursor or an empty result leaves all current values, defaults or earlier
			// data, unchanged. Only the first row is used.
			if (null != c) {
				if (c.moveToFirst()) {
					fromCursor(c);
				}
				c.close();
			}
		}
		
		/**
		 * Accepts cursors holding any subset of the capability columns: each optional column is
		 * applied only when getColumnIndex finds it. _id is required, and getColumnIndexOrThrow
		 * fails without it. Integer columns become true for any non-zero value, so 2 reads as
		 * true.
		 */
		public void fromCursor(Cursor c) {
			getEditor().setId(c.getLong(c.getColumnIndexOrThrow("_id")));
			if (-1 != c.getColumnIndex("supports_copies"))
			getEditor().setSupportsCopies(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_copies"))));
			if (-1 != c.getColumnIndex("supports_collation"))
			getEditor().setSupportsCollation(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_collation"))));
			if (-1 != c.getColumnIndex("supports_color"))
			getEditor().setSupportsColor(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_color"))));
			if (-1 != c.getColumnIndex("supports_duplex"))
			getEditor().setSupportsDuplex(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_duplex"))));
			if (-1 != c.getColumnIndex("supports_nup"))
			getEditor().setSupportsNUp(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_nup"))));
			if (-1 != c.getColumnIndex("supports_delete_on_server"))
			getEditor().setSupportsDeleteOnServer(0 != c.getInt(c.getColumnIndexOrThrow("supports_delete_on_server")));
			if (-1 != c.getColumnIndex("supports_third_party"))
			getEditor().setSupportsThirdParty(0 != c.getInt(c.getColumnIndexOrThrow("supports_third_party")));
			if (-1 != c.getColumnIndex("supports_cloud_services"))
			getEditor().setSupportsCloudServices(0 != c.getInt(c.getColumnIndexOrThrow("supports_cloud_services")));
			if (-1 != c.getColumnIndex("supports_print_release"))
			getEditor().setSupportsPrintRelease(0 != c.getInt(c.getColumnIndexOrThrow("supports_print_release")));
			if (-1 != c.getColumnIndex("supports_server_release"))
			getEditor().setSupportsServerRelease(0 != c.getInt(c.getColumnIndexOrThrow("supports_server_release")));
			if (-1 != c.getColumnIndex("supports_quota"))
			getEditor().setSupportsQuota(0 != c.getInt(c.getColumnIndexOrThrow("supports_quota")));
			if (-1 != c.getColumnIndex("supports_delegates"))
			getEditor().setSupportsDelegators(0 != c.getInt(c.getColumnIndexOrThrow("supports_delegates")));
			if (-1 != c.getColumnIndex("supports_title"))
			getEditor().setSupportsTitle(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_title"))));
			if (-1 != c.getColumnIndex("supports_description"))
			getEditor().setSupportsDescription(ViewAction.fromString(c.getString(c.getColumnIndexOrThrow("supports_description"))));
			// Bango is forced off after every load. The editor accepts false and ignores it, so
			// this call cannot throw.
			getEditor().setSupportsBango(false);
		}
	}
	
	/**
	 * Writes straight into the outer fields for the flags this service type has, and guards the
	 * unsupported ones. Passing false or null to a guarded setter does nothing, while true or a
	 * non-null format throws UnsupportedOperationException. Setters for copies, color, collation,
	 * duplex, n-up and the id come from EditorBase.
	 */
	protected class CapabilitiesEditor 
		extends PrintService2.EditorBase {

		protected CapabilitiesEditor() {
			super();
		}

		@Override
		public void setSupportsCloudServices(boolean sCloudServices) {
			_supportsCloudServices = sCloudServices;
		}

		@Override
		public void setSupportsServerRelease(boolean sServerRelease) {
			_supportsServerRelease = sServerRelease;
		}

		@Override
		public void setDocumentFormatSupport(String docFormats) {
			if (null != docFormats) throw new UnsupportedOperationException("Document format support not supported for this service type");
		}

		@Override
		public void setSupportsPaperTray(boolean sPaperTray) {
			if (true == sPaperTray) throw new UnsupportedOperationException("PaperTray not supported for this service type");
		}

		@Override
		public void setSupportsDelegators(boolean sDelegators) {
			_supportsDelegators = sDelegators;
		}

		@Override
		public void setSupportsBango(boolean sBango) {
			if (true == sBango) throw new UnsupportedOperationException("Bango not supported for this service type");
		}

		@Override
		public void setSupportsHolePunch(boolean sHolePunch) {
			if (true == sHolePunch) throw new UnsupportedOperationException("Hole Punch not supported for this service type");
		}

		@Override
		public void setSupportsDescription(ViewAction sDescription) {
			_supportsDescription = sDescription;
		}

		@Override
		public void setSupportsPrintRelease(boolean sPrintRelease) {
			_supportsPrintRelease = sPrintRelease;
		}

		@Override
		public void setSupportsStaple(boolean sStaple) {
			if (true == sStaple) throw new UnsupportedOperationException("Staple not supported for this service type");
		}

		@Override
		public void setSupportsOutputBin(boolean sOutputBin) {
			if (true == sOutputBin) throw new UnsupportedOperationException("Output Bin not supported for this service type");
		}

		@Override
		public void setSupportsTitle(ViewAction sTitle) {
			_supportsTitle = sTitle;
		}

		@Override
		public void setSupportsThirdParty(boolean sThirdParty) {
			_supportsThirdParty = sThirdParty;
		}

		@Override
		public void setSupportsDeleteOnServer(boolean sDeleteOnServer) {
			_supportsDeleteOnServer = sDeleteOnServer;
		}

		@Override
		public void setSupportsQuota(boolean sQuota) {
			_supportsQuota = sQuota;
		}
	}
	
	/**
	 * These fixed answers match the editor guards: unsupported features always read false, so
	 * writeToParcel always writes 0 for Bango.
	 */
	@Override
	public boolean getSupportsBango() {
		return false;
	}
	
	@Override
	public boolean getSupportsDelegators() {
		return _supportsDelegators;
	}

	@Override
	public boolean getSupportsDeleteOnServer() {
		return _supportsDeleteOnServer;
	}

	@Override
	public boolean getSupportsCloudServices() {
		return _supportsCloudServices;
	}
	
	/**
	 * Null means there is no document format list; setDocumentFormatSupport accepts only null.
	 */
	@Override
	public String getDocumentFormatSupport() {
		return null;
	}

	@Override
	public boolean getSupportsHolePunch() {
		return false;
	}

	@Override
	public boolean getSupportsPrintRelease() {
		return _supportsPrintRelease;
	}

	@Override
	public boolean getSupportsStaple() {
		return false;
	}

	@Override
	public boolean getSupportsServerRelease() {
		return _supportsServerRelease;
	}

	@Override
	public boolean getSupportsQuota() {
		return _supportsQuota;
	}

	@Override
	public boolean getSupportsOutputBin() {
		return false;
	}

	@Override
	public boolean getSupportsThirdParty() {
		return _supportsThirdParty;
	}

	@Override
	public ViewAction getSupportsTitle() {
		return _supportsTitle;
	}

	@Override
	public ViewAction getSupportsDescription() {
		return _supportsDescription;
	}

	@Override
	public boolean getSupportsPaperTray() {
		return false;
	}

	/**
	 * Starts from the defaults only; parse or the binder's load fill in real values afterwards.
	 */
	public ServiceCapabilities() {
		super();
		setDefaultCapabilities();
	}
	
	/**
	 * True when at least one of copies, color, collation or duplex is anything other than
	 * UNAVAILABLE; n-up, title and description do not count. With the defaults, copies is
	 * SUBMIT_UPDATE, so the result is true even though collation is UNAVAILABLE.
	 */
	@Override
	public boolean getSupportsPrintCapabilities(){

		return ((this.getSupportsCopies().equals(ViewAction.UNAVAILABLE) == false) ||
				   (this.getSupportsColor().equals(ViewAction.UNAVAILABLE) == false) ||
				   (this.getSupportsCollation().equals(ViewAction.UNAVAILABLE) == false) ||
				   (this.getSupportsDuplex().equals(ViewAction.UNAVAILABLE) == false) );
	}
	
	/**
	 * Parse the capabilities of a service.
	 * 
	 * @param serviceDictionary
	 *            The service JSON object
	 * @throws JSONException
	 */
	public void parse(JSONObject serviceDictionary) throws JSONException {
		// A null dictionary, or one whose capabilities key is absent or JSON null, leaves every
		// value as it was.
		if (null == serviceDictionary) return;
		
		if (false == serviceDictionary.isNull("capabilities")) {
			// Any section that is present but not a JSON object makes getJSONObject throw
			// JSONException, and settings already applied from earlier sections stay in place.
			JSONObject capabilities = serviceDictionary.getJSONObject("capabilities");
			JSONObject tmpEmbeddedObject = null;
			
			// isNull is true both for an absent key and for an explicit null, so a setting is
			// overwritten only when the server sends a value. For example, a printSettings holding
			// only color changes color and keeps the default SUBMIT_UPDATE for copies.
			if (false == capabilities.isNull("printSettings")) {
				tmpEmbeddedObject = capabilities.getJSONObject("printSettings");
				if (false == tmpEmbeddedObject.isNull("collation")) {
					getEditor().setSupportsCollation(ViewAction.fromString(tmpEmbeddedObject.getString("collation")));
				}
				if (false == tmpEmbeddedObject.isNull("color")) {
					getEditor().setSupportsColor(ViewAction.fromString(tmpEmbeddedObject.getString("color")));
				}
				if (false == tmpEmbeddedObject.isNull("copies")) {
					getEditor().setSupportsCopies(ViewAction.fromString(tmpEmbeddedObject.getString("copies")));
				}
				if (false == tmpEmbeddedObject.isNull("description")) {
					getEditor().setSupportsDescription(ViewAction.fromString(tmpEmbeddedObject.getString("description")));
				}
				if (false == tmpEmbeddedObject.isNull("duplex")) {
					getEditor().setSupportsDuplex(ViewAction.fromString(tmpEmbeddedObject.getString("duplex")));
				}
				if (false == tmpEmbeddedObject.isNull("nup")) {
					getEditor().setSupportsNUp(ViewAction.fromString(tmpEmbeddedObject.getString("nup")));
				}
				if (false == tmpEmbeddedObject.isNull("title")) {
					getEditor().setSupportsTitle(ViewAction.fromString(tmpEmbeddedObject.getString("title")));
				}
			}
			if (false == capabilities.isNull("printRelease")) {
				tmpEmbeddedObject = capabilities.getJSONObject("printRelease");
				if (false == tmpEmbeddedObject.isNull("thirdPartyReleaseEnabled")) {
					getEditor().setSupportsThirdParty(tmpEmbeddedObject.getBoolean("thirdPartyReleaseEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("quotaEnabled")) {
					getEditor().setSupportsQuota(tmpEmbeddedObject.getBoolean("quotaEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("serverReleaseEnabled")) {
					getEditor().setSupportsServerRelease(tmpEmbeddedObject.getBoolean("serverReleaseEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("delegatorsEnabled")) {
					getEditor().setSupportsDelegators(tmpEmbeddedObject.getBoolean("delegatorsEnabled"));
				}
			}
			// serverSettings sets the same four flags as printRelease and is read second, so when
			// both carry a key its value wins. For example, quotaEnabled true in printRelease and
			// false in serverSettings leaves quota false.
			if (false == capabilities.isNull("serverSettings")) {
				tmpEmbeddedObject = capabilities.getJSONObject("serverSettings");
				if (false == tmpEmbeddedObject.isNull("thirdPartyReleaseEnabled")) {
					getEditor().setSupportsThirdParty(tmpEmbeddedObject.getBoolean("thirdPartyReleaseEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("quotaEnabled")) {
					getEditor().setSupportsQuota(tmpEmbeddedObject.getBoolean("quotaEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("delegatorsEnabled")) {
					getEditor().setSupportsDelegators(tmpEmbeddedObject.getBoolean("delegatorsEnabled"));
				}
				if (false == tmpEmbeddedObject.isNull("serverReleaseEnabled")) {
					getEditor().setSupportsServerRelease(tmpEmbeddedObject.getBoolean("serverReleaseEnabled"));
				}
			}
		}
	}

	/**
	 * Assigns a value to every capability: all ViewActions become SUBMIT_UPDATE except collation,
	 * which is UNAVAILABLE, and all flags become true except server release. Bango is set to
	 * false, the only value the editor accepts. Both public constructors call this before parse,
	 * so the JSON only needs to carry values that differ from these.
	 */
	@Override
	protected void setDefaultCapabilities() {
		getEditor().setSupportsCopies(ViewAction.SUBMIT_UPDATE);
		getEditor().setSupportsCollation(ViewAction.UNAVAILABLE);
		getEditor().setSupportsColor(ViewAction.SUBMIT_UPDATE);
		getEditor().setSupportsNUp(ViewAction.SUBMIT_UPDATE);
		getEditor().setSupportsDuplex(ViewAction.SUBMIT_UPDATE);
		getEditor().setSupportsBango(false);
		getEditor().setSupportsDeleteOnServer(true);
		getEditor().setSupportsThirdParty(true);
		getEditor().setSupportsCloudServices(true);
		getEditor().setSupportsPrintRelease(true);
		getEditor().setSupportsQuota(true);
		getEditor().setSupportsServerRelease(false);
		getEditor().setSupportsDelegators(true);
		getEditor().setSupportsTitle(ViewAction.SUBMIT_UPDATE);
		getEditor().setSupportsDescription(ViewAction.SUBMIT_UPDATE);
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly; server
	 * release comes after title and description, and the id last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	  dest.writeString(getSupportsCopies().toString());
	  dest.writeString(getSupportsCollation().toString());
	  dest.writeString(getSupportsColor().toString());
	  dest.writeString(getSupportsNUp().toString());
	  dest.writeString(getSupportsDuplex().toString());
	  // Booleans travel as ints, 1 for true and 0 for false, and the reader treats any non-zero
	  // int as true.
	  dest.writeInt(getSupportsBango()?1:0);
	  dest.writeInt(getSupportsDeleteOnServer()?1:0);
	  dest.writeInt(getSupportsThirdParty()?1:0);
	  dest.writeInt(getSupportsCloudServices()?1:0);
	  dest.writeInt(getSupportsPrintRelease()?1:0);
	  dest.writeInt(getSupportsQuota()?1:0);
	  dest.writeInt(getSupportsDelegators()?1:0);
	  // A null title or description is written as UNAVAILABLE, so the reader never passes a null
	  // string for these two to ViewAction.fromString.
	  dest.writeString((null == getSupportsTitle()) ? ViewAction.UNAVAILABLE.toString() : getSupportsTitle().toString());
	  dest.writeString((null == getSupportsDescription()) ? ViewAction.UNAVAILABLE.toString() : getSupportsDescription().toString());
	  dest.writeInt(getSupportsServerRelease()?1:0);
	  dest.writeLong(getId());
	}

	/**
	 * Creates capabilities with default values, then parses the given
	 * service JSON object.
	 * 
	 * @param serviceDictionary
	 * @throws JSONException 
	 */
	public ServiceCapabilities(JSONObject serviceDictionary) throws JSONException {
		super();
		setDefaultCapabilities();
		// parse runs after the defaults so that keys absent from the JSON keep their default
		// values. If it throws, the constructor throws and no object reaches the caller.
		parse(serviceDictionary);
	}

	/**
	 * Does not call setDefaultCapabilities because every value comes from the parcel, read in
	 * writeToParcel's order. Reading one field more or one fewer would shift every later value.
	 */
	protected ServiceCapabilities(Parcel in) {
	  getEditor().setSupportsCopies(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsCollation(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsColor(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsNUp(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsDuplex(ViewAction.fromString(in.readString()));
	  // writeToParcel always puts 0 in the Bango slot; a non-zero value here would make the editor
	  // throw UnsupportedOperationException.
	  getEditor().setSupportsBango(0 == in.readInt() ? false : true);
	  getEditor().setSupportsDeleteOnServer(0 == in.readInt() ? false : true);
	  getEditor().setSupportsThirdParty(0 == in.readInt() ? false : true);
	  getEditor().setSupportsCloudServices(0 == in.readInt() ? false : true);
	  getEditor().setSupportsPrintRelease(0 == in.readInt() ? false : true);
	  getEditor().setSupportsQuota(0 == in.readInt() ? false : true);
	  getEditor().setSupportsDelegators(0 == in.readInt() ? false : true);
	  getEditor().setSupportsTitle(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsDescription(ViewAction.fromString(in.readString()));
	  getEditor().setSupportsServerRelease(0 == in.readInt() ? false : true);
	  getEditor().setId(in.readLong());
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel through the
	 * protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ServiceCapabilities> CREATOR = new Parcelable.Creator<ServiceCapabilities>() {
		public ServiceCapabilities createFromParcel(Parcel in) {
			return new ServiceCapabilities(in);
		}

		public ServiceCapabilities[] newArray(int size) {
			return new ServiceCapabilities[size];
		}
	};

	/**
	 * Returns the same editor each time, and every write, including those from the binder and
	 * parse, goes through it.
	 */
	@Override
	public CapabilityEditor getEditor() {
		return _editor;
	}

	@Override
	public ServiceBinder getBinder() {
		return _binder;
	}

}
