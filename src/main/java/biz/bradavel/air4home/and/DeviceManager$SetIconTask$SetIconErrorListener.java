package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.request.NeedPairingException;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;

import app.lormetro.request.Request;

import control.protocol.ControlRequest;

/**
 * Every failure path disconnects before it reports, so no connection is left open after a failed
 * icon change.
 */
class DeviceManager$SetIconTask$SetIconErrorListener implements ControlRequest.ErrorListener {
    final DeviceManager$SetIconTask task;

    DeviceManager$SetIconTask$SetIconErrorListener(DeviceManager$SetIconTask task) {
        this.task = task;
    }

    @Override
    public void onRequestFailed(Request request, RequestException exception) {
        task.deviceManager.disconnect();
        task.callback.onError();
    }

    @Override
    public void onParseFailed(Request request, byte[] data, ParseResponseException exception) {
        task.deviceManager.disconnect();

        // A pairing failure found while parsing gets its own callback, so the caller can start
        // pairing instead of showing a generic error.
        if (exception instanceof NeedPairingException) {
            task.callback.onNeedPairing();
        } else {
            task.callback.onError();
        }
    }

    @Override
    public void onRequestSent(Request request) {
        task.deviceManager.disconnect();
        task.callback.onError();
    }
}
