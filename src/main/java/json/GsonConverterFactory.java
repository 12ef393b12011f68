package json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import g1.e_2;
import g1.m_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds Gson-backed converters: a for request bodies and b for response bodies, for any type.
 */
public final class GsonConverterFactory extends e_2.a_2 {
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
	public static GsonConverterFactory createDefault() {
		return create(new Gson());
	}

	private final Gson gson;

	private GsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	@Override
	public e_2<?, RequestBody> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
			m_2 retrofit) {
		// The adapter is resolved from the configured Gson, so its registered type adapters and
		// settings apply.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonRequestBodyConverter<>(gson, adapter);
	}

	@Override
	public e_2<ResponseBody, ?> b(Type type, Annotation[] annotations, m_2 retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new GsonResponseBodyConverter<>(gson, adapter);
	}
}
