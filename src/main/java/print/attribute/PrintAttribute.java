package print.attribute;

import json.JsonName;

/**
 * Holds one print attribute as a name, value and modification triple, serialized under those three
 * JSON keys.
 */
public class PrintAttribute {

    @JsonName("name")
    private String name;
    @JsonName("value")
    private String value;
    @JsonName("modification")
    private String modification;

    public PrintAttribute(String name, String value, String modification) {
        this.name = name;
        this.value = value;
        this.modification = modification;
    }
}
