/*
 * Base for requests that send a command frame and decode its reply. sendCommand stores the command
 * id and builds the outgoing bytes. parse checks that the reply echoes that id, keeps the next
 * byte as responseId and hands the rest to the subclass's parsePayload. The constructor routes the
 * base Request callbacks into this class's own listeners and adds responseId to results.
 */
package control.protocol;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;

import app.lormetro.request.Request;

public abstract class ControlRequest<T> extends Request<T> {

	protected byte commandId;
	protected byte responseId;
	public interface ResponseListener<T> {
		void onResponse(T result, byte responseId);
	}
	protected ResponseListener<T> replyListener;
	public interface ErrorListener {
		void onRequestFailed(Request requestSent, RequestException error);
		void onParseFailed(Request requestRead, byte[] errorData, ParseResponseException error);
		void onTimeout(Request request);
	}
	protected ErrorListener errorListener;

	// Constructor

	public ControlRequest() {
		super();

		// responseId is read from the field at callback time, so it holds whatever the latest
		// parse call stored. With no listener set, the result is dropped.
		setResponseListener(new Request.ResponseListener<T>() {
			@Override
			public void onResult(T result) {
				if (replyListener != null) replyListener.onResponse(result, responseId);
			}
		});
		setListener(new RequestListener() {
			@Override
			public void onRequestError(Request requestSent, RequestException error) {
				if (errorListener != null) errorListener.onRequestFailed(requestSent, error);
			}
			@Override
			public void onParseError(Request requestRead, byte[] errorData, ParseResponseException error) {
				if (errorListener != null) errorListener.onParseFailed(requestRead, errorData, error);
			}
			@Override
			public void onTimeout(Request request) {
				if (errorListener != null) errorListener.onTimeout(request);
			}
		});
	}


	@Override
	public T parse(byte[] data) throws ParseResponseException {
		try {
			ControlPacket controlPacket = ControlPacket.parse(data);
			if (controlPacket.getMessageId() != commandId) throw new ParseResponseException();

			// A reply with only the id byte has a null value, so this line throws and the catch
			// turns that into ParseResponseException.
			responseId = controlPacket.getValue()[0];

			// Example: reply {0x10, 2, 9, 9} to command 0x10 gives responseId 2 and payload {9,
			// 9}, while {0x10, 2} gives a null payload.
			int resultValueSize = controlPacket.getValue().length - 1;
			if (resultValueSize > 0) {
				byte[] value = new byte[resultValueSize];
				System.arraycopy(controlPacket.getValue(), 1, value, 0, value.length);
				return parsePayload(responseId, value);
			} else {
				return parsePayload(responseId, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ParseResponseException) throw ((ParseResponseException) e);
			else throw new ParseResponseException();
		}
	}

	public abstract T parsePayload(byte responseId, byte[] value) throws ParseResponseException;

	/**
	 * Example: id 0x10 with value {7} sends {0x10, 7}, and a null value sends just {0x10}.
	 */
	public void sendCommand(byte id, byte[] value) {
		commandId = id;
		if (value != null) {
			byte[] dataToSend = new byte[1 + value.length];
			dataToSend[0] = id;
			System.arraycopy(value, 0, dataToSend, 1, value.length);
			setData(dataToSend);
		} else setData(new byte[]{id});
	}

	public void setErrorListener(ErrorListener el) { errorListener = el; }

	public void setResponseListener(ResponseListener<T> replyListener) {
		this.replyListener = replyListener;
	}



}
