package com.foxykeep.datadroid.exception;

/**
 * Stand-in for DataDroid's RestClientException: thrown by NetworkConnection when the server answers
 * with a status outside 2xx. The message holds the status code and reason.
 */
public class RestClientException extends Exception {

    public RestClientException(String message) {
        super(message);
    }
}
