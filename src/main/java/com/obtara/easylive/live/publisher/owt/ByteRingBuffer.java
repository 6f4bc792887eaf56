/*
 * Fixed-size FIFO byte queue with synchronized reads and writes. Data is stored circularly, and
 * each read or write copies at most two pieces, the second after wrapping to index 0. Calls never
 * block: they move as many bytes as fit or are available and return that count.
 */
package com.obtara.easylive.live.publisher.owt;

import java.util.Arrays;

public class ByteRingBuffer {
    private final byte[] buffer;
    private int readPos;
    private final int capacity;
    private int writePos;
    /**
     * Bytes currently stored. It is needed because readPos == writePos holds both when the buffer
     * is empty and when it is full.
     */
    private int count;

    public ByteRingBuffer() {
        this(61440);
    }

    public ByteRingBuffer(int capacity) {
        this.capacity = capacity;
        this.buffer = new byte[capacity];
    }

    public synchronized void clear() {
        this.count = 0;
        this.writePos = 0;
        this.readPos = 0;
        // Zero-fills the storage in addition to resetting the positions and count.
        Arrays.fill(this.buffer, (byte) 0);
    }

    public int read(byte[] bytes) {
        int bytesRead = read(bytes, 0, bytes.length);
        return bytesRead;
    }

    public synchronized int read(byte[] bytes, int offset, int length) {
        int to;
        if (this.count == 0) {
            return 0;
        }
        int from = this.readPos;
        // When readPos is not below writePos, the data runs to the end of the array; this also
        // covers the full case where both are equal.
        if (from < this.writePos) {
            to = this.writePos;
        } else {
            to = this.capacity;
        }
        int part1 = Math.min(to - from, length);
        System.arraycopy(this.buffer, from, bytes, offset, part1);
        int i = this.readPos + part1;
        this.readPos = i;
        // Example with capacity 8, readPos 6, writePos 2, count 4 and length 5: part1 is 2,
        // readPos reaches 8 and wraps, part2 = min(3, 2) = 2, readPos becomes 2, and 4 bytes are
        // returned.
        if (i == this.capacity) {
            // wrap around to the start of the buffer
            int part2 = Math.min(length - part1, this.writePos);
            if (part2 > 0) {
                System.arraycopy(this.buffer, 0, bytes, offset + part1, part2);
                this.readPos = part2;
                part1 += part2;
            } else {
                this.readPos = 0;
            }
        }
        this.count -= part1;
        return part1;
    }

    public int write(byte[] bytes) {
        int bytesWritten = write(bytes, 0, bytes.length);
        return bytesWritten;
    }

    public synchronized int write(byte[] bytes, int offset, int length) {
        int to;
        // A full buffer accepts nothing. Otherwise the return value may be less than length, and
        // the rest is not stored.
        if (this.count == this.capacity) {
            return 0;
        }
        int from = this.writePos;
        // Free space runs up to readPos, or to the end of the array when writePos is at or past
        // it, which includes the empty case with equal positions.
        if (from < this.readPos) {
            to = this.readPos;
        } else {
            to = this.capacity;
        }
        int part1 = Math.min(to - from, length);
        System.arraycopy(bytes, offset, this.buffer, this.writePos, part1);
        int i = this.writePos + part1;
        this.writePos = i;
        // Example with capacity 8, writePos 6, readPos 3, count 3 and length 4: part1 is 2,
        // writePos wraps, part2 = min(2, 3) = 2, writePos becomes 2, and count rises to 7.
        if (i == this.capacity) {
            // wrap around to the start of the buffer
            int part2 = Math.min(length - part1, this.readPos);
            if (part2 > 0) {
                System.arraycopy(bytes, offset + part1, this.buffer, 0, part2);
                this.writePos = part2;
                part1 += part2;
            } else {
                this.writePos = 0;
            }
        }
        this.count += part1;
        return part1;
    }
}
