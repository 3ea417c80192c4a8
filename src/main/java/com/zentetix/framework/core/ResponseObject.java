package com.zentetix.framework.core;

import java.io.InputStream;

/**
 * What an HttpBackgroundThread hands to its listener: the body of the answer, already read, or
 * null when no answer came.
 */
public class ResponseObject {

    private InputStream inputStream;

    public ResponseObject(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
