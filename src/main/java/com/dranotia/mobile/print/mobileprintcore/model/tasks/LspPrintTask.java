/*
 * Holds the options of an LSP print job, including a subtype and a description, on top of the
 * shared TaskInfo fields, and converts them to a ContentValues row for the tasks provider and to
 * and from a Parcel. getUri picks the row URI or the collection URI depending on whether an id is
 * set. readFromParcel and writeToParcel share one field order after the TaskInfo fields, and each
 * constructor leaves type set to LSP_PRINT.
 */
package com.dranotia.mobile.print.mobileprintcore.model.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.provider.tasks.TasksContract;

public class LspPrintTask extends TaskInfo
{

	/**
	 * Options are boxed types or strings so null can mean unset; null ones are skipped in the
	 * stored row.
	 */
	private Integer	collation;
	private Integer	color;
	private Integer	copies;
	private String	description;
	private String	duplex;
	private String	holePunch;
	private Integer	nup;
	private String	outputBin;
	private String	paperSize;
	private String	paperSource;
	private String	staple;
	private String	subtype;


	/**
	 * Only the type is set; all options start null.
	 */
	public LspPrintTask()
	{
		type = "LSP_PRINT";
	}


	@Override
	public ContentValues getDetailsContentValues()
	{
		// Each option is put only when set, so the row carries just the columns the task has
		// values for; a null id leaves _id out too.
		ContentValues value = new ContentValues();

		if( getId() != null )
		{
			value.put( "_id", getId() );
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
		// Besides the common print options, the row carries the description and the subtype.
		if( getDescription() != null )
		{
			value.put( "description", getDescription() );
		}
		if( getSubtype() != null )
		{
			value.put( "subtype", getSubtype() );
		}
		if( getPaperSource() != null )
		{
			value.put( "paper_source", getPaperSource() );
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
		return value;
	}


	@Override
	public Uri getUri( Context context )
	{
		// With an id the URI names this one LSP print task; otherwise it names the collection of
		// them.
		if( getId() != null )
		{
			return TasksContract.getLspPrintTaskUri( context, getId() );
		}
		else
		{
			return TasksContract.getLspPrintTasksUri( context );
		}
	}


	@Override
	public void readFromParcel( Parcel input )
	{
		// super reads the base fields first; the options follow in writeToParcel's order.
		super.readFromParcel( input );
		// readValue is given a null class loader; Integer values still come back as Integer, and a
		// written null comes back as null.
		copies = (Integer) input.readValue( null );
		nup = (Integer) input.readValue( null );
		duplex = input.readString();
		color = (Integer) input.readValue( null );
		collation = (Integer) input.readValue( null );
		// subtype and description sit between collation and paperSource; moving either of them on
		// only one side would shift every later string.
		subtype = input.readString();
		description = input.readString();
		paperSource = input.readString();
		paperSize = input.readString();
		staple = input.readString();
		holePunch = input.readString();
		outputBin = input.readString();
	}


	/**
	 * Uses the same order as readFromParcel. Every option is always written, null included, so the
	 * stream lines up with the reader whether or not an option is set.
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
		dest.writeString( subtype );
		dest.writeString( description );
		dest.writeString( paperSource );
		dest.writeString( paperSize );
		dest.writeString( staple );
		dest.writeString( holePunch );
		dest.writeString( outputBin );
	}


	/**
	 * type is assigned after reading, so the rebuilt object is LSP_PRINT whatever readFromParcel
	 * leaves in it.
	 */
	public LspPrintTask( Parcel in )
	{
		super();

		readFromParcel( in );
		type = "LSP_PRINT";
	}

	/**
	 * The Parcelable framework rebuilds LSP print tasks and arrays of them through this creator.
	 */
	public static final Parcelable.Creator<LspPrintTask>	CREATOR	= new Parcelable.Creator<LspPrintTask>()
																	{
																		@Override
																		public LspPrintTask createFromParcel( Parcel in )
																		{
																			return new LspPrintTask( in );
																		}


																		@Override
																		public LspPrintTask[] newArray( int size )
																		{
																			return new LspPrintTask[size];
																		}
																	};


	/**
	 * Takes the shared fields through TaskInfo's copy constructor and marks the task LSP_PRINT;
	 * its options stay null.
	 */
	public LspPrintTask( TaskInfo task )
	{
		super( task );
		type = "LSP_PRINT";
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	/**
	 * The plain accessors that follow neither check nor convert, and any of them may return null.
	 */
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


	public String getDescription()
	{
		return description;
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


	public String getSubtype()
	{
		return subtype;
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


	public void setDescription( String description )
	{
		this.description = description;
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


	public void setSubtype( String subtype )
	{
		this.subtype = subtype;
	}
}
