/*
 * Wraps an InputStream with a background thread that reads it byte by byte into a bounded queue,
 * and serves reads from that queue without waiting. The constructor starts the thread at once. The
 * read methods and available drain or measure the queue, and close stops the thread and closes the
 * source. The fill thread sets the failed flag on an error or at the end of the source, and after
 * that the read methods and available throw IOException.
 */
package com.syvoria.unica;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;

class PrefetchInputStream extends InputStream {
    InputStream source;

    /**
     * Holds at most 80000 bytes; put past that waits until the reader drains the queue.
     */
    ArrayBlockingQueue<Byte> buffer = new ArrayBlockingQueue<Byte>(80000);
    /**
     * volatile, so the reading thread sees a failure recorded by the fill thread.
     */
    volatile boolean failed;
    Thread fillThread;
    boolean finished;

    @Override
    public int read() throws IOException {
        if (failed)
            throw new IOException();
        // An empty queue returns -1 at once, even while the fill thread is still running.
        if (buffer.size() > 0) {
            Byte b = buffer.poll();
            // The mask maps the signed byte to 0..255; for example, byte -1 becomes 255, which
            // cannot be confused with end of stream.
            return b & 0xFF;
        }
        return -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (failed)
            throw new IOException();
        if (buffer.size() > 0) {
            // Copies only what is queued now; for example, len 100 with 30 bytes queued returns
            // 30.
            int m = Math.min(len, buffer.size());
            for (int i = 0; i < m; i++) {
                Byte bb = buffer.poll();
                b[off + i] = bb.byteValue();
            }
            return m;
        }
        return -1;
    }

    public PrefetchInputStream(InputStream source) {
        super();
        this.source = source;
        // Fill the buffer from the source in the background
        fillThread = new Thread(){
            @Override
            public void run() {
                int b;
                while (! finished) {
                    try {
                        b = PrefetchInputStream.this.source.read();
                        // Reaching the end of the source marks the stream failed as well as
                        // finished.
                        if (b == -1) {
                            finished = true;
                            failed = true;
                        }
                        else {
                            buffer.put((byte)b);
                        }
                    } catch (InterruptedException ie) {
                        // close interrupts a blocked put; the loop ends without marking the stream
                        // failed.
                        finished = true;
                    } catch (IOException ioe) {
                        Log.e("WIFI", "WrapperInputStream.... FILLING THREAD 1" + ioe.getLocalizedMessage());
                        finished = true;
                        failed = true;
                    } catch (IllegalStateException ise) {
                        Log.e("WIFI", "WrapperInputStream.... FILLING THREAD 2" + ise.getLocalizedMessage());
                        finished = true;
                        failed = true;
                    }
                }
            }
        };
        fillThread.start();
    }

    @Override
    public int available() throws IOException {
        if (failed)
            throw new IOException();
        return buffer.size();
    }

    @Override
    public void close() throws IOException {
        finished = true;
        fillThread.interrupt();
        source.close();
    }
}
