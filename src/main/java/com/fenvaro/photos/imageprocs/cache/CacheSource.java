package com.fenvaro.photos.imageprocs.cache;

/**
 * A source whose results can be kept in a cache, keyed by its request type.
 */
public interface CacheSource<Req> {
}
