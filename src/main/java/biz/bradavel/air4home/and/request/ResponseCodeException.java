package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

/**
 * ParseResponseException carrying the device's reply code, thrown by GetUserCountRequest for a
 * nonzero code. The code shows only through toString, for example
 * ResponseCodeException{mResponseCode=3}.
 */
public class ResponseCodeException extends ParseResponseException {
    protected int mResponseCode;

    public ResponseCodeException(int responseCode) {
        this.mResponseCode = responseCode;
    }

    @Override
    public String toString() {
        return "ResponseCodeException{" +
                "mResponseCode=" + mResponseCode +
                '}';
    }
}
