/*
 * ParseResponseException subtype that VerifyPinRequest throws when the device replies with code
 * 0x02.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class PinWrongException extends ParseResponseException {
    private static final long serialVersionUID
            = 1478322416129629829L;

    public PinWrongException() {
    }
}
