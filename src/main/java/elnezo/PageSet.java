package elnezo;

import java.util.List;

/**
	PageSet:
	
	A collection of {ScannedImage} objects, and a label (user-editable).
	
	The current selected page (index) implies an active item for preview purposes.

	The pages attribute should not be null.

	The class provides accessors for its pages, and also provides the name.
 */

	public class PageSet {

		// This is the physical collection of pages in the set

		private List<ScannedImage> pages;

		/**
		 * The list is returned directly, so changes by callers alter this set.
		 */
		public List<ScannedImage> getPages () {return pages;}

		// The label is a user-settable name field, such as "Invoice" or "Bank Statement"

		private String label;

		public String getLabel () {return label;}
		public void setLabel (String newLabel) {label = newLabel;}

		// The index refers to the currently-tracked page in the set

		private int selectedIndex;

		/**
		 * Never set in this class, so it stays 0.
		 */
		public int getSelectedIndex () {return selectedIndex;}

		// Sole means of establishing a PageSet is to create from a collection of images, and an optional label
		// We assume very little here, so if no label is passed, we simply set it to blank

		public PageSet (List<ScannedImage> newValues) {
			pages = newValues;
			label = "";
		}

		// This constructor carries over the label from an old set, if supplied

		public PageSet (List<ScannedImage> newValues, PageSet original) {
			pages = newValues;
			label = original.getLabel ();
		}
	}
