package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Singly linked list of filled arrays. size counts only elements held in chunks, never the
 * caller's partly filled last buffer.
 */
public final class ChunkedArray {

    private Chunk head;
    private Chunk tail;

    public Object[] spare;

    //Total size of items in Arrays with Chunks
    public int size;

    /**
     * Links data as the new tail and returns an empty buffer for the next fill. It doubles below
     * 16384 and grows by a quarter above, e.g. 100 gives 200 and 20000 gives 25000.
     */
    public final Object[] appendChunk(final Object[] data) {
        final Chunk next = new Chunk(data);
        final Chunk tail = this.tail;

        //Appending first
        if (head == null) {
            this.head = next;
            this.tail = next;
        }
        else {
            //Ensuring our current chunk is the tail
            if (tail.next != null) {
                throw new IllegalStateException();
            }

            tail.next = next;
            this.tail = next;
        }

        //Updating total size of everything
        final int newSize = data.length;
        // The whole array length is added, so only completely filled arrays may be passed in.
        size += newSize;

        //Calculating new buffer size
        return new Object[newSize < 16384 ? newSize + newSize : newSize + (newSize >> 2)];
    }

    /**
     * Chunks come first, then the first lastSize elements of last. Afterwards the list is emptied,
     * and the old tail array is kept in spare.
     */
    public final <T> T[] toArray(final Object[] last, final int lastSize, final Class<T> arrType) {
        final int totalSize = size + lastSize;

        T[] newBuffer = (T[]) Array.newInstance(arrType, totalSize);
        copyInto(newBuffer, totalSize, last, lastSize);

        //Clearing all the data, making us ready for reuse
        clear();
        return newBuffer;
    }

    public final void addAllTo(final Object[] last, final int lastLength, final ArrayList accumulator) {
        //Adding all chunks to buffer
        for (Chunk current = head; current != null; current = current.next) {
            for (Object obj : current.data) {
                accumulator.add(obj);
            }
        }

        //Adding last stuff
        for (int i = 0; i < lastLength; i++) {
            accumulator.add(last[i]);
        }
    }

    public void clear() {
        //Freeing our head and tail
        if (tail != null) {
            // Keeps the last chunk's array so a caller can reuse it as the next buffer.
            spare = tail.data;
        }

        tail = head = null;
        size = 0;
    }

    public void copyInto(final Object[] dest, final int totalSize, final Object[] last, final int lastSize) {
        //Adding all chunks to final buffer
        int pos = 0;
        for (Chunk current = head; current != null; current = current.next) {
            final Object[] data = current.data;
            final int dLength = data.length;

            System.arraycopy(data, 0, dest, pos, dLength);
            pos += dLength;
        }

        System.arraycopy(last, 0, dest, pos, lastSize);

        //Just a check, do we need it?
        if ((pos += lastSize) != totalSize) {
            throw new IllegalStateException("Should have gotten " + totalSize + " entries, got " + pos);
        }
    }

    static final class Chunk {

        final Object[] data;
        Chunk next;

        public Chunk(final Object[] data) {
            this.data = data;
        }
    }
}
