package unnamed;

/**
 * Like ChunkedArray, but generic over the array type. Subclasses create arrays in newArray, and
 * each chunk records how much of its array is used.
 */
public abstract class ChunkedBuffer<T> {

    Chunk<T> head;
    Chunk<T> tail;
    T spare;

    //Total size of items in Arrays inside chunks
    int size;

    /**
     * Drops all chunks and returns the old tail array for reuse. A fresh 12-element array is
     * returned only when nothing was kept. Two calls with no append in between return the same
     * array.
     */
    public final T build() {
        reset();

        //Obtaining last buffer size - let's cache it
        final T spare = this.spare;
        if (spare == null) {
            return newArray(12);
        }

        return spare;
    }

    public final T append(final T data, final int length) {
        //Creating new chunk
        final Chunk<T> next = new Chunk<>(data, length);
        final Chunk<T> tail = this.tail;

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
        size += length;

        //Calculating new buffer size
        return newArray(length < 16384 ? length + length : length + (length >> 2));
    }

    /**
     * Leaves the chunks linked, so calling it again copies them again until build resets.
     */
    public final T concatenate(final T last, final int lastSize) {
        final int totalSize = size + lastSize;
        final T newBuffer = newArray(totalSize);

        //Adding all chunks to final buffer
        int pos = 0;
        for (Chunk<T> current = head; current != null; current = current.next) {
            // Copies only each chunk's recorded length, not its whole array.
            System.arraycopy(current.data, 0, newBuffer, pos, current.length);
            pos += current.length;
        }

        System.arraycopy(last, 0, newBuffer, pos, lastSize);

        //Just a check, do we need it?
        if ((pos += lastSize) != totalSize) {
            throw new IllegalStateException("Should have gotten " + totalSize + " entries, got " + pos);
        }

        return newBuffer;
    }

    private void reset() {
        //Freeing our head and tail
        if (tail != null) {
            spare = tail.data;
        }

        tail = head = null;
        size = 0;
    }

    protected abstract T newArray(int size);

    final static class Chunk<T> {

        final T data;
        final int length;
        Chunk<T> next;

        public Chunk(final T data, final int length) {
            this.data = data;
            this.length = length;
        }
    }
}
