/*
 * Describes a document upload as an 11-part multipart POST, holding the stream and metadata given
 * at construction. A caller walks indexes 0 to getPartCount()-1 and passes the same index to
 * getPartName, getPartType and getPartValue, so the three switches must stay aligned. Part 0 is
 * the file and has two sub-values, the stream and its filename.
 */
package print.api;

import java.io.InputStream;
import print.settings2.DocumentMetadata;

public class UploadDocument extends MultipartRequest {
	private final InputStream			stream;
	private final DocumentMetadata		metadata;

	/**
	 * Uploads the specified document.
	 * 
	 * @param stream
	 *            The document being uploaded.
	 * @param documentMetadata
	 *            The document metadata.
	 */

	//POST
	public UploadDocument(InputStream stream, DocumentMetadata documentMetadata) throws IllegalArgumentException {

		super("/users/{user}/printdocs");
		
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		if (documentMetadata == null) {
			throw new IllegalArgumentException("documentMetadata is null");
		}
		// An empty filename is rejected; a null filename throws NullPointerException from length()
		// instead.
		if (documentMetadata.getFilename().length() == 0) {
			throw new IllegalArgumentException("documentMetadata.filename is null");
		}
		this.stream = stream;
		metadata = documentMetadata;
		addParam("source", "{source}");
	}

	@Override
	public Object getPartValue(int i, int j) throws IllegalArgumentException {
		switch (i) {
			case 0:		//file
				switch (j) {
					// For the file part, j 0 gives the stream and j 1 the filename.
					case 0:
						return stream;
					case 1:
						return metadata.getFilename();
				}
				// Any other j for part 0 breaks out and returns the title below; parts 1 to 10
				// ignore j.
				break;
			case 1:		//title
				return metadata.getTitle();
			case 2:		//description
				return metadata.getDescription();
			case 3:		//email
				return metadata.getEmail();
			case 4:		//duplex
				// duplex and asynchronous are returned as their getters give them, while color,
				// nUp, copies and priority are converted with String.valueOf.
				return metadata.getDuplex();
			case 5:		//color
				return String.valueOf(metadata.getColor());
			case 6:		//nUp
				return String.valueOf(metadata.getNUp());
			case 7:		//copies
				return String.valueOf(metadata.getCopies());
			case 8:		//priority
				return String.valueOf(metadata.getPriority());
			case 9:		//mimeType
				return metadata.getMimeType();
			case 10:	//asynchronous
				return metadata.getAsynchronous();
			default:
				throw new IllegalArgumentException("index is out-of-range");
		}
	
		// other sub-indexes of the file part fall back to the title
		return metadata.getTitle();
	}
	
	@Override
	public int getPartCount() {
		// Must equal the number of indexes handled by the three switches, 0 to 10.
		return 11;
	}
	
	@Override
	public String getPartName(int i) throws IllegalArgumentException {
		switch (i) {
			case 0:
				return "file";
			case 1:
				return "title";
			case 2:
				return "description";
			case 3:
				return "email";
			case 4: 
				return "duplex";	
			case 5:
				return "color";
			case 6:
				return "nUp";	
			case 7:
				return "copies";	
			case 8:
				return "priority";
			case 9:
				return "mimeType";
			case 10:
				return "asynchronous";
			default:
				throw new IllegalArgumentException("index is out-of-range");
		}
	}
	
	@Override
	public String getPartType(int i) throws IllegalArgumentException {
		switch (i) {
			case 0: 
				// Only part 0 is reported as a stream body; parts 1 to 10 are all string bodies.
				return "InputStreamBody";
			case 1: 
			case 2: 
			case 3: 
			case 4: 
			case 5: 
			case 6: 
			case 7: 
			case 8: 
			case 9: 
			case 10:
				return "StringBody";
			default:
				throw new IllegalArgumentException("index is out-of-range");
		}
	}
}
