/*
 * Carries one error text as a serializable bean; message stays null until setMessage stores it
 * unchanged.
 */
package net.rl.obj.json.transaction;

import java.io.Serializable;

/** An error text for the JSON client. */
public class ErrorMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
