package json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds Gson-backed converters for request bodies and for response bodies, for any type.
 */
public final class GsonConverterFactory extends Converter.Factory {
	/**
	 * Create an instance using {@code gson} for conversion. Encoding to JSON
	 * will use UTF-8.
	 */
	public static GsonConverterFactory create(Gson gson) {
		// A null Gson is rejected here instead of at the first conversion.
		Objects.requireNonNull(gson, "gson == null");
		return new GsonConverterFactory(gson);
	}

	/**
	 * Create an instance using a default {@link Gson} instance for conversion.
	 * Encoding to JSON will use UTF-8.
	 */
	public static GsonConverterFactory create() {
		return create(new Gson());
	}

	private final Gson gson;

	private GsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
			Retrofit retrofit) {
		// The adapter is resolved from the configured Gson, so its registered type adapters and
		// settings apply.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonRequestBodyConverter<>(gson, adapter);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter<>(gson, adapter);
	}
}
