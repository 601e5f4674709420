/*
 * Wraps one of eight fixed info keywords, rejects any other string at construction, and compares
 * instances by that keyword.
 */
package reply;

public class InfoType {

	private String value;

	public InfoType(String value) throws IllegalArgumentException {
		if (!isValid(value))
			throw new IllegalArgumentException("value is invalid");
		this.value = value;
	}

	private static boolean isValid(String value) {
		// Matching is exact and case-sensitive, so a lowercase or padded keyword such as "status"
		// is rejected.
		return (value.equals("ID") || value.equals("CONFIG") || value.equals("FILESYS")
				|| value.equals("MEMORY") || value.equals("PAGECOUNT") || value.equals("STATUS")
				|| value.equals("VARIABLES") || value.equals("USTATUS"));
	}

	@Override
	public boolean equals(Object obj) {
		return (hasValue() && this.value.equals(((InfoType) obj).getValue()));
	}

	private boolean hasValue() {
		return (this.value != null);
	}

	public String getValue() {
		return this.value;
	}

	public String toString() {
		return hasValue() ? this.value : "";
	}
}
