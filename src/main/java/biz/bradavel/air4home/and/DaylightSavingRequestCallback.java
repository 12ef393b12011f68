/*
 * Error listener for SetDaylightSavingRequest. Every path disconnects first and then notifies the
 * task's callback: onNeedPairing for a parse failure that is a NeedPairingException, and onError
 * for a request failure, a timeout or any other parse failure.
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.request.NeedPairingException;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;

import app.lormetro.request.Request;

import control.protocol.ControlRequest;

class DaylightSavingRequestCallback implements ControlRequest.ErrorListener {
    final DaylightSavingTask task;

    DaylightSavingRequestCallback(DaylightSavingTask task) { this.task = task; }

    @Override
    public void onRequestFailed(Request request, RequestException e) {
        task.manager.disconnect();
        task.callback.onError();
    }

    @Override
    public void onParseFailed(Request request, byte[] bytes, ParseResponseException e) {
        task.manager.disconnect();
        // Pairing can only be detected here, because a NeedPairingException reaches the listener
        // as a parse failure.
        if (e instanceof NeedPairingException) {
            task.callback.onNeedPairing();
        } else {
            task.callback.onError();
        }
    }

    @Override
    public void onTimeout(Request request) {
        task.manager.disconnect();
        task.callback.onError();
    }
}
