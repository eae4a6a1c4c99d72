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

public final class n_2<T> extends TypeAdapter<T> {
    public final Gson a;
    public final TypeAdapter<T> b;
    public final Type c;

    public n_2(Gson gson, TypeAdapter<T> delegate, Type declaredType) {
        this.a = gson;
        this.b = delegate;
        this.c = declaredType;
    }

    // Uses the value's runtime class when the declared type is a plain class or a type variable
    public static Type e(Type declaredType, Object value) {
        // A null value keeps the declared type, since there is no runtime class to look at.
        return value != null && (declaredType instanceof Class || declaredType instanceof TypeVariable) ? value.getClass() : declaredType;
    }

    // Follows SerializationDelegatingTypeAdapter delegation down to the innermost adapter and checks
    // whether it is a ReflectiveTypeAdapterFactory.Adapter
    public static boolean f(TypeAdapter<?> adapter) {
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
        return this.b.read(reader);
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        TypeAdapter adapter = this.b;
        Type runtimeType = e(this.c, value);
        // Only a runtime type that differs from the declared one triggers a second lookup;
        // otherwise the declared delegate is used.
        if (runtimeType != this.c) {
            TypeAdapter runtimeAdapter = this.a.getAdapter(TypeToken.get(runtimeType));
            // The declared delegate wins only when the runtime adapter is a
            // ReflectiveTypeAdapterFactory.Adapter and the delegate chain does not end in one.
            if (runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter && !f(this.b)) {
                adapter = this.b;
            } else {
                adapter = runtimeAdapter;
            }
        }

        adapter.write(writer, value);
    }
}
