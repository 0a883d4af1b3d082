/*
 * Mutable holder for a request's outcome: an untyped payload, a status and an error detail. Each
 * is set separately and stays null until a setter runs.
 */
package com.alvenor.hexchest.data;

public class RequestResult {
    /**
     * Typed as Object, so readers must cast it to whatever the producer stored.
     */
    private Object payload;
    private DetailsError error;
    private ResultStatus status;

    public enum DetailsError {
        DETAILS_EXISTS, DETAILS_INVALID, DETAILS_INTERNAL
    }

    public enum ResultStatus {
        RESULT_OK, RESULT_FAIL, RESULT_OFFLINE
    }

    public Object getPayload() {
        return payload;
    }

    public DetailsError getError() {
        return error;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setError(DetailsError error) {
        this.error = error;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }
}
