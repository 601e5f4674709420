/*
 * Holds the options of an IPP print job on top of the shared TaskInfo fields and moves them
 * between a ContentValues row for the tasks provider, a Parcel, and plain getters and setters.
 * getDetailsContentValues and getUri are used together to store the task: the single-row URI when
 * it has an id, the collection URI when not. writeToParcel and readFromParcel must keep the same
 * field order after the TaskInfo fields, and every constructor ends with type set to IPP.
 */
package com.dranotia.mobile.print.mobileprintcore.model.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;

public class IppPrintTask extends TaskInfo
{

	/**
	 * All options are boxed types or strings so that null can mean unset; null options are left
	 * out of the stored row and still survive a parcel round trip.
	 */
	private String	accountingId;
	private Integer	accountingOn;
	private Integer	collation;
	private Integer	color;
	private Integer	copies;
	private String	duplex;
	private String	holePunch;
	private Integer	nup;
	private String	orientation;
	private String	outputBin;
	private String	paperSize;
	private String	paperSource;
	private String	staple;
	private Integer	wifiDirectOn;


	/**
	 * Sets only the type; every option starts null.
	 */
	public IppPrintTask()
	{
		type = "IPP";
	}


	@Override
	public ContentValues getDetailsContentValues()
	{
		// Only options that are set go into the values, so a partly filled task yields a row
		// without the other columns; a null id leaves _id out as well.
		ContentValues value = new ContentValues();

		if( getId() != null )
		{
			value.put( "_id", getId() );
		}

		if( getAccountingId() != null )
		{
			value.put( "accounting_id", getAccountingId() );
		}
		if( getAccountingOn() != null )
		{
			value.put( "accouting_on", getAccountingOn() );
		}
		if( getCollation() != null )
		{
			value.put( "collation", getCollation() );
		}
		if( getColor() != null )
		{
			value.put( "color", getColor() );
		}
		if( getCopies() != null )
		{
			value.put( "copies", getCopies() );
		}
		if( getDuplex() != null )
		{
			value.put( "duplex", getDuplex() );
		}
		if( getNup() != null )
		{
			value.put( "nup", getNup() );
		}
		if( getPaperSource() != null )
		{
			value.put( "paper_source", getPaperSource() );
		}
		// wifiDirectOn is stored under the nfc_wfd_on column name.
		if( getWifiDirectOn() != null )
		{
			value.put( "nfc_wfd_on", getWifiDirectOn() );
		}
		if( getPaperSize() != null )
		{
			value.put( "paper_size", getPaperSize() );
		}
		if( getStaple() != null )
		{
			value.put( "staple", getStaple() );
		}
		if( getHolePunch() != null )
		{
			value.put( "hole_punch", getHolePunch() );
		}
		if( getOutputBin() != null )
		{
			value.put( "output_bin", getOutputBin() );
		}
		if( getOrientation() != null )
		{
			value.put( "orientation", getOrientation() );
		}

		return value;
	}


	@Override
	public Uri getUri( Context context )
	{
		// Chooses between the URI of this one task and the URI of all IPP tasks, depending on
		// whether an id has been assigned.
		if( getId() != null )
		{
			return TasksContract.getIppTaskUri( context, getId() );
		}
		else
		{
			return TasksContract.getIppTasksUri( context );
		}
	}


	@Override
	public void readFromParcel( Parcel input )
	{
		// The base fields come first in the parcel, so super must read before any IPP option.
		super.readFromParcel( input );
		// Integer options are read with readValue so that a null written by writeValue comes back
		// as null.
		copies = (Integer) input.readValue( Integer.class.getClassLoader() );
		nup = (Integer) input.readValue( Integer.class.getClassLoader() );
		duplex = input.readString();
		color = (Integer) input.readValue( Integer.class.getClassLoader() );
		collation = (Integer) input.readValue( Integer.class.getClassLoader() );
		accountingId = input.readString();
		accountingOn = (Integer) input.readValue( Integer.class.getClassLoader() );
		paperSource = input.readString();
		wifiDirectOn = (Integer) input.readValue( Integer.class.getClassLoader() );
		paperSize = input.readString();
		staple = input.readString();
		holePunch = input.readString();
		outputBin = input.readString();
		orientation = input.readString();
	}


	/**
	 * Writes in the same order that readFromParcel reads. Every option is written, null or not, so
	 * the reader always lines up.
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
		dest.writeString( accountingId );
		dest.writeValue( accountingOn );
		dest.writeString( paperSource );
		dest.writeValue( wifiDirectOn );
		dest.writeString( paperSize );
		dest.writeString( staple );
		dest.writeString( holePunch );
		dest.writeString( outputBin );
		dest.writeString( orientation );
	}


	/**
	 * type is assigned after reading, so the object is IPP whatever readFromParcel leaves in it.
	 */
	public IppPrintTask( Parcel in )
	{
		super();

		readFromParcel( in );
		type = "IPP";
	}

	/**
	 * The Parcelable framework rebuilds tasks and arrays of them through this creator; each task
	 * goes through the Parcel constructor.
	 */
	public static final Parcelable.Creator<IppPrintTask>	CREATOR	= new Parcelable.Creator<IppPrintTask>()
																	{
																		@Override
																		public IppPrintTask createFromParcel( Parcel in )
																		{
																			return new IppPrintTask( in );
																		}


																		@Override
																		public IppPrintTask[] newArray( int size )
																		{
																			return new IppPrintTask[size];
																		}
																	};


	/**
	 * Takes the shared task fields through TaskInfo's copy constructor and marks the result as
	 * IPP; the IPP options stay null.
	 */
	public IppPrintTask( TaskInfo task )
	{
		super( task );
		type = "IPP";
	}


	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * The getters and setters below read and write the fields directly without checks, so any of
	 * them may return null.
	 */
	public String getAccountingId()
	{
		return accountingId;
	}


	public Integer getAccountingOn()
	{
		return accountingOn;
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


	public String getOrientation()
	{
		return orientation;
	}


	public String getOutputBin()
	{
		return outputBin;
	}


	public String getPaperSize()
	{
		return paperSize;
	}


	public String getPaperSource()
	{
		return paperSource;
	}


	public String getStaple()
	{
		return staple;
	}


	public Integer getWifiDirectOn()
	{
		return wifiDirectOn;
	}


	public void setAccountingId( String accountingId )
	{
		this.accountingId = accountingId;
	}


	public void setAccountingOn( Integer accountingOn )
	{
		this.accountingOn = accountingOn;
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


	public void setOrientation( String orientation )
	{
		this.orientation = orientation;
	}


	public void setOutputBin( String outputBin )
	{
		this.outputBin = outputBin;
	}


	public void setPaperSize( String paperSize )
	{
		this.paperSize = paperSize;
	}


	public void setPaperSource( String paperSource )
	{
		this.paperSource = paperSource;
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
