package it.cybenex.controldevicelibrary.controlProtocol.exception;

/**
 * Bytes that do not form a control packet.
 */
public class ParsePacketException extends Exception {
}
