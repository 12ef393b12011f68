package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * A fragmented TLV whose fragment header could not be read.
 */
public class ParseFragmentedException extends Exception {
}
