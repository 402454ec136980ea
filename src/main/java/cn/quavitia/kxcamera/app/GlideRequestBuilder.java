/*
 * Request builder subclass whose overrides let a chain of calls keep GlideRequestBuilder as its
 * static type. Each override calls the superclass method of the same name with the same arguments
 * and casts the result back. Instances are made by GlideRequestManager.a(Class), whose other
 * builder-returning methods cast to this type. Two methods are added rather than overridden:
 * noTransition forwards to h(), and withBitmapTransform forwards to Y(...), both with the same
 * cast.
 */
package cn.quavitia.kxcamera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.i_2;
import com.bumptech.glide.l;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.m;

public class GlideRequestBuilder<TranscodeType> extends l<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as GlideRequestManager, can create
     * builders; all four arguments go straight to the superclass.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, m requestManager,
                        Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> r0(boolean skipMemoryCache) {
        // As in every override here, the cast holds only if the superclass returns an instance of
        // this class; any other result raises ClassCastException at this call.
        return (GlideRequestBuilder<TranscodeType>) super.r0(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> U0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.U0(sizeMultiplier);
    }


    @Override
    public GlideRequestBuilder<TranscodeType> s0(n<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.s0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V0(com.bumptech.glide.n<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.V0(transitionOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> w0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.w0(isTransformationRequired);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> x0(com.bumptech.glide.u.g_2<TranscodeType> requestListener) {
        // x0 and K0 both take a listener typed to TranscodeType, so the compiler rejects a
        // listener written for a different result type.
        return (GlideRequestBuilder<TranscodeType>) super.x0(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.u.a<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy is cast back so configuration can continue on it through the subclass methods.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g(j_2 diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    /**
     * Not an override: gives a named entry point to the superclass method h() and casts its result
     * like the rest.
     */
    public GlideRequestBuilder<TranscodeType> noTransition() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i() {
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j(com.bumptech.glide.load.q.d.l downsampleStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.j(downsampleStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.k(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l() {
        return (GlideRequestBuilder<TranscodeType>) super.l();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> K0(com.bumptech.glide.u.g_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.K0(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L0(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.L0(bitmap);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> M0(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.M0(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> N0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.N0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> O0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.O0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> P0(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.P0(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V() {
        return (GlideRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> W() {
        return (GlideRequestBuilder<TranscodeType>) super.W();
    }

    public GlideRequestBuilder<TranscodeType> withBitmapTransform(n<Bitmap> bitmap) {
        // Not an override: forwards the transformation to the superclass method Y() and casts the
        // result.
        return (GlideRequestBuilder<TranscodeType>) super.Y(bitmap);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> e0(Class<Y> resourceClass,
                                                     n<Y> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(resourceClass, transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g0(int overrideWidth, int overrideHeight) {
        // Width and height are forwarded unchanged and in that order.
        return (GlideRequestBuilder<TranscodeType>) super.g0(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i0(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.i0(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j0(i_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.j0(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> o0(com.bumptech.glide.load.i_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.o0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> p0(com.bumptech.glide.load.g_2 signature) {
        return (GlideRequestBuilder<TranscodeType>) super.p0(signature);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> q0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(sizeMultiplier);
    }
}
