package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * A request that could not be sent or answered.
 */
public class RequestException extends Exception {
}
