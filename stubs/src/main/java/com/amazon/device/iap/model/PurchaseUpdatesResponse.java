// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: the answer to getPurchaseUpdates.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(String requestId, UserData userData, RequestStatus requestStatus,
            List<Receipt> receipts) {
        this.requestId = requestId;
        this.userData = userData;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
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

    /**
     * Amazon's response also has hasMore() for paging receipts; this stub has no paging.
     */
    public List<Receipt> getReceipts() {
        return receipts;
    }
}
