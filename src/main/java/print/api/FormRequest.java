/*
 * POST request carrying a URL-encoded form that subclasses fill in their constructors.
 */
package print.api;

import java.util.HashMap;

public abstract class FormRequest extends PostRequest {
	
	private HashMap<String, String> formFields;

	protected FormRequest(String path) {
		super(path);
		formFields = new HashMap<String, String>();
		setContentType("application/x-www-form-urlencoded");
	}
	
	protected void addFormField(String name, String value) {
		formFields.put(name, value);
	}
	
	public HashMap<String, String> getFormFields() {
		// Returns a copy, so callers cannot alter the stored fields.
		return new HashMap<String, String>(formFields);
	}
}
