package net.ixvavel.common.beans;

/** The answer of a storing JSON transaction: the action done and whether the data was stored. */
public class JSStoreResult extends JSResult {

    private static final long serialVersionUID = 1L;

    private int action;
    private Boolean stored;
    private String errorMessage;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Boolean getStored() {
        return stored;
    }

    public void setStored(Boolean stored) {
        this.stored = stored;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
