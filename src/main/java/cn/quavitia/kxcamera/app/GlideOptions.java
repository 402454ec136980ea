/*
 * Options subclass that re-declares the inherited chaining methods with GlideOptions as their
 * return type. Each override forwards its arguments to the superclass method of the same name and
 * casts the result, so a chain started on a GlideOptions keeps this type. GlideRequestManager
 * applies any other kind of options to a new instance of this class before handing them on.
 */
package cn.quavitia.kxcamera.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.l;

public final class GlideOptions extends com.bumptech.glide.u.h_2 implements Cloneable {
    @Override
    public GlideOptions a(com.bumptech.glide.u.a<?> options) {
        // Each cast here succeeds only when the superclass method returns an instance of this
        // class; any other result throws ClassCastException at the call.
        return (GlideOptions) super.a(options);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @Override
    public GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    public GlideOptions clone() {
        // The copy is cast back so a chain can continue on it with the subclass return types.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions f(Class<?> decodeClass) {
        return (GlideOptions) super.f(decodeClass);
    }

    @Override
    public GlideOptions g(j_2 diskCacheStrategy) {
        return (GlideOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideOptions i() {
        return (GlideOptions) super.i();
    }

    @Override
    public GlideOptions j(l downsampleStrategy) {
        return (GlideOptions) super.j(downsampleStrategy);
    }

    @Override
    public GlideOptions k(int resourceId) {
        return (GlideOptions) super.k(resourceId);
    }

    @Override
    public GlideOptions l() {
        return (GlideOptions) super.l();
    }

    @Override
    public GlideOptions Q() {
        // Unlike the other overrides, this one ignores the superclass return value and always
        // returns this same object, so it needs no cast.
        super.Q();
        return this;
    }

    @Override
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @Override
    public GlideOptions V() {
        return (GlideOptions) super.V();
    }

    @Override
    public GlideOptions W() {
        return (GlideOptions) super.W();
    }

    @Override
    public GlideOptions g0(int overrideWidth, int overrideHeight) {
        return (GlideOptions) super.g0(overrideWidth, overrideHeight);
    }

    @Override
    public GlideOptions h0(int resourceId) {
        return (GlideOptions) super.h0(resourceId);
    }

    @Override
    public GlideOptions i0(Drawable drawable) {
        return (GlideOptions) super.i0(drawable);
    }

    @Override
    public GlideOptions j0(i_2 priority) {
        return (GlideOptions) super.j0(priority);
    }

    @Override
    public <Y> GlideOptions o0(com.bumptech.glide.load.i_2<Y> option, Y value) {
        // Generic over Y, so the compiler checks the option and its value together.
        return (GlideOptions) super.o0(option, value);
    }

    @Override
    public GlideOptions p0(com.bumptech.glide.load.g_2 signature) {
        return (GlideOptions) super.p0(signature);
    }

    @Override
    public GlideOptions q0(float sizeMultiplier) {
        return (GlideOptions) super.q0(sizeMultiplier);
    }

    @Override
    public GlideOptions r0(boolean skipMemoryCache) {
        return (GlideOptions) super.r0(skipMemoryCache);
    }

    @Override
    public GlideOptions s0(n<Bitmap> transformation) {
        return (GlideOptions) super.s0(transformation);
    }

    @Override
    public GlideOptions w0(boolean isTransformationRequired) {
        return (GlideOptions) super.w0(isTransformationRequired);
    }
}
