/*
 * Base for multipart/form-data POSTs that describe parts by index; by default it has zero parts
 * and rejects every index.
 */
package print.api;

public abstract class MultipartRequest extends PostRequest {

	protected MultipartRequest(String path) {
		super(path);
		setContentType("multipart/form-data");
	}
	
	public int getPartCount() {
		return 0;
	}
	
	public String getPartName(int order) throws IllegalArgumentException {
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	public String getPartType(int i) throws IllegalArgumentException {
		throw new IllegalArgumentException("index is out-of-range");
	}
	
	/**
	 * getPart(i) is sub-value 0 of part i, so overriding getPartValue alone also serves getPart.
	 */
	public Object getPart(int i) throws IllegalArgumentException {
		return getPartValue(i, 0);
	}
	
	public Object getPartValue(int i, int j) throws IllegalArgumentException {
		throw new IllegalArgumentException("index is out-of-range");
	}
}
