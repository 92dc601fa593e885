// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: the answer to getUserData.
package com.amazon.device.iap.model;

public class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;

    public UserDataResponse(String requestId, UserData userData, RequestStatus requestStatus) {
        this.requestId = requestId;
        this.userData = userData;
        this.requestStatus = requestStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
