/*
 * Turns a comma-separated list of duplex option names into a fixed canonical set and order, held
 * by one lazily created instance.
 */
package app.printer;

import java.util.ArrayList;

public class DuplexOptions {

	private static DuplexOptions instance; 
	
	private ArrayList<String> options = new ArrayList<String>();
	
	private DuplexOptions() {
		options = loadOptions();
	}
	
	public static DuplexOptions getInstance() {
		
		if(null == instance) {
			instance = new DuplexOptions();
		}
		return instance;
	}
	
	/**
	 * The insertion order here sets the output order of buildOptionString.
	 */
	private ArrayList<String> loadOptions() {
		
		ArrayList<String> availableOptions = new ArrayList<String>();
		try {

			availableOptions.add("OFF");
			availableOptions.add("ON");
			availableOptions.add("LEFT");
			availableOptions.add("TOP");
			availableOptions.add("BOTTOM");
			availableOptions.add("RIGHT");		
			availableOptions.add("TOPDUAL");
			availableOptions.add("LEFTDUAL");
			availableOptions.add("BOTTOMDUAL");
			availableOptions.add("RIGHTDUAL");
			availableOptions.add("AUTO");
			availableOptions.add("FRONT");
			availableOptions.add("BACK");
			availableOptions.add("DUAL");
			availableOptions.add("DOUBLEDUAL");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return availableOptions;
	}
	
	/**
	 * Keeps only inputs that match a known option after trimming and uppercasing, emits them in
	 * list order without duplicates, and puts OFF first. For example, "top, on, foo" gives
	 * "OFF,ON,TOP", and null or empty input gives "OFF".
	 */
	public String buildOptionString(String items) {

		if (items == null) {
			items = "";
		}

		ArrayList<String> orderedChoices = new ArrayList<String>();
		// Substring test: input such as "ONOFF" suppresses the leading OFF even though it matches
		// no option.
		if (!items.toUpperCase().contains("OFF")) {
			orderedChoices.add("OFF");
		}

		String[] inputChoices = items.split(",");

		int numChoices = inputChoices.length;
		int standardChoices = options.size();

		for (int x = 0; x < standardChoices; x++) {
			String choice = options.get(x);

			for (int y = 0; y < numChoices; y++) {
				if (choice.equals(inputChoices[y].trim().toUpperCase())) {
					orderedChoices.add(choice);
					break;
				}
			}
		}

		String returnChoices = orderedChoices.toString().replace("[", "")
				.replace(" ", "").replace("]", "");
		return returnChoices;
	}
}
