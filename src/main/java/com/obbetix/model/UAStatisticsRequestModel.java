/*
 * Holds one statistics request's JSON parameters together with a success flag, which stays false
 * until setSuccess is called.
 */
package com.obbetix.model;

import org.json.JSONObject;

public class UAStatisticsRequestModel {
    private JSONObject mParams;
    
    private boolean mSuccess = false;
    
    public UAStatisticsRequestModel(JSONObject params) {
        mParams = params;
    }
    
    public JSONObject getParams() {
        return mParams;
    }
    
    public void setParams(JSONObject params) {
        mParams = params;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }
    
    public boolean getSuccess() {
        return mSuccess;
    }

}
