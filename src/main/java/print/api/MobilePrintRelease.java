/*
 * Builds a form POST that releases a print job, copying printer, device, paper, page and
 * impression details from a PrintJobParams into form fields. The release document id fills the
 * path placeholder. The source placeholder goes into the URL query rather than the form body.
 */
package print.api;

import print.model.PrintJobParams;

/**
 * Mobile Print Release
 */
public class MobilePrintRelease extends FormRequest {
	
	/**
	 * 
	 * @param releaseDocId
	 * 			PrintRelease Document Id
	 * @param quotaMetadata
	 * 			Print job metadata
	 * @param isPrintJob
	 * 			Is it print job
	 */

	public MobilePrintRelease(String releaseDocId,
							PrintJobParams quotaMetadata, 
							boolean isPrintJob) {

		super("/jobs/mobilePrintRelease/{releaseDocId}/releases".replaceFirst("\\{" + "releaseDocId" + "\\}", releaseDocId));

		// Checked after super because the superclass call must come first, so the path is already
		// built when this throws.
		if (quotaMetadata == null) {
			throw new IllegalArgumentException("quotaMetadata is null");
		}
		
		// userId is optional and left out of the form when null, while the other string getters
		// below are stored even if they return null.
		if (quotaMetadata.getUserId() != null) {
			addFormField("userId", quotaMetadata.getUserId());
		}
		addFormField("printerModelName", quotaMetadata.getPrinterModelName());
		addFormField("printerIpAddress", quotaMetadata.getPrinterIpAddress());
		addFormField("printerMacAddress", quotaMetadata.getPrinterMacAddress());
		addFormField("printerSerialNo", quotaMetadata.getPrinterSerialNo());
		addFormField("printerHostName", quotaMetadata.getPrinterHostName());
		addFormField("printerDomainName", quotaMetadata.getPrinterDomainName());
		addFormField("isEna", String.valueOf(quotaMetadata.isEna()));
		addFormField("mfpId", String.valueOf(quotaMetadata.getMfpId()));
		addFormField("deviceType", String.valueOf(quotaMetadata.getDeviceType()));
		addFormField("esfAppName", quotaMetadata.getEsfAppName());
		addFormField("duplex", String.valueOf(quotaMetadata.getDuplex()));
		addFormField("nUp", String.valueOf(quotaMetadata.getNUp()));
		addFormField("paperTypeId", String.valueOf(quotaMetadata.getPaperTypeId()));
		addFormField("paperSizeId", String.valueOf(quotaMetadata.getPaperSizeId()));
		addFormField("physicalPageCount", String.valueOf(quotaMetadata.getPhysicalPageCount()));
		addFormField("copyCount", String.valueOf(quotaMetadata.getCopyCount()));
		addFormField("printedState", quotaMetadata.getPrintedState());
		addFormField("color", String.valueOf(quotaMetadata.getColor()));
		addFormField("deviceMfp", String.valueOf(quotaMetadata.getDeviceMfp()));
		addFormField("deviceColor", String.valueOf(quotaMetadata.getDeviceColor()));
		addFormField("deviceDuplex", String.valueOf(quotaMetadata.getDeviceDuplex()));
		addFormField("impressions", String.valueOf(quotaMetadata.getImpressions()));
		addFormField("totalImpressions", String.valueOf(quotaMetadata.getTotalImpressions()));
		addFormField("colorImpressions", String.valueOf(quotaMetadata.getColorImpressions()));
		// jobType is only sent for print jobs; otherwise the field is absent rather than set to
		// another value.
		if (isPrintJob) {
			addFormField("jobType", "PRINT");
		}
		// source is a URL query parameter, kept apart from the form fields above.
		addParam("source", "{source}");
	}
}
