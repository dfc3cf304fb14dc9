/*
 * A Retrofit converter factory backed by Gson. For each request or response type, it asks Gson for
 * a TypeAdapter and wraps it in GsonRequestBodyConverter or GsonResponseBodyConverter. The
 * no-argument create builds a Gson that writes booleans through
 * DataJsonConverter.BooleanSerializer. CloudClient uses that create, so booleans in its request
 * bodies take that form.
 */
package com.brirotro.sdk.upload2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.brirotro.sdk.data.DataJsonConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {
    /**
     * Creates an instance whose {@link Gson} serializes booleans with
     * {@link DataJsonConverter.BooleanSerializer}.
     */
    public static GsonConverterFactory create() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        DataJsonConverter.BooleanSerializer serializer = new DataJsonConverter.BooleanSerializer();
        // Registered for both Boolean.class and Boolean.TYPE because Gson looks up boxed and
        // primitive booleans by separate types; registering only one would leave the other on
        // default output.
        gsonBuilder.registerTypeAdapter(Boolean.class, serializer);
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, serializer);
        return create(gsonBuilder.create());
    }

    public static GsonConverterFactory create(Gson gson) {
        // A null Gson fails here, at creation, instead of at the first conversion.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    public final Gson gson;

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The annotations are ignored; the adapter depends only on the declared type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}
