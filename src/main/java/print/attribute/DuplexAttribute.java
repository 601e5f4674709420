/*
 * Fixes the attribute name to "duplex"; value and modification pass through.
 */
package print.attribute;

public class DuplexAttribute extends PrintAttribute {

	public DuplexAttribute(String value, String modification) {
		super("duplex", value, modification);
	}
}
