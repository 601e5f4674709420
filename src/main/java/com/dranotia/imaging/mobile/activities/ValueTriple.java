package com.dranotia.imaging.mobile.activities;

/**
 * Three double values, stored as a comma separated string.
 */
public class ValueTriple {

    public double first;

    public double second;

    public double third;

    /**
     * Instantiates a new Value Triple
     */
    public ValueTriple() {
        reset();
    }

    private void reset() {
        this.first = 100;
        this.second = 0;
        this.third = 0;
    }
    
    /**
     * Instantiates a new Value Triple with given string
     * @param str comma separated values, or null for the default
     */
    public ValueTriple(String str) { // basically a reverse toString()
        this();
        if (str != null) {
            // A limit of 3 leaves any further commas in the third part, so "1,2,3,4" fails to
            // parse and keeps the defaults.
            String[] s = str.split(",", 3); //$NON-NLS-1$
            try {
                if (s.length == 3) {
                    double intermFirst = Double.parseDouble(s[0]);
                    double intermSecond = Double.parseDouble(s[1]);
                    double intermThird = Double.parseDouble(s[2]);
                    // Fields are set only after all three parse, so bad input never leaves a
                    // half-updated triple.
                    this.first = intermFirst;
                    this.second = intermSecond;
                    this.third = intermThird;
                }
            } catch (java.lang.NumberFormatException e) {
                // ignore exception. don't change anything
            }
        }
    }

    /**
     * check if object equals the default value
     * @return true if all values are the defaults
     */
    public boolean isDefault() {
        // The default is 100,0,0, matching reset(); exact comparison works because defaults are
        // assigned literally.
        return (100.0 == this.first && 0.0 == this.second && 0.0 == this.third);
    }

    @Override
    public String toString() {
        // Produces text like "100.0,0.0,0.0", which the string constructor parses back.
        return this.first + "," + this.second + "," + this.third; //$NON-NLS-1$
    }
}
