/*
 * Carries the outcome of one fetch: a success flag, the HTTP status, a ClientError, the parsed
 * response data and, with the second constructor, the response headers. needRetry and rawBytes are
 * set by neither constructor, so they stay false and null until the caller assigns them.
 */
package com.cyrotec.app.fetchers;

import org.apache.http.Header;

public class DataResponse {
    /**
     * Header name constant that callers can pass to getHeader.
     */
    public final static String TOKEN_HEADER = "X-Token";
    public boolean success;
    public ClientError clientError;
    public int httpStatusCode;
    public boolean needRetry;
    public byte[] rawBytes;

    public Object responseData;
    Header[] headers;

    public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData) {
        this.success = success;
        this.httpStatusCode = httpStatusCode;
        this.clientError = clientError;
        this.responseData = responseData;
        this.headers = null;
    }

    public DataResponse(boolean success, int httpStatusCode, ClientError clientError, Object responseData, Header[] headers) {
        this.success = success;
        this.httpStatusCode = httpStatusCode;
        this.clientError = clientError;
        this.responseData = responseData;
        this.headers = headers;
    }

    /**
     * Returns the value of the first header whose name matches exactly, case included, by
     * String.equals. Returns null when headers were not supplied (first constructor), when the
     * name is null, or when nothing matches.
     */
    public String getHeader(String headerName) {
        if (headers == null || headerName == null) {
            return null;
        }
        for (Header header : headers) {
            if (header.getName().equals(headerName)) {
                return header.getValue();
            }
        }
        return null;
    }

}
