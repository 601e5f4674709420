/*
 * Callback that receives an event together with the name of its source.
 */
package app.base;

import events.ActionEvent;

public interface EventHandler {
    void handleEvent(String source, ActionEvent actionEvent);
}
