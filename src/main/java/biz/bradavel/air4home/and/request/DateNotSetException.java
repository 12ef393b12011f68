/*
 * ParseResponseException subtype that the token requests throw for reply code 0x07;
 * AirRequest.parse rethrows it keeping its type.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class DateNotSetException extends ParseResponseException {
    private static final long serialVersionUID
            = 3678212431129721229L;

    public DateNotSetException() {
    }
}
