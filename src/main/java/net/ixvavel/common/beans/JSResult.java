package net.ixvavel.common.beans;

import java.io.Serializable;

/** The answer of a JSON transaction: its data, or a message code and the error flag. */
public class JSResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object data;
    private String messageCd;
    private boolean error;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessageCd() {
        return messageCd;
    }

    public void setMessageCd(String messageCd) {
        this.messageCd = messageCd;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

}
