/*
 * Submits a list of document URIs to one print service, one after another. setService starts with
 * the first URI. Each submit creates a task record through TaskManager and starts a FileCopyTask
 * that copies the document into the task's URI; this class, as the copy listener, moves to the
 * next URI when that copy completes. URIs whose mimetype the service rejects are skipped and
 * counted. The outer listener is called once, after the last URI, with that item's result, URI and
 * exception. setOptions and setListener must come before setService, which begins submitting at
 * once.
 */
package app.imaging3;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.print.adapters.PaperTrayItem;
import app.printer.FileNameUtils;
import app.printer.PrinterFormatSupport;
import app.printer.UriUtils;
import app.brirotia.BriroTiaSettings;

import capability.ViewAction;

import com.dranotia.mobile.print.mobileprintcore.model.services.JobOptions;
import com.dranotia.mobile.print.mobileprintcore.model.services.ServiceProvider;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.IppPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.LspPrintTask;
import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskManager;

import java.util.List;

public class PrintJobSubmitter implements FileCopyTask.CopyListener
{
	private final Context context;
	private final List<Uri> uris;
	private FileCopyTask.CopyListener listener;
	private ServiceProvider service;
	/**
	 * Position in uris of the document being submitted; tryNext advances it before checking for
	 * more.
	 */
	private int index = 0;
	/**
	 * Number of URIs skipped for an unsupported type; compared with index at the end to detect
	 * that none could be printed.
	 */
	private int unsupportedCount = 0;
	private String mimetype = null;
	private Integer copies = 1;
	private boolean color = true;
	private Integer nUp = 1;
	private JobOptions.DuplexOption duplex = JobOptions.DuplexOption.ONE_SIDED;
	private String accountingId = "";
	private PaperTrayItem paperSourceProvider = null;
    private String orientation = null;

	/**
	 * Static, so it holds the latest copy task started by any instance and is replaced on each
	 * submission.
	 */
	private static FileCopyTask currentCopyTask = null;

	public PrintJobSubmitter(Context ctx, List<Uri> uriList) {
		context = ctx;
		uris = uriList;
		index = 0;
		unsupportedCount = 0;
	}

	private void submitIpp(Uri uri) {

		// A mimetype from setOptions applies to every URI; when it is null or empty, each URI's
		// own type is looked up.
		String mime = mimetype;

		if (mime == null || mime.isEmpty()) {
			mime = UriUtils.getMimeType(context, uri);
		}

		// A rejected type skips this document through tryNext, passing an empty-message exception
		// and the source URI in place of a task URI.
		if (!service.isSupportedMimetype(mime, context)) {
			unsupportedCount++;
			tryNext(-1, uri, new Exception(""));
			return;
		}

		if (!PrinterFormatSupport.isFormatSupported(service, mime)) {
			unsupportedCount++;
			tryNext(-1, uri, new Exception(""));
			return;
		}


		Uri taskUri = null;
		try {

			IppPrintTask task = new IppPrintTask();

			// Each job option is written only when the service does not report it as UNAVAILABLE;
			// otherwise its setter is not called.
			if (!service.getCapabilities().getSupportsColor().equals(ViewAction.UNAVAILABLE)) {
				task.setColor(color ? 1 : 0);
			}

			if (!service.getCapabilities().getSupportsCopies().equals(ViewAction.UNAVAILABLE)) {
				task.setCopies(copies);
			}

			if (!service.getCapabilities().getSupportsNUp().equals(ViewAction.UNAVAILABLE)) {
				task.setNup(nUp);
			}

			if (!service.getCapabilities().getSupportsDuplex().equals(ViewAction.UNAVAILABLE)) {
				task.setDuplex(JobOptions.DuplexOption.toValue(duplex));
			}

			if(service.getCapabilities().getSupportsBango()) {
				task.setAccountingId(accountingId);
				// Accounting is marked on only for a non-empty id; a null or empty id is still
				// stored, with accounting off.
				if(!TextUtils.isEmpty(accountingId)) {
					task.setAccountingOn(1);
				} else {
					task.setAccountingOn(0);
				}
			}

			if(service.getCapabilities().getSupportsPaperTray()) {
				// paperSourceProvider must be set through setOptions before a service with paper
				// tray support is used, since it is dereferenced here.
				task.setPaperSource(paperSourceProvider.getTray());
			}

			// Staple, hole punch and output bin come from the service's own options, not from
			// setOptions.
			if(service.getCapabilities().getSupportsStaple()){
				task.setStaple(service.getOptions().getStaple());
			}

			if(service.getCapabilities().getSupportsHolePunch()){
				task.setHolePunch(service.getOptions().getHolePunch());
			}

			if(service.getCapabilities().getSupportsOutputBin()){
				task.setOutputBin(service.getOptions().getOutputBin());
			}

			task.setOrientation(orientation);

			task.setServiceId((int) service.getId());
			task.setTitle(FileNameUtils.getFileName(context, uri));
			task.setProgress(-1);
			task.setStatus(1);
			task.setMimetype(mime);

			String destinationName = service.getName();
			String destinationDesc = service.getDescription();
			// Falls back to the description when the service name is null or empty.
			task.setDestinationName((TextUtils.isEmpty(destinationName) ? destinationDesc : destinationName));

			taskUri = TaskManager.getInstance().insertTask(context, task);
			// When held jobs are not OFF, the held-job settings are copied under the task id, the
			// path without "/tasks/Ipp/". For example, "/tasks/Ipp/42" gives the key "42".
			if(!BriroTiaSettings.getSelectedOption().equals("OFF"))
			{
				String path = taskUri.getPath();
				BriroTiaSettings.switchPrefs(path.replace("/tasks/Ipp/", ""));
			}

		} catch (Exception ex) {
			// A failure here moves on through tryNext, so the remaining URIs are still submitted and
			// the listener is called after the last one.
			ex.printStackTrace();
			tryNext(-1, uri, ex);
			return;
		}

		// The copy runs on an AsyncTask and calls onComplete here when done, which continues the
		// chain.
		if (taskUri != null) {
			//copy the file
			currentCopyTask = new FileCopyTask(context);
			currentCopyTask.setListener(this);
			currentCopyTask.execute(taskUri, uri);
		}

	}

	private void submitLsp(Uri uri) {

		String mime = mimetype;

		if (mime == null || mime.isEmpty()) {
			mime = UriUtils.getMimeType(context, uri);
		}

		// Only the service's own mimetype check applies here; the printer format check made in
		// submitIpp is not repeated.
		if (!service.isSupportedMimetype(mime, context)) {
			unsupportedCount++;
			tryNext(-1, uri, new Exception(""));
			return;
		}

		Uri taskUri = null;
		try {

			LspPrintTask task = new LspPrintTask();

			if (!service.getCapabilities().getSupportsColor().equals(ViewAction.UNAVAILABLE)) {
				task.setColor(color ? 1 : 0);
			}

			if (!service.getCapabilities().getSupportsCopies().equals(ViewAction.UNAVAILABLE)) {
				task.setCopies(copies);
			}

			if (!service.getCapabilities().getSupportsNUp().equals(ViewAction.UNAVAILABLE)) {
				task.setNup(nUp);
			}

			if (!service.getCapabilities().getSupportsDuplex().equals(ViewAction.UNAVAILABLE)) {
				task.setDuplex(JobOptions.DuplexOption.toValue(duplex));
			}

			task.setServiceId((int) service.getId());
			task.setTitle(FileNameUtils.getFileName(context, uri));
			task.setProgress(-1);
			task.setStatus(1);
			task.setMimetype(mime);

			String destinationName = service.getName();
			String destinationDesc = service.getDescription();
			task.setDestinationName((TextUtils.isEmpty(destinationName) ? destinationDesc : destinationName));

			taskUri = TaskManager.getInstance().insertTask(context, task);

			if (taskUri != null) {
				//copy the file
				currentCopyTask = new FileCopyTask(context);
				currentCopyTask.setListener(this);
				currentCopyTask.execute(taskUri, uri);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			tryNext(-1, uri, ex);
			return;
		}

	}


	/**
	 * Advances to the next URI and submits it by service type, with any type other than IPP direct
	 * going through submitLsp. After the last URI, the outer listener gets this call's arguments.
	 * If every URI was skipped as unsupported, for example three of three, unsupportedCount equals
	 * index and the exception becomes not_supported.
	 */
	private void tryNext(Integer result, Uri taskUri, Exception ex) {
		index++;
		if (index < uris.size()) {
			if(service.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT) {
				submitIpp(uris.get(index));
			} else {
				submitLsp(uris.get(index));
			}
		} else if (listener != null) {
			Exception e = ex;
			if(unsupportedCount == index ) {
				e = new Exception("not_supported");
			}
			listener.onComplete(result, taskUri, e);
		}
	}

	public void setService(ServiceProvider srv) {
		service = srv;
		// Starts submitting at the current index right away, so uris must be non-empty. A type
		// that is neither IPP direct nor one of the two LSP types submits nothing.
		if(service.getType() == ServiceProvider.ProviderType.TYPE_IPP_DIRECT) {
			submitIpp(uris.get(index));
		} else if ((service.getType() == ServiceProvider.ProviderType.TYPE_LSP_PREMISE) ||
				(service.getType() == ServiceProvider.ProviderType.TYPE_LSPSAAS)) {
			submitLsp(uris.get(index));
		}

	}

	public void setOptions(
			String mimeType,
			Integer copies_,
			boolean color_,
			Integer nUp,
			JobOptions.DuplexOption duplex_,
			String accountingId_,
			PaperTrayItem paperSourceProvider_,
			String orientation_
	) {
		mimetype = mimeType;
		// A null copies value resets to 1, while a null nUp or duplex keeps the value already
		// held, for example from an earlier setOptions call.
		copies = (copies_ == null ? 1 : copies_);
		color = color_;
		this.nUp = (nUp == null ? this.nUp : nUp);
		duplex = (duplex_ == null ? this.duplex : duplex_);
		accountingId = accountingId_;
		paperSourceProvider = paperSourceProvider_;
		orientation = orientation_;
	}

	@Override
	public void onProgress(Integer i) {

	}

	@Override
	public void onComplete(Integer result, Uri taskUri, Exception ex) {
		// result is -1 for a finished copy, 1 for a failed one or 0 for a cancel, as FileCopyTask
		// produces them.
		tryNext(result, taskUri, ex);
	}

	public void setListener(FileCopyTask.CopyListener onCompleteListener)
	{
		listener = onCompleteListener;
	}

}
