/*
 * Kinds of row: server, device, printer, job, print preview, job policy.
 */
package app.model;

public enum BriroTiaType {
	RowServerInfo,
	RowDeviceInfo,
	RowPrinterInfo,
	RowJob,
	RowPrintPreview,
	RowJobPolicy
}
