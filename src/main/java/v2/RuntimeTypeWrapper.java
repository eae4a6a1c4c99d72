package v2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.SerializationDelegatingTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public final class RuntimeTypeWrapper<T> extends TypeAdapter<T> {
    public final Gson context;
    public final TypeAdapter<T> delegate;
    public final Type type;

    public RuntimeTypeWrapper(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
        this.context = gson;
        this.delegate = delegate;
        this.type = declaredType;
    }

    // Uses the value's runtime class when the declared type is a plain class or a type variable
    public static Type getRuntimeTypeIfMoreSpecific(Type declaredType, Object value) {
        // A null value keeps the declared type, since there is no runtime class to look at.
        return value != null && (declaredType instanceof Class || declaredType instanceof TypeVariable) ? value.getClass() : declaredType;
    }

    // Follows SerializationDelegatingTypeAdapter delegation down to the innermost adapter and checks
    // whether it is a ReflectiveTypeAdapterFactory.Adapter
    public static boolean isReflective(TypeAdapter<?> adapter) {
        while (true) {
            if (adapter instanceof SerializationDelegatingTypeAdapter) {
                TypeAdapter next = ((SerializationDelegatingTypeAdapter) adapter).getSerializationDelegate();
                // Stops once getSerializationDelegate() returns the adapter itself, so a self-referencing wrapper cannot
                // loop forever.
                if (next != adapter) {
                    adapter = next;
                    continue;
                }
            }

            return adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
        }
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        return this.delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter adapter = this.delegate;
        Type runtimeType = getRuntimeTypeIfMoreSpecific(this.type, value);
        // Only a runtime type that differs from the declared one triggers a second lookup;
        // otherwise the declared delegate is used.
        if (runtimeType != this.type) {
            TypeAdapter runtimeAdapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // The declared delegate wins only when the runtime adapter is a
            // ReflectiveTypeAdapterFactory.Adapter and the delegate chain does not end in one.
            if (runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter && !isReflective(this.delegate)) {
                adapter = this.delegate;
            } else {
                adapter = runtimeAdapter;
            }
        }

        adapter.write(writer, value);
    }
}
