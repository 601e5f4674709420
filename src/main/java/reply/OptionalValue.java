/*
 * Holds a possibly absent string that prints as empty text when absent; equals holds only when
 * both sides carry equal strings.
 */
package reply;

public class OptionalValue {

	private String value;

	public OptionalValue() {
		this.value = null;
	}

	@Override
	public boolean equals(Object o) {
		return (hasValue() && this.value.equals(((OptionalValue) o).getValue()));
	}

	/**
	 * Any string passes, and null gives the same absent state as the no-argument constructor.
	 */
	public OptionalValue(String value) {
		if (!isValid(value))
			throw new IllegalArgumentException("value is invalid");
		this.value = value;
	}

	private String getValue() {
		return this.value;
	}

	private static boolean isValid(String value) {
		// Any value is accepted.
		return true;
	}

	public boolean hasValue() {
		return (this.value != null);
	}

	public String toString() {
		return hasValue() ? this.value : "";
	}
}
