package com.ralvavan.dp.connection.error;

/**
 * A failed request to the kiosk server: no answer, or an error answer with its message.
 */
public class ConnectionError extends Exception {

    /**
     * The HTTP status of the answer, or -1 when there was none. The catalogue reader also uses 200
     * when an answer came but could not be read.
     */
    private final int code;

    /**
     * @param message text that can be shown to the user
     * @param code the HTTP status of the answer, or -1 when the server did not answer
     */
    public ConnectionError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
