package com.alsavio.jalankita;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that reports the running count of bytes written.
 */
@SuppressWarnings("deprecation")
public class AndroidMultiPartEntity extends MultipartEntity {
    private final ProgressListener mListener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            private long mTransferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                mTransferred += len;
                mListener.transferred(mTransferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                mTransferred++;
                mListener.transferred(mTransferred);
            }
        });
    }

    public interface ProgressListener {
        void transferred(long num);
    }
}
