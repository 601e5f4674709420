/*
 * Extends the basic settings with accounting, paper, staple, hole punch, output bin and
 * orientation, and converts them to and from an IppPrintTask, a PrintReleaseTask or a Parcel. Each
 * task type has a constructor that reads its values and an update overload that writes them back
 * and saves the task through TaskManager, returning that call's result. The two task types take
 * different subsets: accounting and orientation go only to IppPrintTask. Paper source and size are
 * read from tasks but never written back or parcelled.
 */
package com.dranotia.mobile.print.mobileprintcore.model.options;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.PrintReleaseTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

public class FullPrintOptions extends PrintOptions implements Parcelable
{
	public static final Parcelable.Creator<FullPrintOptions> CREATOR = new Parcelable.Creator<FullPrintOptions>()
	{
		@Override
		public FullPrintOptions createFromParcel(Parcel source)
		{
			return new FullPrintOptions(source);
		}
		
		@Override
		public FullPrintOptions[] newArray(int size)
		{
			return new FullPrintOptions[size];
		}
	};
	
	/**
	 * Paper source and paper size are not written, so the task keeps its own values for them.
	 */
	public int update(Context context, IppPrintTask ippTask)
	{
		ippTask.setCopies(copies);
		ippTask.setCollation(collation ? 1 : 0);
		ippTask.setColor(color ? 1 : 0);
		ippTask.setNup(nUp);
		ippTask.setDuplex(duplex);
		
		ippTask.setAccountingId(accountingId);
		ippTask.setAccountingOn(accountingOn ? 1 : 0);
		
		ippTask.setStaple(staple);
		ippTask.setHolePunch(holePunch);
		ippTask.setOutputBin(outputBin);
		ippTask.setOrientation(orientation);
		
		return TaskManager.getInstance().updateTask(context, ippTask);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The private Parcel constructor reads these in exactly this order, so any change must be
		// made in both places. Paper source and paper size are not written.
		dest.writeInt(copies);
		dest.writeInt(collation ? 1 : 0);
		dest.writeInt(color ? 1 : 0);
		dest.writeInt(nUp);
		dest.writeString(duplex);
		dest.writeString(accountingId);
		dest.writeInt(accountingOn ? 1 : 0);
		dest.writeString(staple);
		dest.writeString(holePunch);
		dest.writeString(outputBin);
		dest.writeString(orientation);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Fields absent from the parcel keep the PrintOptions defaults, so paper source comes back
	 * as TRAY1.
	 */
	private FullPrintOptions(Parcel parcel)
	{
		// Paper size likewise comes back as the empty string set by the PrintOptions constructor.
		setCopies(parcel.readInt());
		setCollation(1 == parcel.readInt());
		setColor(1 == parcel.readInt());
		setNUp(parcel.readInt());
		setDuplex(parcel.readString());
		setAccountingId(parcel.readString());
		// The flag follows the id here because writeToParcel writes them in that order.
		setAccounting(1 == parcel.readInt());
		
		setStaple(parcel.readString());
		setHolePunch(parcel.readString());
		setOutputBin(parcel.readString());
		setOrientation(parcel.readString());
	}
	
	public FullPrintOptions(Context context, IppPrintTask ippTask)
	{
		setCopies(ippTask.getCopies());
		setCollation(1 == ippTask.getCollation());
		setColor(1 == ippTask.getColor());
		setNUp(ippTask.getNup());
		setDuplex(ippTask.getDuplex());
		
		// The id is kept only when the task flag is exactly 1; otherwise it is cleared to the
		// empty string, so an id stored on a task with accounting off is dropped.
		if (1 == ippTask.getAccountingOn())
		{
			setAccountingId(ippTask.getAccountingId());
			setAccounting(true);
		}
		else
		{
			setAccounting(false);
			setAccountingId("");
		}
		// A value the task does not have keeps the PrintOptions default.
		if (ippTask.getPaperSource() != null) setPaperSource(ippTask.getPaperSource());
		// Copied with no null check, so a null paper size on the task replaces the empty-string
		// default with null.
		setPaperSize(ippTask.getPaperSize());
		
		if (ippTask.getStaple() != null) setStaple(ippTask.getStaple());
		if (ippTask.getHolePunch() != null) setHolePunch(ippTask.getHolePunch());
		if (ippTask.getOutputBin() != null) setOutputBin(ippTask.getOutputBin());
		if (ippTask.getOrientation() != null) setOrientation(ippTask.getOrientation());
	}
	
	/**
	 * Writes a smaller set than the IppPrintTask overload: accounting, orientation and paper
	 * fields are left untouched on the task.
	 */
	public int update(Context context, PrintReleaseTask printReleaseTask)
	{
		printReleaseTask.setCopies(copies);
		printReleaseTask.setCollation(collation ? 1 : 0);
		printReleaseTask.setColor(color ? 1 : 0);
		printReleaseTask.setNup(nUp);
		printReleaseTask.setDuplex(duplex);
		printReleaseTask.setStaple(staple);
		printReleaseTask.setHolePunch(holePunch);
		printReleaseTask.setOutputBin(outputBin);
		return TaskManager.getInstance().updateTask(context, printReleaseTask);
	}
	
	/**
	 * Values are copied without null checks, so a null from the task overrides the defaults;
	 * accounting is always off and orientation keeps PORTRAIT.
	 */
	public FullPrintOptions(Context context, PrintReleaseTask printReleaseTask)
	{
		setCopies(printReleaseTask.getCopies());
		setCollation(1 == printReleaseTask.getCollation());
		setColor(1 == printReleaseTask.getColor());
		setNUp(printReleaseTask.getNup());
		setDuplex(printReleaseTask.getDuplex());
		setAccounting(false);
		setAccountingId("");
		
		setPaperSource(printReleaseTask.getPaperSource());
		setPaperSize(printReleaseTask.getPaperSize());
		
		setStaple(printReleaseTask.getStaple());
		setHolePunch(printReleaseTask.getHolePunch());
		setOutputBin(printReleaseTask.getOutputBin());
	}
}
