package com.bumptech.glide.w.m;

public abstract class c_2 {
    public static c_2 a() {
        return new b();
    }

    /**
     * Private constructor: only nested subclasses exist, and callers get instances from a().
     */
    private c_2() {
    }

    abstract void b(boolean isReleased);

    /**
     * Throws a {@link IllegalStateException} if the instance that owns
     * this {@link c_2} has been released and not subsequently
     * re-acquired.
     *
     * @throws IllegalStateException If {@code true} was last passed in to
     *                               {@link #b(boolean)}.
     */
    public abstract void c();

    private static class b extends c_2 {
        /**
         * Volatile so a flag set on one thread is seen by c() on another.
         */
        private volatile boolean a;
        b() {
        }

        @Override
        public void b(boolean isReleased) {
            this.a = isReleased;
        }

        @Override
        public void c() {
            if (a) {
                throw new IllegalStateException("Already released");
            }
        }
    }

}
