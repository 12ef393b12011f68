/*
 * Serializes a value to JSON through a Gson TypeAdapter and wraps the bytes in an OkHttp
 * RequestBody tagged application/json with UTF-8. The bytes are collected in an in-memory okio
 * Buffer.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

final class GsonRequestBodyConverter<T extends Object> implements Converter<T, RequestBody> {
	private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Gson gson;
	private final TypeAdapter<T> adapter;

	GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	/**
	 * Suppresses the deprecation warning for the RequestBody.create(MediaType, ByteString)
	 * overload called below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public RequestBody convert(T value) throws IOException {
		okio.Buffer buffer = new okio.Buffer();
		OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
		JsonWriter jsonWriter = gson.newJsonWriter(writer);
		adapter.write(jsonWriter, value);
		// Closing flushes the writer's buffered characters into the okio Buffer; reading before
		// this would miss output.
		jsonWriter.close();
		return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
	}
}
