/*
 * Builds a POST request whose body comes from exactly one source: form params, a string, a byte
 * array, a file, or params together with named file parts. createBody first calls resolveBodyType
 * to check the sources and pick the case, then builds the matching body; interceptBody wraps a
 * body in ProgressRequestBody so upload progress reaches the callback as a ratio on the main
 * thread. buildRequest posts the inherited requestBody field with the headers and tag. A set
 * mediaType replaces the default text or octet-stream types.
 */
package com.lc.baselib.net.request;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends HttpRequest {

    private MediaType mediaType;
    private String  stringContent;
    private byte[] bytesContent;
    private File fileContent;

    /**
     * Default for byte, file and file-part bodies when mediaType is null; textType is the default
     * for string content.
     */
    private final MediaType octetType = MediaType.parse("application/octet-stream;charset=utf-8");
    private final MediaType textType = MediaType.parse("text/plain;charset=utf-8");

    // 1-params不为空 2-stringContent不为空 3-bytesContent不为空 4-fileContent不为空 5-params和fileParts都不为空
    private int bodyType =0;
    /**
     * Maps form field names to files; used only when params is also non-empty.
     */
    private Map<String, File> fileParts;



    protected PostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType, String stringContent, byte[] bytesContent, File fileContent, Map<String, File> fileParts) {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        this.stringContent = stringContent;
        this.bytesContent = bytesContent;
        this.fileContent = fileContent;
        this.fileParts = fileParts;

    }

    /**
     * Same as the other constructor but passes timeOutSec to the superclass.
     */
    protected PostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType, String stringContent, byte[] bytesContent, File fileContent, Map<String, File> fileParts, int timeOutSec) {
        super(url, tag, params, headers,timeOutSec);


        this.mediaType = mediaType;
        this.stringContent = stringContent;
        this.bytesContent = bytesContent;
        this.fileContent = fileContent;
        this.fileParts = fileParts;

    }

    /**
     * params together with fileParts count as one source (type 5), and any other content is then
     * ignored. Otherwise each set source adds one, and the last match decides bodyType.
     */
    protected void resolveBodyType(){


        int count =0;
        // fileParts without params counts as nothing, so it fails the check below.
        if (params != null && !params.isEmpty()&&fileParts != null && !fileParts.isEmpty()) {
            bodyType = 5;
            count++;
        }else{
            if (params != null && !params.isEmpty()) {
                count++;
                bodyType = 1;
            }
            if (stringContent != null) {
                count++;
                bodyType = 2;
            }

            if (bytesContent != null) {
                count++;
                bodyType = 3;
            }

            if (fileContent != null) {
                count++;
                bodyType = 4;
            }

        }

        // Exactly one source must be set: params plus stringContent gives count 2 and throws, and
        // no source at all gives 0 and throws.
        if (count <= 0||count>1) {
            throw new IllegalArgumentException("the params , content , file , bytes must has one and only one .");
        }
    }


    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be empty!");
        }

        //2、构造requestBuilder
        Request.Builder requestBuilder = new Request.Builder();

        // As in GetRequest, headers become request headers, while params become form fields.
        addHeaders(requestBuilder,headers);

        // The body is the inherited requestBody field, not a fresh createBody call.
        requestBuilder.url(url).tag(tag).post(this.requestBody);
        return requestBuilder.build();
    }

    @Override
    protected RequestBody createBody() {
        RequestBody requestBody = null;
        resolveBodyType();
        switch (bodyType) {
            case 1:
                // Plain params are sent as a multipart form, each entry one text part, not as a
                // URL-encoded body.
                MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                addFormFields(formBuilder,params);
                requestBody = formBuilder.build();
                break;
            case 2:
                // The string is encoded with the media type's charset, UTF-8 for textType.
                requestBody = RequestBody.create(this.mediaType == null ? textType : mediaType, stringContent);
                break;
            case 3:
                requestBody = RequestBody.create(this.mediaType == null ? octetType : mediaType, bytesContent);
                break;
            case 4:
                // The file is read from disk when the body is written, not here.
                requestBody = RequestBody.create(this.mediaType == null ? octetType : mediaType, fileContent);
                break;
            case 5:
                requestBody = buildMultipart();
                break;
            // Never reached, since resolveBodyType either throws or sets bodyType to 1 through 5.
            default:
                requestBody = null;
        }
        return requestBody;

    }

    @Override
    protected RequestBody interceptBody(RequestBody requestBody,final ResultCallback callback) {

        // Each chunk's counts are posted to the main thread as a ratio; 2048 of 8192 bytes gives
        // 0.25.
        ProgressRequestBody body = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(final long currentBytes, final long totalBytes) {
                httpClient.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgressRatio(currentBytes * 1f / totalBytes);
                    }
                });
            }
        });
        return body;
    }

    /**
     * Each entry becomes a text field. A null builder throws.
     */
    private void addFormFields(MultipartBody.Builder requestBuilder, Map<String, String> params) {
        if (requestBuilder == null) {
            throw new IllegalArgumentException("builder can not be null .");
        }

        // Null or empty params add no fields.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                requestBuilder.addFormDataPart(key, params.get(key));
            }
        }
    }

    private RequestBody buildMultipart() {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {

                multipartBuilder.addFormDataPart(key, params.get(key));
            }
        }

        if (fileParts != null && !fileParts.isEmpty()) {
            for (String key : fileParts.keySet()) {
                File file = fileParts.get(key);
                // The part's filename is the last path segment, e.g. b.jpg for /sdcard/a/b.jpg.
                String fileName = file.getName();
                // Every file part shares one media type, mediaType or octet-stream.
                RequestBody fileBody = RequestBody.create(mediaType == null ? octetType : mediaType, file);
                multipartBuilder.addFormDataPart(key, fileName, fileBody);
            }
        }
        return multipartBuilder.build();
    }
}
