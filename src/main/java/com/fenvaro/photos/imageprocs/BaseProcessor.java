package com.fenvaro.photos.imageprocs;

/**
 * A processor of one edit state, run as numbered steps.
 */
public abstract class BaseProcessor {
    protected final String stateJson;
    protected final RequestType requestType;

    protected BaseProcessor(String stateJson, RequestType requestType) {
        this.stateJson = stateJson;
        this.requestType = requestType;
    }

    protected abstract void dispatch(int step);
}
