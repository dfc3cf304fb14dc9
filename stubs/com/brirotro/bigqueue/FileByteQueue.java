package com.brirotro.bigqueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the file-backed queue of the big-queue library (com.leansoft:bigqueue, relocated under
 * this package; not served by any registry here). Each item is one file, named by its sequence
 * number, in the folder queueDir/queueName, so the queue survives a restart. An item is written
 * completely before enqueue returns. Page and index sizes are accepted for the callers' sake; items
 * are not paged.
 */
public class FileByteQueue implements ByteQueue {

    private final File folder;
    private long head;
    private long tail;

    public FileByteQueue(String queueDir, String queueName, int pageSize, int indexPageBits) throws IOException {
        folder = new File(queueDir, queueName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create queue folder " + folder);
        }
        long min = Long.MAX_VALUE, max = -1;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    long seq = Long.parseLong(f.getName());
                    min = Math.min(min, seq);
                    max = Math.max(max, seq);
                } catch (NumberFormatException ignored) {
                    // not an item (e.g. a half-written temp file)
                }
            }
        }
        head = max < 0 ? 0 : min;
        tail = max + 1;
    }

    private File item(long seq) {
        return new File(folder, String.format("%019d", seq));
    }

    private byte[] read(long seq) throws IOException {
        return Files.readAllBytes(item(seq).toPath());
    }

    private List<byte[]> readFromHead(long count) {
        List<byte[]> result = new ArrayList<>();
        try {
            for (long seq = head; seq < tail && result.size() < count; seq++) {
                result.add(read(seq));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    @Override
    public synchronized void enqueue(byte[] data) throws IOException {
        File tmp = new File(folder, "tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
            out.getFD().sync();
        }
        if (!tmp.renameTo(item(tail))) {
            throw new IOException("cannot store queue item " + tail);
        }
        tail++;
    }

    @Override
    public synchronized byte[] dequeue() throws IOException {
        if (head >= tail) return null;
        byte[] data = read(head);
        item(head).delete();
        head++;
        return data;
    }

    @Override
    public synchronized List<byte[]> dequeueMany(long count) throws IOException {
        List<byte[]> result = new ArrayList<>();
        while (result.size() < count && head < tail) {
            result.add(dequeue());
        }
        return result;
    }

    @Override
    public synchronized List<byte[]> dequeueAll() {
        List<byte[]> result = readFromHead(Long.MAX_VALUE);
        clear();
        return result;
    }

    @Override
    public synchronized byte[] peek() throws IOException {
        return head >= tail ? null : read(head);
    }

    @Override
    public synchronized List<byte[]> peekMany(int count) {
        return readFromHead(count);
    }

    @Override
    public synchronized List<byte[]> peekAll() {
        return readFromHead(Long.MAX_VALUE);
    }

    @Override
    public synchronized byte[] getLatest() throws IOException {
        return head >= tail ? null : read(tail - 1);
    }

    @Override
    public synchronized byte[] getRear() throws IOException {
        return getLatest();
    }

    @Override
    public synchronized boolean isEmpty() {
        return head >= tail;
    }

    @Override
    public synchronized long size() {
        return tail - head;
    }

    @Override
    public synchronized void removeAll() throws IOException {
        clear();
    }

    private void clear() {
        for (long seq = head; seq < tail; seq++) {
            item(seq).delete();
        }
        head = 0;
        tail = 0;
    }

    /** Dequeued items are deleted at once, so there is nothing left to reclaim. */
    @Override
    public void gc() throws IOException {
    }

    /** Items are written through on enqueue. */
    @Override
    public void flush() {
    }

    /**
     * This queue holds no open files, so close does nothing; the library's queue releases its page
     * files here.
     */
    @Override
    public void close() throws IOException {
    }
}
