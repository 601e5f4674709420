/*
 * Fixes the attribute name to "nUp"; value and modification pass through.
 */
package print.attribute;

public class NupAttribute extends PrintAttribute {

	public NupAttribute(String value, String modification) {
		super("nUp", value, modification);
	}
}
