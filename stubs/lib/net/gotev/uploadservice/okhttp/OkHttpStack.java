// Stand-in for OkHttpStack of net.gotev:uploadservice-okhttp, which no reachable registry serves.
// RMGM sets UploadService.HTTP_STACK = new OkHttpStack(OkHttpClient); this HttpStack for
// uploadservice 3.3 sends each upload for real through the okhttp3 client it is given.
package net.gotev.uploadservice.okhttp;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.http.BodyWriter;
import net.gotev.uploadservice.http.HttpConnection;
import net.gotev.uploadservice.http.HttpStack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class OkHttpStack implements HttpStack {

    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpConnection createNewConnection(String method, String url) throws IOException {
        return new OkHttpStackConnection(mClient, method, url);
    }

    private static class OkHttpStackConnection implements HttpConnection {

        private final OkHttpClient mClient;
        private final String mMethod;
        private final Request.Builder mRequestBuilder;
        private MediaType mContentType;
        private long mBodyLength = -1;
        private Response mResponse;

        OkHttpStackConnection(OkHttpClient client, String method, String url) {
            mClient = client;
            mMethod = method;
            mRequestBuilder = new Request.Builder().url(url);
        }

        @Override
        public HttpConnection setHeaders(List<NameValue> requestHeaders) throws IOException {
            for (NameValue header : requestHeaders) {
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    mContentType = MediaType.parse(header.getValue());
                }
                mRequestBuilder.header(header.getName(), header.getValue());
            }
            return this;
        }

        @Override
        public HttpConnection setTotalBodyBytes(long totalBodyBytes, boolean isFixedLengthStreamingMode) {
            // -1 lets okhttp send the body chunked.
            mBodyLength = isFixedLengthStreamingMode ? totalBodyBytes : -1;
            return this;
        }

        @Override
        public ServerResponse getResponse(final RequestBodyDelegate delegate) throws IOException {
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mContentType;
                }

                @Override
                public long contentLength() {
                    return mBodyLength;
                }

                @Override
                public void writeTo(final BufferedSink sink) throws IOException {
                    delegate.onBodyReady(new BodyWriter() {
                        @Override
                        public void write(byte[] bytes) throws IOException {
                            sink.write(bytes);
                        }

                        @Override
                        public void write(byte[] bytes, int lengthToWriteFromStart) throws IOException {
                            sink.write(bytes, 0, lengthToWriteFromStart);
                        }

                        @Override
                        public void flush() throws IOException {
                            sink.flush();
                        }
                    });
                }
            };

            mResponse = mClient.newCall(mRequestBuilder.method(mMethod, body).build()).execute();

            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            for (String name : mResponse.headers().names()) {
                headers.put(name, mResponse.header(name));
            }
            return new ServerResponse(mResponse.code(), mResponse.body().bytes(), headers);
        }

        @Override
        public void close() {
            if (mResponse != null) {
                mResponse.close();
            }
        }
    }
}
