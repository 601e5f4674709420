/*
 * Holds an interface kind that is either unset (from the no-argument constructor) or exactly
 * SERIAL or PARALLEL; an unset instance prints as the empty string and equals nothing, not even
 * another unset instance.
 */
package reply;

public class InterfaceType {

	private String value;

	public InterfaceType() {
		this.value = null;
	}

	private static boolean isValid(String value) {
		return (value.equals("SERIAL") || value.equals("PARALLEL"));
	}

	@Override
	public boolean equals(Object obj) {
		return (hasValue() && this.value.equals(((InterfaceType) obj).getValue()));
	}

	public InterfaceType(String value) {
		if (!isValid(value))
			throw new IllegalArgumentException("value is invalid");
		this.value = value;
	}

	private String getValue() {
		return this.value;
	}

	public boolean hasValue() {
		return (this.value != null);
	}

	public String toString() {
		return hasValue() ? this.value : "";
	}
}
