/*
 * Wraps another RequestBody, passing its media type and length through, and while writing routes
 * the bytes through a counting ForwardingSink that reports the running total and content length to
 * the listener after every chunk. writeTo builds a fresh CountingSink each time, so a repeated
 * write counts from zero.
 */
package com.lc.baselib.net.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    protected RequestBody delegate;
    protected ProgressListener listener;
    protected CountingSink countingSink;



    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        // A delegate that throws here yields -1, which the listener then receives as totalBytes.
        try {
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);

        delegate.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through CountingSink, so they are written and
        // counted before writeTo returns.
        bufferedSink.flush();

    }

    public interface ProgressListener {

        void onProgress(long currentBytes, long totalBytes);

    }

    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten +=byteCount;
            listener.onProgress(bytesWritten, contentLength());
        }
    }
    
}
