/*
 * Checks that RuntimeTypeWrapper writes a value with the adapter for the value's runtime class
 * when the declared adapter is Gson's reflective one. A custom declared adapter is kept for every
 * value.
 */
package v2;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import org.junit.Test;

import java.io.StringWriter;

import com.google.gson.stream.JsonWriter;

public class RuntimeTypeWrapperTest {

    static class Base {
        int a = 1;
    }

    static class Sub extends Base {
        int b = 2;
    }

    /**
     * Serializes one value through the given adapter and returns the JSON text.
     */
    private static String write(TypeAdapter<Base> adapter, Base value) throws Exception {
        StringWriter out = new StringWriter();
        adapter.write(new JsonWriter(out), value);
        return out.toString();
    }

    @Test
    public void writesASubclassWithItsOwnAdapter() throws Exception {
        Gson gson = new Gson();
        RuntimeTypeWrapper<Base> wrapper = new RuntimeTypeWrapper<>(gson, gson.getAdapter(Base.class), Base.class);
        // A Sub is written with Sub's fields, b before the inherited a, while a plain Base gives
        // only a.
        assertEquals("{\"b\":2,\"a\":1}", write(wrapper, new Sub()));
        assertEquals("{\"a\":1}", write(wrapper, new Base()));
    }

    @Test
    public void aCustomDeclaredAdapterWinsOverTheReflectiveRuntimeOne() throws Exception {
        // Writes the string custom whatever value it is given.
        TypeAdapter<Base> custom = new TypeAdapter<Base>() {
            @Override
            public void write(JsonWriter out, Base value) throws java.io.IOException {
                out.value("custom");
            }

            @Override
            public Base read(com.google.gson.stream.JsonReader in) {
                return null;
            }
        };
        RuntimeTypeWrapper<Base> wrapper = new RuntimeTypeWrapper<>(new Gson(), custom, Base.class);
        // Even for a Sub, the output comes from the custom adapter and holds none of Sub's fields.
        assertEquals("\"custom\"", write(wrapper, new Sub()));
    }
}
