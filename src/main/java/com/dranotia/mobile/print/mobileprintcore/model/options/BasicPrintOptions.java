/*
 * Holds the basic print settings of an LspPrintTask and carries them across a Parcel. The task
 * constructor copies values in, and update writes them back and saves the task through
 * TaskManager. writeToParcel and the private Parcel constructor must use the same field order.
 */
package com.dranotia.mobile.print.mobileprintcore.model.options;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

public class BasicPrintOptions extends PrintOptions implements Parcelable
{
	public static final Parcelable.Creator<BasicPrintOptions> CREATOR = new Parcelable.Creator<BasicPrintOptions>()
	{
		@Override
		public BasicPrintOptions createFromParcel(Parcel source)
		{
			return new BasicPrintOptions(source);
		}
		
		@Override
		public BasicPrintOptions[] newArray(int size)
		{
			return new BasicPrintOptions[size];
		}
	};
	
	/**
	 * Booleans are stored on the task as 1 or 0; the result is whatever TaskManager.updateTask
	 * returns.
	 */
	public int update(Context context, LspPrintTask ippTask)
	{
		ippTask.setCopies(copies);
		ippTask.setCollation(collation ? 1 : 0);
		ippTask.setColor(color ? 1 : 0);
		ippTask.setNup(nUp);
		ippTask.setDuplex(duplex);
		return TaskManager.getInstance().updateTask(context, ippTask);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Read back in this exact order by the private Parcel constructor.
		dest.writeInt(copies);
		dest.writeInt(collation ? 1 : 0);
		dest.writeInt(color ? 1 : 0);
		dest.writeInt(nUp);
		dest.writeString(duplex);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	private BasicPrintOptions(Parcel parcel)
	{
		setCopies(parcel.readInt());
		// Any stored value other than 1 reads back as false.
		setCollation(1 == parcel.readInt());
		setColor(1 == parcel.readInt());
		setNUp(parcel.readInt());
		setDuplex(parcel.readString());
	}
	
	public BasicPrintOptions(Context context, LspPrintTask printTask)
	{
		setCopies(printTask.getCopies());
		// The task holds these flags as ints and only exactly 1 counts as true, so 2 or -1 becomes
		// false.
		setCollation(1 == printTask.getCollation());
		setColor(1 == printTask.getColor());
		setNUp(printTask.getNup());
		setDuplex(printTask.getDuplex());
	}
}
