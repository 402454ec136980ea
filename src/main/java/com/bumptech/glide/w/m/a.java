/*
 * Wraps an object pool so that a miss is filled by a factory, returned objects are reset, and
 * objects implementing f_2 have their c_2 flag set to released on return and cleared on handout.
 * The static helpers build these wrappers: d for f_2 objects with a no-op reset, and e and f for
 * pools of ArrayList that are cleared when given back. The e_2 wrapper leaves storage to the pool
 * it was given and adds create-on-miss, reset and the released flag around its a and b calls.
 */
package com.bumptech.glide.w.m;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {
    /** No-op resetter that can be used in places where no resetting is required. */
    private static final g_2<Object> a = new g_2<Object>() {
        public void a(Object object) {
        }
    };

    private static <T extends f_2> d.h.k.e_2<T> a(d.h.k.e_2<T> pool, d_2<T> factory) {
        return b(pool, factory, c());
    }

    private static <T> d.h.k.e_2<T> b(d.h.k.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
        return new e_2<T>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> g_2<T> c() {
        // The unchecked cast holds for any T because the shared no-op never touches its argument.
        return (g_2<T>) a;
    }

    /**
     * Returns a pool limited to {@code maxPoolSize} that marks {@link f_2} objects as released
     * when they are returned and as acquired again when they are handed out.
     *
     * @param <T>     The type of object to create Factory and Pools for.
     */
    public static <T extends f_2> d.h.k.e_2<T> d(int maxPoolSize, d_2<T> factory) {
        return a(new d.h.k.g_2<T>(maxPoolSize), factory);
    }

    public static <T> d.h.k.e_2<List<T>> e() {
        // Default capacity of 20 is passed to f.
        return f(20);
    }

    public static <T> d.h.k.e_2<List<T>> f(int maxPoolSize) {
        return b(
                new d.h.k.g_2<List<T>>(maxPoolSize),
                new d_2<List<T>>() {
                    @Override
                    public List<T> a() {
                        return new ArrayList<T>();
                    }
                },
                new g_2<List<T>>() {
                    @Override
                    public void a(List<T> object) {
                        // Clearing on return means a list handed out again starts empty.
                        object.clear();
                    }
                });
    }

    private static final class e_2<T> implements d.h.k.e_2<T> {
        private final d_2<T> a;
        private final g_2<T> b;
        private final d.h.k.e_2<T> c;

        e_2(d.h.k.e_2<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @Override
        public boolean a(T instance) {
            // The flag is set before reset and storage, so c_2.c() throws on any use of the object
            // after it was returned.
            if (instance instanceof f_2) {
                ((f_2) instance).b().b(true);
            }
            b.a(instance);
            return c.a(instance);
        }

        @Override
        public T b() {
            T result = c.b();
            // A null from the wrapped pool means nothing is available for reuse, so the factory
            // makes a fresh instance.
            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", 2)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Runs for reused and newly created objects alike, clearing a released flag left from
            // an earlier return.
            if (result instanceof f_2) {
                ((f_2) result).b().b(false);
            }
            return result;
        }
    }

    public interface f_2 {
        c_2 b();
    }

    public interface d_2<T> {
        T a();
    }

    public interface g_2<T> {
        void a(T instance);
    }
}
