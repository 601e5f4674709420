/*
 * Base state shared by the print option classes: protected fields with plain getters and setters,
 * plus a constructor that gives every field a default. Subclasses read the fields directly when
 * copying to a task and call the setters when loading one. A field a subclass never sets keeps its
 * default. No setter checks or normalises its argument.
 */
package com.dranotia.mobile.print.mobileprintcore.model.options;

public abstract class PrintOptions
{
	/**
	 * Duplex is held as a free string; DUPLEX_OFF is the default.
	 */
	public static final String DUPLEX_OFF = "one-sided";
	public static final String DUPLEX_LONG = "two-sided-long-edge";
	public static final String DUPLEX_SHORT = "two-sided-short-edge";
	
	protected int copies;
	protected boolean collation;
	protected boolean color;
	protected int nUp;
	protected String duplex;
	/**
	 * Exposed as getAccounting and setAccounting rather than by the field name.
	 */
	protected boolean accountingOn;
	protected String accountingId;
	protected String paperSource;
	protected String paperSize;
	protected String staple;
	protected String holePunch;
	protected String outputBin;
	protected String orientation;
	
	/**
	 * Subclass constructors run this first through the implicit super call, so their null-guarded
	 * copies fall back to these values.
	 */
	public PrintOptions()
	{
		setCopies(1);
		setCollation(false);
		setColor(true);
		setNUp(1);
		setDuplex(DUPLEX_OFF);
		setAccountingId("");
		setAccounting(false);
		
		setPaperSource("TRAY1");
		
		// Empty rather than null, so getPaperSize returns the empty string until a caller sets a
		// size.
		setPaperSize("");
		
		setStaple("OFF");
		setHolePunch("OFF");
		setOutputBin("UPPER");
		setOrientation("PORTRAIT");
	}
	
	public boolean getAccounting()
	{
		return accountingOn;
	}
	
	public String getAccountingId()
	{
		return accountingId;
	}
	
	public boolean getCollation()
	{
		return collation;
	}
	
	public boolean getColor()
	{
		return color;
	}
	
	public int getCopies()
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
	
	public int getNUp()
	{
		return nUp;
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
	
	public void setAccounting(boolean accounting)
	{
		accountingOn = accounting;
	}
	
	public void setAccountingId(String accountingId)
	{
		this.accountingId = accountingId;
	}
	
	public void setCollation(boolean collation)
	{
		this.collation = collation;
	}
	
	public void setColor(boolean color)
	{
		this.color = color;
	}
	
	/**
	 * No range check: zero or negative counts are stored as given.
	 */
	public void setCopies(int copies)
	{
		this.copies = copies;
	}
	
	public void setDuplex(String duplex)
	{
		this.duplex = duplex;
	}
	
	public void setHolePunch(String holePunch)
	{
		this.holePunch = holePunch;
	}
	
	/**
	 * Stored as given with no check, so zero or negative values pass through to the task
	 * unchanged.
	 */
	public void setNUp(int nUp)
	{
		this.nUp = nUp;
	}
	
	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}
	
	public void setOutputBin(String outputBin)
	{
		this.outputBin = outputBin;
	}
	
	public void setPaperSize(String paperSize)
	{
		this.paperSize = paperSize;
	}
	
	public void setPaperSource(String paperSource)
	{
		this.paperSource = paperSource;
		
	}
	
	public void setStaple(String staple)
	{
		this.staple = staple;
	}
}
