/*
 * Carries an operation's JSON result, image count and a status of OK, CONTINUE or ERROR.
 */
package app.capture.result;

import org.json.JSONObject;

public class OperationResult {
    public enum ResultCode {
        CONTINUE, ERROR, OK
    }

    public JSONObject jsonResult = new JSONObject();
    public int imageCount = 0;

    /**
     * Starts as OK, so a new result counts as complete until setError or setContinue changes it.
     */
    public OperationResult.ResultCode rc = OperationResult.ResultCode.OK;
    /**
     * Only setError fills statusStr; setContinue leaves any earlier text in place.
     */
    public String statusStr = null; //set by setError

    public void setError(String statusStr) {
        this.statusStr = statusStr;
        rc = OperationResult.ResultCode.ERROR;
    }

    public JSONObject getJSON() {
        return jsonResult;
    }

    public boolean isComplete() {
        return OperationResult.ResultCode.OK == rc;
    }

    public boolean isContinue() {
        return OperationResult.ResultCode.CONTINUE == rc;
    }

    public boolean isError() {
        return OperationResult.ResultCode.ERROR == rc;
    }

    public void setContinue() {
        rc = OperationResult.ResultCode.CONTINUE;
    }

}
