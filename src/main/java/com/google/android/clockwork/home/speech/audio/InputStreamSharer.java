/*
 * Lets several readers consume one underlying stream, each at its own pace, by copying the
 * stream's bytes into a fixed ring buffer addressed by absolute byte count. getInputStream counts
 * open readers and opens a new underlying stream through the provider whenever the count is zero.
 * Each MultiMicInputStream keeps its own next index. When a reader has caught up with everything
 * read so far, it takes the write lock and pulls one block from the underlying stream for all
 * readers; otherwise it copies from the ring under the read lock. The last close releases the
 * underlying stream, but mNumBytesRead keeps counting across streams.
 */
package com.google.android.clockwork.home.speech.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides multiple readers on the same input stream.
 *
 * <p>This is only shared for streams that have the same input stream parameters and when there are
 * readers of the input stream at the same time.  If another reader is started after all current
 * readers have closed, they will get a new stream.
 */
public class InputStreamSharer {
    public static final String TAG = InputStreamSharer.class.getSimpleName();

    /**
     * We maintain a ring buffer containing the last N bytes of audio data read from the
     * underlying input stream.
     */
    private final byte[] mAudioBytes;

    /**
     * Interface for getting new audio inputstreams
     */
    public interface InputStreamProvider {
        /**
         * Gets a new inputstream.
         */
        InputStream newInputStream();
    }

    private final InputStreamProvider mInputStreamProvider;

    /**
     * Largest block pulled from the underlying stream per fill; read also caps it at the distance
     * to the end of the ring, so one fill never wraps.
     */
    private final int mReadSize;

    /**
     * An object to multiplex access to the maximum read index (mNumBytesRead)
     * to support multiple MicReaders accessing the microphone..
     */
    private ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock(true);

    /**
     * mMicInputStream is the shared underlying input stream.  It is only changed
     * while holding the lock on this object and when there are no open streams.  So,
     * if mOpenStreams is nonzero, it is safe to access mMicInputStream without that lock.
     */
    private InputStream mMicInputStream;

    /**
     * mNumBytesRead tracks the maximum index written to the output stream.
     */
    private int mNumBytesRead = 0;

    /**
     * mEof is set once the underlying stream returns no more data.  It needs to be read inside
     * locks on the same call frame as the locks on mNumBytesRead.
     */
    private boolean mEof = false;

    /**
     * Number of readers handed out and not yet closed, guarded by this object's monitor;
     * getInputStream and close use it to decide when to open or close mMicInputStream.
     */
    private int mOpenStreams = 0;

    public InputStreamSharer(InputStreamProvider streamProvider, int audioBufferSize,
            int blockReadSize) {
        // audioBufferSize must be positive, because every absolute index is mapped into this array
        // with a modulo; it also bounds how far a reader can lag before it loses data.
        mAudioBytes = new byte[audioBufferSize];
        mInputStreamProvider = streamProvider;
        mReadSize = blockReadSize;
    }

    /**
     * Gets an input stream on the shared buffer data.
     *
     * <p>If indexOfFirstByteToRead is -1, the new InputStream starts at the
     * current read position of the shared data.
     */
    public InputStream getInputStream(int indexOfFirstByteToRead) {
        // Taking the read lock gives a value no writer is halfway through updating; for example,
        // with 4800 bytes read so far, the new reader starts at 4800 and sees none of the older
        // buffered audio.
        if (indexOfFirstByteToRead == -1) {
            mReadWriteLock.readLock().lock();
            indexOfFirstByteToRead = mNumBytesRead;
            mReadWriteLock.readLock().unlock();
        }
        synchronized (this) {
            // Only the first reader of a session opens a new underlying stream; later readers
            // attach to the one already open.
            if (mOpenStreams == 0) {
                mMicInputStream = mInputStreamProvider.newInputStream();
                // The new stream has not ended, whatever the previous one did.
                mEof = false;
            }
            mOpenStreams++;
        }
        // Any explicit start index is accepted as given; read later moves it forward if it is
        // older than what the ring still holds.
        return new MultiMicInputStream(indexOfFirstByteToRead);
    }

    public class MultiMicInputStream extends InputStream {
        private int mNextByteToRead;

        private MultiMicInputStream(int indexOfFirstByteToRead) {
            mNextByteToRead = indexOfFirstByteToRead;
        }

        @Override
        public int read() throws IOException {
            // Only array reads are supported, since each call takes locks and may block on the
            // underlying stream.
            throw new UnsupportedOperationException("Go be inefficient in some other app");
        }

        @Override
        public int read(byte[] intoBuf, int offset, int length) throws IOException {
            // Acquire the read lock to avoid changes to mNumBytesRead.
            mReadWriteLock.readLock().lock();
            // Only a reader that has consumed everything read so far must fetch more;
            // ReentrantReadWriteLock cannot upgrade a held read lock, so it is released before the
            // write lock is requested.
            if (mNextByteToRead >= mNumBytesRead && !mEof) {
                // If we need to read into the buffer, switch to a write lock that we might
                // also increment mNumBytesRead.
                mReadWriteLock.readLock().unlock();
                mReadWriteLock.writeLock().lock();
                try {
                    // Once we've gotten a write lock, we might need to recheck
                    // whether any of the requested data is available since some other thread
                    // may have upgraded to a write lock before us.
                    if (mNextByteToRead >= mNumBytesRead && !mEof) {
                        // Read into our buffer:
                        int audioBytesOffset = mNextByteToRead % mAudioBytes.length;
                        // Example with a 128000-byte ring, 480-byte blocks and index 127840: the
                        // offset is 127840 and the block shrinks to min(480, 160) = 160, so the
                        // fill stops at the array end and the next one starts at offset 0.
                        int readSize = Math.min(mReadSize, mAudioBytes.length - audioBytesOffset);
                        // audioBytesOffset is always below the array length, so only a
                        // non-positive blockReadSize reaches this.
                        if (readSize < 1) {
                            throw new IllegalStateException("0 byte read requested");
                        }
                        int micBytesRead = mMicInputStream.read(mAudioBytes, audioBytesOffset,
                                readSize);
                        // A return of 0 or -1 from the underlying stream both count as its end;
                        // mEof then stops every reader once it has the remaining bytes.
                        if (micBytesRead > 0) {
                            mNumBytesRead += micBytesRead;
                        } else {
                            mEof = true;
                        }
                    }
                    // Now that we've added all the data we have for this request,
                    // down grade to the readlock:
                    mReadWriteLock.readLock().lock();
                } finally {
                    // The read lock is taken before the write lock is released, which is the
                    // downgrade ReentrantReadWriteLock allows, so no other fill can change
                    // mNumBytesRead before this reader copies. If the underlying read throws, only
                    // the write lock is held, and it is released here before the exception leaves.
                    mReadWriteLock.writeLock().unlock();
                }
            }
            int bytesCopied = 0;
            try {
                // Once the end of the underlying stream has been seen and this reader has had all
                // the data before it, return -1.
                if (mEof && mNextByteToRead >= mNumBytesRead) {
                    return -1;
                }
                // iff we're reading from mAudioBytes a new place, and we're not very far behind,
                // we may also have to move from mNextByteToRead to the oldest byte we have
                // in our buffer:
                int earliestByteAvailable = Math.max(0, mNumBytesRead - mAudioBytes.length);
                // Example: with a 128000-byte ring, 200000 bytes read and a reader at 50000, the
                // oldest byte held is 72000, so the reader jumps there and the 22000 overwritten
                // bytes are skipped.
                mNextByteToRead = Math.max(mNextByteToRead, earliestByteAvailable);
                // copy data into the user's buffer:
                int availableBytes = mNumBytesRead - mNextByteToRead;
                int desiredBytes = Math.min(availableBytes, length);
                int startProjection = mNextByteToRead % mAudioBytes.length;
                int endProjection = mNumBytesRead % mAudioBytes.length;
                // When the start position is at or past the end position, the wanted bytes wrap
                // around the array. Example: ring 128000, reader at 127000, 128500 bytes read:
                // start 127000, end 500, 1500 available; up to 1000 bytes come from the array
                // tail, then up to 500 from the head.
                if (startProjection >= endProjection) {  // copy to end of mAudioBytes
                    int numBytesForFirstRead = Math.min(desiredBytes,
                            mAudioBytes.length - startProjection);
                    System.arraycopy(mAudioBytes, startProjection, intoBuf, offset,
                            numBytesForFirstRead);
                    startProjection = 0;
                    bytesCopied += numBytesForFirstRead;
                }
                // copy to the next available byte:
                int numBytesForThisRead = Math.min(desiredBytes - bytesCopied, endProjection);
                if (numBytesForThisRead > 0) {
                    System.arraycopy(mAudioBytes, startProjection, intoBuf, offset + bytesCopied,
                            numBytesForThisRead);
                    bytesCopied += numBytesForThisRead;
                }
            } finally {
                mReadWriteLock.readLock().unlock();
            }
            // mNextByteToRead belongs to this reader alone, so it is advanced after the shared
            // lock is released.
            mNextByteToRead += bytesCopied;
            return bytesCopied;
        }

        @Override
        public int read(byte[] intoBuf) throws IOException {
            return read(intoBuf, 0, intoBuf.length);
        }

        @Override
        public void close() throws IOException {
            // Uses the same monitor as getInputStream, so opening, counting and closing of the
            // underlying stream cannot interleave.
            synchronized (InputStreamSharer.this) {
                mOpenStreams--;
                if (mOpenStreams == 0) {
                    // The last reader closes the shared stream; the next getInputStream opens a
                    // new one and resets mEof.
                    mMicInputStream.close();
                    mMicInputStream = null;
                }
            }
        }
    }
}
