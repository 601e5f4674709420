/*
 * Mutable holder for one device's display data, its provider id and whether it is selected in a
 * list; boxed fields stay null until set.
 */
package app.model;

public class DeviceRecord {
    private String modelName;
    private String name;
    private String location;
    private Integer serial;
    private String serialNumber;
    private Integer count;
    /**
     * Defaults to -1, the same value Analytics treats as no stored position.
     */
    private Integer lastKnownPosition = -1;
    /**
     * Boxed, so null means no id was assigned yet.
     */
    private Long id;
    private boolean selected;

    public String getName() {
        return name;
    }

    /**
     * Returns the serialNumber string set through setSerial.
     */
    public String getSerial() {
        return serialNumber;
    }

    public String getLocation() {
        return location;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getLastKnownPosition() {
        return lastKnownPosition;
    }

    public String getModelName() {
        return modelName;
    }

    public Long getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setLastKnownPosition(Integer lastKnownPosition) {
        this.lastKnownPosition = lastKnownPosition;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Stores into serialNumber, which getSerial reads back.
     */
    public void setSerial(String serialNumber){
        this.serialNumber = serialNumber;
    }
}
