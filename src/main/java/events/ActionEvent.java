/*
 * Carries one event between a component and EventHandler.handleEvent in seven shared slots plus a
 * consumed flag. Each slot answers to many accessor names, so a value set under one name can be
 * read under any other. Setting a slot under a second name replaces the first value.
 */
package events;

/**
 * The event a component passes to EventHandler.handleEvent. Senders and receivers name the same
 * parts differently: the event code (action, code, id, event type, action id, type), an int value
 * (value, comp id, start page, filter, int data), a text (value, label, selected name, nickname,
 * new name, url, detail, user name), an extra text (the password), a long id (provider, server,
 * target, long data), a position and a payload object.
 */
public class ActionEvent {
    /**
     * Backs every event-code accessor, from getAction through getType.
     */
    private int action;
    private int value;
    private String text;
    private String extra;
    private long targetId;
    private int position;
    private Object data;
    private boolean consumed;

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getCode() { return action; }
    public void setCode(int code) { action = code; }
    public int getId() { return action; }
    public void setId(int id) { action = id; }
    public int getEventType() { return action; }
    public void setEventType(int type) { action = type; }
    public int getActionId() { return action; }
    public void setActionId(int id) { action = id; }
    public int getType() { return action; }
    public void setType(int type) { action = type; }

    /**
     * Boxes the int slot, so it never returns null and returns 0 when nothing has set it.
     */
    public Integer getValue() { return value; }
    public void setValue(int value) { this.value = value; }
    public int getIntData() { return value; }
    public void setCompId(int compId) { value = compId; }
    public void setStartPage(int page) { value = page; }
    public int getFilter() { return value; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /**
     * The overload picks the slot by argument type: setValue(5) fills the int slot that getIntData
     * reads, while setValue("5") fills the text slot that getText reads.
     */
    public void setValue(String value) { text = value; }
    public String getLabel() { return text; }
    public String getSelectedName() { return text; }
    public void setNickname(String name) { text = name; }
    public void setNewName(String name) { text = name; }
    public void setUrl(String url) { text = url; }
    public String getDetail() { return text; }
    public String getUsername() { return text; }
    public String getUserName() { return text; }

    /**
     * The password lives in its own slot, so a user name in the text slot and a password can
     * travel in one event.
     */
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getPassword() { return extra; }

    /**
     * The overload splits by type here as well: setId(3) writes the event code, while setId(3L)
     * writes the long id that getProviderId and getServerId read.
     */
    public void setId(long id) { targetId = id; }
    public void setTargetId(long id) { targetId = id; }
    public long getProviderId() { return targetId; }
    public long getServerId() { return targetId; }
    public long getLongData() { return targetId; }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    /**
     * The payload and provider setters all replace the same object slot, so a later setProvider
     * discards an earlier setPayload.
     */
    public Object getPayload() { return data; }
    public void setPayload(Object data) { this.data = data; }
    public void setProvider(Object provider) { data = provider; }
    public void setServiceProvider(Object provider) { data = provider; }

    public void consume() { consumed = true; }
}
