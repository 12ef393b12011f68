/*
 * Failure listener for GetKeyRequest. Every path disconnects and reports onError to the
 * ValueCallback. Unlike the other error listeners it does not check for NeedPairingException, so a
 * parse failure of that type is also reported as a plain error.
 */
package biz.bradavel.air4home.and;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;

import app.lormetro.request.Request;

import control.protocol.ControlRequest;

class SessionRequestCallback implements ControlRequest.ErrorListener {
    final SessionKeyTask task;

    SessionRequestCallback(SessionKeyTask task) { this.task = task; }

    @Override
    public void onRequestFailed(Request request, RequestException e) {
        task.manager.disconnect();
        task.callback.onError();
    }

    @Override
    public void onParseFailed(Request request, byte[] bytes, ParseResponseException e) {
        // Any parse failure, whatever its type, is handled the same way as a request failure or a
        // timeout.
        task.manager.disconnect();
        task.callback.onError();
    }

    @Override
    public void onTimeout(Request request) {
        task.manager.disconnect();
        task.callback.onError();
    }
}
