/*
 * Models a print release job whose core settings travel as one JSON object and whose paper and
 * finishing options travel as separate values. getJson and parseJson convert the job fields to and
 * from JSON, getDetailsContentValues stores that JSON in one json column beside the paper options,
 * and the parcel methods carry every field in a fixed order after the TaskInfo fields. The
 * no-argument constructor supplies defaults that the String and Parcel constructors build on,
 * while the TaskInfo copy constructor skips them. setProgress shifts most updates up by 100 once
 * progress has reached 100.
 */
package com.dranotia.mobile.print.mobileprintcore.model.tasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint( "ParcelCreator" )
public class PrintReleaseTask extends TaskInfo
{

	public final static String	subtypeJson			= "subtype";

	private Boolean				deletable;
	private Integer				destinationId;
	private String				description;
	private String				documentId;
	private String				owner;
	private Integer				sourceId;

	private Integer				copies;
	private Integer				nup;
	private String				duplex;
	private Integer				color;
	private Integer				collation;
	private String				paperSource;
	private Integer				wifiDirectOn;
	private String				paperSize;
	private String				staple;
	private String				holePunch;
	private String				outputBin;

	/**
	 * JSON keys used by getJson and parseJson; the owner field travels under the delegator key.
	 */
	private final static String	deletableJson		= "deletable";
	private final static String	documentIdJson		= "documentId";
	private final static String	delegatorJson		= "delegator";
	private final static String	sourceIdJson		= "sourceId";
	private final static String	destinationIdJson	= "destinationId";
	private final static String	descriptionJson		= "description";

	private final static String	nupJson				= "nup";
	private final static String	duplexJson			= "duplex";
	private final static String	colorJson			= "color";
	private final static String	collationJson		= "collation";
	private final static String	copiesJson			= "copies";


	/**
	 * Sets defaults for the case where nothing else sets a field: one copy, one page per sheet,
	 * one-sided, color and collation 1, TRAY1, staple and hole punch OFF, the UPPER bin,
	 * wifiDirectOn 0 and an empty paper size. The id fields, description, owner and deletable stay
	 * null.
	 */
	public PrintReleaseTask()
	{
		super();
		copies = 1;
		nup = 1;
		duplex = "one-sided";
		color = 1;
		collation = 1;
		type = "LSP_PRINT_RELEASE";
		paperSource = "TRAY1";
		wifiDirectOn = 0;
		paperSize = "";
		staple = "OFF";
		holePunch = "OFF";
		outputBin = "UPPER";
	}


	@Override
	public ContentValues getDetailsContentValues()
	{
		ContentValues value = new ContentValues();

		// _id is put even when null, and the job settings go into the single json column rather
		// than into one column each.
		value.put( "_id", getId() );
		value.put( "json", getJson().toString() );

		// The paper and finishing options are not part of the JSON, so only these columns carry
		// them.
		value.put( "paper_source", getPaperSource() );
		value.put( "nfc_wfd_on", getWifiDirectOn() );
		value.put( "paper_size", getPaperSize() );
		value.put( "staple", getStaple() );
		value.put( "hole_punch", getHolePunch() );
		value.put( "output_bin", getOutputBin() );

		return value;
	}


	public JSONObject getJson()
	{
		try
		{
			// JSONObject.put with a null value removes the key, so unset fields are simply absent;
			// for example, a task with no destinationId has no destinationId key.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put( copiesJson, getCopies() );
			jsonObj.put( nupJson, getNup() );
			jsonObj.put( duplexJson, getDuplex() );
			jsonObj.put( colorJson, getColor() );
			jsonObj.put( collationJson, getCollation() );
			jsonObj.put( descriptionJson, getDescription() );
			jsonObj.put( sourceIdJson, getSourceId() );
			jsonObj.put( destinationIdJson, getDestinationId() );
			jsonObj.put( deletableJson, getDeletable() );
			jsonObj.put( documentIdJson, getDocumentId() );
			jsonObj.put( delegatorJson, getOwner() );
			return jsonObj;
		}
		catch( JSONException e )
		{
			// On failure the error is logged and null is returned instead of a partial object.
			Log.e( PrintReleaseTask.class.getSimpleName(), "Building JSON object out of Print Release Details has failed." );
			return null;
		}
	}


	@Override
	public Uri getUri( Context context )
	{
		// With an id the URI names this release task; otherwise it names the collection of release
		// tasks.
		if( getId() != null )
		{
			return TasksContract.getLspReleaseUri( context, getId() );
		}
		else
		{
			return TasksContract.getLspReleaseTasksUri( context );
		}
	}


	public void parseJson( String jsonDetails ) throws JSONException
	{
		JSONObject jsonObject = new JSONObject( jsonDetails );

		// Missing numeric settings default to 1 and a missing duplex to one-sided, the same values
		// the no-argument constructor sets.
		setCopies( jsonObject.has( copiesJson ) ? jsonObject.getInt( copiesJson ) : 1 );
		setNup( jsonObject.has( nupJson ) ? jsonObject.getInt( nupJson ) : 1 );
		setDuplex( jsonObject.has( duplexJson ) ? jsonObject.getString( duplexJson ) : "one-sided" );
		setColor( jsonObject.has( colorJson ) ? jsonObject.getInt( colorJson ) : 1 );
		setCollation( jsonObject.has( collationJson ) ? jsonObject.getInt( collationJson ) : 1 );
		// optString yields an empty string rather than null when description or delegator is
		// absent.
		setDescription( jsonObject.optString( descriptionJson ) );
		// sourceId and documentId are required: getInt and getString throw JSONException when the
		// key is missing, so a task whose getJson left them out cannot be parsed back.
		setSourceId( jsonObject.getInt( sourceIdJson ) );
		setDeletable( jsonObject.has( deletableJson ) ? jsonObject.optBoolean( deletableJson ) : true );
		setDocumentId( jsonObject.getString( documentIdJson ) );
		setOwner( jsonObject.optString( delegatorJson ) );

		// Without the key, destinationId keeps whatever it held before, which is null after the
		// no-argument constructor; for example, {"sourceId":3,"documentId":"d1"} gives copies,
		// nup, color and collation 1, one-sided duplex, deletable true and no destinationId.
		if( jsonObject.has( destinationIdJson ) )
		{
			setDestinationId( jsonObject.getInt( destinationIdJson ) );
		}
	}


	/**
	 * Reads the base fields first, then every release field by position. The order must mirror
	 * writeToParcel. Integer and Boolean fields are read back as values that may be null.
	 */
	@Override
	public void readFromParcel( Parcel input )
	{
		super.readFromParcel( input );

		copies = (Integer) input.readValue( Integer.class.getClassLoader() );
		nup = (Integer) input.readValue( Integer.class.getClassLoader() );
		duplex = input.readString();
		color = (Integer) input.readValue( Integer.class.getClassLoader() );
		collation = (Integer) input.readValue( Integer.class.getClassLoader() );
		description = input.readString();
		sourceId = (Integer) input.readValue( Integer.class.getClassLoader() );
		destinationId = (Integer) input.readValue( Integer.class.getClassLoader() );
		deletable = (Boolean) input.readValue( Boolean.class.getClassLoader() );
		documentId = input.readString();
		owner = input.readString();

		// The paper and finishing options come after the JSON fields, matching their place in
		// writeToParcel.
		paperSource = input.readString();
		wifiDirectOn = (Integer) input.readValue( Integer.class.getClassLoader() );
		paperSize = input.readString();
		staple = input.readString();
		holePunch = input.readString();
		outputBin = input.readString();
	}


	@Override
	public void setProgress( Integer progress )
	{
		// Once the stored progress has reached 100, each later update other than -1 is stored 100
		// higher: from 100, an update of 30 stores 130, and a following 50 stores 150. A -1
		// update, or any update while the stored progress is null or below 100, passes through as
		// is. The null check comes first so that unboxing this.progress cannot fail.
		if( this.progress != null && !progress.equals( -1 ) && this.progress >= 100 )
		{
			super.setProgress( progress + 100 );
		}
		else
		{
			super.setProgress( progress );
		}
	}


	/**
	 * Writes in the same order readFromParcel reads. Every field is written, including null ones,
	 * so the reader stays aligned. Integer and Boolean fields are written as values.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		super.writeToParcel( dest, flags );

		dest.writeValue( copies );
		dest.writeValue( nup );
		dest.writeString( duplex );
		dest.writeValue( color );
		dest.writeValue( collation );

		dest.writeString( description );
		dest.writeValue( sourceId );
		dest.writeValue( destinationId );
		dest.writeValue( deletable );
		dest.writeString( documentId );
		dest.writeString( owner );

		dest.writeString( paperSource );
		dest.writeValue( wifiDirectOn );
		dest.writeString( paperSize );
		dest.writeString( staple );
		dest.writeString( holePunch );
		dest.writeString( outputBin );
	}


	/**
	 * Starts from the defaults of this() and lets parseJson overwrite them; paper options keep
	 * their defaults because the JSON does not carry them.
	 */
	public PrintReleaseTask( String jobInfo ) throws JSONException
	{
		this();
		parseJson( jobInfo );
	}


	/**
	 * Does not call this(), so all release fields, copies and paper options included, start null
	 * instead of at the defaults; type is still set.
	 */
	public PrintReleaseTask( TaskInfo task )
	{
		super( task );
		type = "LSP_PRINT_RELEASE";
	}


	public PrintReleaseTask( Parcel in )
	{
		// The defaults from this() are overwritten by readFromParcel, which reads every release
		// field; type is set by this() before reading, not after as in the other task types.
		this();
		readFromParcel( in );
	}


	public Integer getCollation()
	{
		return collation;
	}


	public Integer getColor()
	{
		return color;
	}


	public Integer getCopies()
	{
		return copies;
	}


	public Boolean getDeletable()
	{
		return deletable;
	}


	public String getDescription()
	{
		return description;
	}


	public Integer getDestinationId()
	{
		return destinationId;
	}


	public String getDocumentId()
	{
		return documentId;
	}


	public String getDuplex()
	{
		return duplex;
	}


	public String getHolePunch()
	{
		return holePunch;
	}


	public Integer getNup()
	{
		return nup;
	}


	public String getOutputBin()
	{
		return outputBin;
	}


	public String getOwner()
	{
		return owner;
	}


	public String getPaperSize()
	{
		return paperSize;
	}


	public String getPaperSource()
	{
		return paperSource;
	}


	public Integer getSourceId()
	{
		return sourceId;
	}


	public String getStaple()
	{
		return staple;
	}


	public Integer getWifiDirectOn()
	{
		return wifiDirectOn;
	}


	public void setCollation( Integer collation )
	{
		this.collation = collation;
	}


	public void setColor( Integer color )
	{
		this.color = color;
	}


	public void setCopies( Integer copies )
	{
		this.copies = copies;
	}


	public void setDeletable( Boolean deletable )
	{
		this.deletable = deletable;
	}


	public void setDescription( String description )
	{
		this.description = description;
	}


	public void setDestinationId( Integer destinationId )
	{
		this.destinationId = destinationId;
	}


	public void setDocumentId( String documentId )
	{
		this.documentId = documentId;
	}


	public void setDuplex( String duplex )
	{
		this.duplex = duplex;
	}


	public void setHolePunch( String holePunch )
	{
		this.holePunch = holePunch;
	}


	public void setNup( Integer nup )
	{
		this.nup = nup;
	}


	public void setOutputBin( String outputBin )
	{
		this.outputBin = outputBin;
	}


	public void setOwner( String owner )
	{
		this.owner = owner;
	}


	public void setPaperSize( String paperSize )
	{
		this.paperSize = paperSize;
	}


	public void setPaperSource( String paperSource )
	{
		this.paperSource = paperSource;
	}


	public void setSourceId( Integer sourceId )
	{
		this.sourceId = sourceId;
	}


	public void setStaple( String staple )
	{
		this.staple = staple;
	}


	public void setWifiDirectOn( Integer wifiDirectOn )
	{
		this.wifiDirectOn = wifiDirectOn;
	}
}
