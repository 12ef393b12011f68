package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * A fragment read from a TLV that is not fragmented.
 */
public class NotFragmentedException extends Exception {
}
