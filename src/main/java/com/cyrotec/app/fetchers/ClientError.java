package com.cyrotec.app.fetchers;

/**
 * A transport error: type 2 no network, 5 socket timeout, others as APIRunnable gives them.
 * message and errorMessage hold the same text.
 */
public class ClientError {
    public int type;
    public String message;
    public String errorMessage;

    public ClientError(int type, String message) {
        this.type = type;
        this.message = message;
        this.errorMessage = message;
    }
}
