/*
 * A random-access file wrapper for writing bytes and reading them back in chunks of 102400 bytes.
 * write and readChunk are synchronized and share one file pointer, so a write continues from
 * wherever the last seek or read left it.
 */
package cn.com.elrotor.xhncommon.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class ChunkedFile implements Serializable, Closeable {
    private static final long serialVersionUID = 5008547036026915997L;

    public static final int CHUNK_SIZE = 100 * 1024;

    RandomAccessFile file;
    long position;

    public class Chunk {
        public byte[] data;
        public int size;
    }

    public ChunkedFile() throws IOException {
        this("", 0);
    }

    public ChunkedFile(String fileName, long startPosition) throws IOException {
        // Mode rw creates the file if it is missing; the pointer starts at startPosition.
        this.file = new RandomAccessFile(fileName, "rw");
        this.position = startPosition;
        file.seek(startPosition);
    }

    public synchronized int write(byte[] bytes, int offset, int length) {
        // Returns length on success, or -1 if the write fails, instead of throwing.
        int result = length;
        try {
            file.write(bytes, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public synchronized Chunk readChunk(long from) throws IOException {
        Chunk chunk = new Chunk();
        chunk.data = new byte[CHUNK_SIZE];
        try {
            file.seek(from);
            // size is the number of bytes actually read: less than CHUNK_SIZE near the end and -1
            // at end of file. The buffer is always full length.
            chunk.size = file.read(chunk.data);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return chunk;
    }

    public long length() throws IOException {
        Long result = 0L;
        try {
            result = file.length();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public void close() throws IOException {
        file.close();
    }
}
