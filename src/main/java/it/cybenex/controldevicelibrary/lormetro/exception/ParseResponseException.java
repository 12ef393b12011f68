package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * A reply that could not be read as the request expected.
 */
public class ParseResponseException extends Exception {
}
