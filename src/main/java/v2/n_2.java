package v2;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import s2.u_2;

public final class n_2<T> extends u_2<T> {
    public final s2.e_2 a;
    public final u_2<T> b;
    public final Type c;

    public n_2(s2.e_2 gson, u_2<T> delegate, Type declaredType) {
        this.a = gson;
        this.b = delegate;
        this.c = declaredType;
    }

    // Uses the value's runtime class when the declared type is a plain class or a type variable
    public static Type e(Type declaredType, Object value) {
        // A null value keeps the declared type, since there is no runtime class to look at.
        return value != null && (declaredType instanceof Class || declaredType instanceof TypeVariable) ? value.getClass() : declaredType;
    }

    // Follows l_2 delegation down to the innermost adapter and checks whether it is a k_2.b_2
    public static boolean f(u_2<?> adapter) {
        while (true) {
            if (adapter instanceof l_2) {
                u_2 next = ((l_2) adapter).e();
                // Stops once e() returns the adapter itself, so a self-referencing wrapper cannot
                // loop forever.
                if (next != adapter) {
                    adapter = next;
                    continue;
                }
            }

            return adapter instanceof k_2.b_2;
        }
    }

    @Override
    public T b(a3.a_2 reader) throws IOException {
        return this.b.b(reader);
    }

    @Override
    public void d(a3.c writer, T value) throws IOException {
        u_2 adapter = this.b;
        Type runtimeType = e(this.c, value);
        // Only a runtime type that differs from the declared one triggers a second lookup;
        // otherwise the declared delegate is used.
        if (runtimeType != this.c) {
            u_2 runtimeAdapter = this.a.l(z2.a_2.b(runtimeType));
            // The declared delegate wins only when the runtime adapter is a k_2.b_2 and the
            // delegate chain does not end in one.
            if (runtimeAdapter instanceof k_2.b_2 && !f(this.b)) {
                adapter = this.b;
            } else {
                adapter = runtimeAdapter;
            }
        }

        adapter.d(writer, value);
    }
}
