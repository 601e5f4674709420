/*
 * Holds one print setting as a name, value and modification triple for Gson, whose serialized
 * names match the field names; subclasses only fix the name.
 */
package print.attribute;

import com.google.gson.annotations.SerializedName;

public class PrintAttribute {

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;
    @SerializedName("modification")
    private String modification;

    public PrintAttribute(String name, String value, String modification) {
        this.name = name;
        this.value = value;
        this.modification = modification;
    }
}
