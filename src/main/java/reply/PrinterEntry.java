/*
 * Describes one named printer setting with an optional value, a value-type keyword, a group and an
 * interface kind that start unset and that setters can replace, and a list of option strings.
 * Every constructor funnels into the three-argument one, which validates the name and the type;
 * the int form stores the number as its decimal text. Entries are equal by name alone, whatever
 * their values.
 */
package reply;

import java.util.ArrayList;
import java.util.List;

public class PrinterEntry {

	protected String name;
	protected String value;
	protected String valueType;
	protected OptionalValue group;
	protected InterfaceType interfaceType;
	protected ArrayList<String> options;

	public PrinterEntry(String name) {
		this(name, null, "UNKNOWN");
	}

	public static boolean isValidValueType(String valueType) {
		return (valueType.equals("UNKNOWN") || valueType.equals("RANGE")
				|| valueType.equals("ENUMERATED") || valueType.equals("QUOTED STRING") || valueType
				.equals("STRING"));
	}

	public PrinterEntry(String name, int value) {
		this(name, String.valueOf(value), "UNKNOWN");
	}

	public PrinterEntry(String name, String value) {
		this(name, value, "UNKNOWN");
	}

	public PrinterEntry(String name, String value, String valueType) {
		// An empty name or one holding a space is rejected, but tabs and other whitespace pass.
		if ((name.length() == 0) || (name.contains(" ")))
			throw new IllegalArgumentException("name is invalid");
		if (!isValidValueType(valueType))
			throw new IllegalArgumentException("valueType is invalid");
		this.name = name;
		this.value = value;
		this.valueType = valueType;
		this.group = new OptionalValue();
		this.interfaceType = new InterfaceType();
		this.options = new ArrayList<>();
	}

	public void addOption(String option) {
		this.options.add(option);
	}

	/**
	 * Returns the live list, so changes made through it alter this entry's options.
	 */
	public List<String> getOptions() {
		return this.options;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public String getValueType() {
		return this.valueType;
	}

	public boolean equals(Object obj) {
		if ((this.name.equals(((PrinterEntry) obj).getName())))
			return true;
		return false;
	}

	public boolean hasValue() {
		return (this.value != null);
	}

	public void setGroup(OptionalValue group) {
		this.group = group;
	}

	public void setInterfaceType(InterfaceType type) {
		this.interfaceType = type;
	}

	public String toString() {
		return hasValue() ? this.name + "=" + this.value : this.name;
	}
}
