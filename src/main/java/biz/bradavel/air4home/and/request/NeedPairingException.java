package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

/**
 * Exception is thrown when device (producer) is not aware of consumer encryption keys, this means
 *  the devices are not paired.
 */
public class NeedPairingException extends ParseResponseException {
    private static final long serialVersionUID
            = 3678212416129729829L;

    /**
     * AirRequest.parse throws this for a two-byte reply whose second byte is 0xCE or 0xCD.
     */
    public NeedPairingException() {

    }
}
