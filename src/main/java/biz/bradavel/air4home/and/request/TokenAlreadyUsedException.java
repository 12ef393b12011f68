/*
 * ParseResponseException subtype for reply code 0x06 from the token requests; AirRequest.parse
 * rethrows it keeping its type.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class TokenAlreadyUsedException extends ParseResponseException {
    private static final long serialVersionUID
            = 3678212416129729829L;

    public TokenAlreadyUsedException() {
    }
}
