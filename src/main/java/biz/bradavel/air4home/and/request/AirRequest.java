/*
 * Base for requests to the device that wraps outgoing commands and unwraps replies. sendCommand
 * records the command and payload, then either encrypts them with the current device's security
 * data or, for the key-exchange group, sends them in clear. parse reverses this, checks the
 * reply's message id against the stored command, and hands the first value byte as reply code plus
 * the remaining bytes to the subclass's parsePayload. A 0xCC reply code makes the request rebuild
 * its message and put itself at the front of the RequestQueue instead of returning a result. On
 * the encrypted path of both methods, the device is saved through DeviceStore after its security
 * data is used.
 */
package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.DeviceAir;
import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import logging.Logger;
import control.protocol.ControlPacket;
import control.protocol.ControlRequest;
import app.lormetro.request.RequestQueue;

public abstract class AirRequest<T> extends ControlRequest<T> {

    protected static final String TAG = "AirRequest";

    /**
     * Set only after a 0xCC reply requeues this request, and cleared by every sendCommand call.
     */
    protected boolean ccMismatch;
    protected byte[] payload;
    protected byte command;

    @Override
    public T parse(byte[] message) throws ParseResponseException {

        try {
            ControlPacket cp;

            // A first byte equal to the key-exchange group marks an unencrypted reply, which is
            // parsed directly.
            if (message[0] == KeyExchangeRequest.group) {
                // unsecured message received, get data block response

                cp = ControlPacket.parse(message);
            } else {
                // A two-byte reply whose second byte is 0xCE or 0xCD is taken as the device asking
                // for pairing.
                if ((message.length == 2) && ((message[1] == (byte) 0xCE) || (message[1] == (byte) 0xCD))) {
                    Logger.error(TAG, "error need pairing");

                    throw new NeedPairingException();
                } else {
                    // secured message received, get the device
                    try {
                        // Any failure while fetching the device, decrypting or parsing becomes a
                        // plain ParseResponseException, and the device is saved only after a
                        // successful parse.
                        DeviceAir device = DeviceManager.getInstance().getDevice();

                        // decrypt the message
                        byte[] plain = SecurityHelper.getInstance().decryptMessage(message, device.getSecurityData());

                        cp = ControlPacket.parse(plain);

                        // update the database
                        DeviceStore.get().addOrUpdate(null, device);

                        Logger.debug(TAG, "packet plain: " + cp.toString());

                    } catch (Exception decryptException) {

                        throw new ParseResponseException();
                    }
                }
            }

            // command must be the same
            if (cp.getMessageId() != command) {
                throw new ParseResponseException();
            }

            // reply code is the first byte
            responseId = cp.getValue()[0];

            // On 0xCC, parse returns null instead of a result, and the request is rebuilt from its
            // stored command and payload and requeued.
            if (responseId == (byte) 0xCC) {
                Logger.warn(TAG, "wrong CC sent!");

                // resend, ahead of the other queued requests
                sendCommand(command, payload);
                // This must come after sendCommand, because sendCommand resets the flag to false.
                ccMismatch = true;

                RequestQueue.getInstance().enqueueFirst(this);

                // nothing else to do
                return null;
            }

            // remaining value is payload
            int payloadLength = 0;

            // Example: a value of {0x00, 0x12, 0x34} gives reply code 0x00 and payload {0x12,
            // 0x34}, while a value of just {0x00} passes null, so subclasses receive null when
            // nothing follows the code.
            if ((payloadLength = cp.getValue().length - 1) > 0) {
                byte[] pl = new byte[payloadLength];
                System.arraycopy(cp.getValue(), 1, pl, 0, payloadLength);

                return parsePayload(responseId, pl);
            } else {
                return parsePayload(responseId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // NeedPairingException, TokenAlreadyUsedException and DateNotSetException are rethrown
            // as fresh instances of the same type. Any other exception, including a subclass's
            // ResponseCodeException, becomes a plain ParseResponseException.
            if (e instanceof NeedPairingException) {
                throw new NeedPairingException();
            } else if (e instanceof TokenAlreadyUsedException) {
                throw new TokenAlreadyUsedException();
            } else if (e instanceof DateNotSetException) {
                throw new DateNotSetException();
            } else {
                throw new ParseResponseException();
            }
        }
    }

    @Override
    public void sendCommand(byte command, byte[] payload) {
        this.command = command;
        this.payload = payload;
        ccMismatch = false;

        // Every group except the key-exchange group goes through buildSecureMessage with the
        // current device's security data, after which the device is saved.
        if (command != KeyExchangeRequest.group) {
            // get the device
            DeviceAir device = DeviceManager.getInstance().getDevice();

            // encrypt the message
            byte[] message = SecurityHelper.getInstance().buildSecureMessage(command, payload, device.getSecurityData());

            setData(message);

            // update the database
            DeviceStore.get().addOrUpdate(null, device);
        } else {
            byte[] message;

            // only request group sent in clear
            if (payload != null) {
                // The clear message is the command byte followed by the payload: command c with
                // payload {p1, p2} becomes {c, p1, p2}, and a null payload sends just {c}.
                message = new byte[1 + payload.length];
                message[0] = command;
                System.arraycopy(payload, 0, message, 1, payload.length);
            } else {
                message = new byte[]{
                        command
                };
            }

            setData(message);
        }
    }

    /**
     * Receives the reply code and the value bytes after it, or null when no bytes follow the code.
     */
    @Override
    abstract public T parsePayload(byte replyCode, byte[] payload) throws ParseResponseException;
}
