package it.cybenex.controldevicelibrary.lormetro.exception;

/**
 * A TLV type code outside the known ones.
 */
public class TypeUnknownException extends Exception {
}
