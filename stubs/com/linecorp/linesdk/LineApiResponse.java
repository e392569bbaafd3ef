// Stand-in for the LINE SDK's LineApiResponse: the outcome of a LINE API call, either its data or
// an error message.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R responseData;
    private final String errorMessage;

    private LineApiResponse(R responseData, String errorMessage) {
        this.responseData = responseData;
        this.errorMessage = errorMessage;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(String errorMessage) {
        return new LineApiResponse<>(null, errorMessage != null ? errorMessage : "error");
    }

    public boolean isSuccess() {
        return errorMessage == null;
    }

    /** The data of a successful call; throws when the call failed. */
    public R getResponseData() {
        if (!isSuccess()) {
            throw new IllegalStateException("response has no data: " + errorMessage);
        }
        return responseData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
