package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * The connection failed while a request was pending.
 */
public class NetworkException extends RequestException {
}
