/*
 * Request manager subclass that makes each builder it creates a GlideRequestBuilder and each
 * options object it passes to the superclass's x(...) a GlideOptions. a(Class) constructs the
 * builders, and the remaining overrides cast the superclass results to the subclass types.
 */
package cn.quavitia.kxcamera.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.m;
import com.bumptech.glide.r.l;
import com.bumptech.glide.r.q;

public class GlideRequestManager extends m {

    public GlideRequestManager(com.bumptech.glide.c_2 glide, l lifecycle,
                               q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        // Passes the inherited fields a and b together with this manager, matching the
        // four-argument GlideRequestBuilder constructor.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    @Override
    public GlideRequestBuilder<Drawable> g() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    @Override
    public GlideRequestBuilder<Drawable> p(Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.p(bitmap);
    }

    @Override
    public GlideRequestBuilder<Drawable> q(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.q(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> r(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.r(resourceId);
    }

    @Override
    public GlideRequestBuilder<Drawable> s(String string) {
        return (GlideRequestBuilder<Drawable>) super.s(string);
    }

    @Override
    protected void x(com.bumptech.glide.u.h_2 options) {
        // Options already of this type go on unchanged. Any other kind is first applied to a fresh
        // GlideOptions through a(...), so the superclass here only ever receives GlideOptions.
        if (options instanceof GlideOptions) {
            super.x(options);
        } else {
            super.x(new GlideOptions().a(options));
        }
    }
}
