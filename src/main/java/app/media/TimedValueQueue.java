/*
 * Holds values keyed by uptime in ascending order and answers which value is in effect at a given
 * uptime. Every value that leaves the queue, whether replaced, discarded or cleared, is handed to
 * the consumer. currentIndex is a cursor reused between lookups and stays -1 until the first
 * append after creation or clear.
 */
package app.media;

import android.util.SparseArray;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Consumer;

final class TimedValueQueue {

    private final Consumer consumer;

    private final SparseArray values;

    private int currentIndex;

    public TimedValueQueue(Consumer consumer) {
        this.values = new SparseArray();
        this.consumer = consumer;
        this.currentIndex = -1;
    }

    public void append(int uptime, Object value) {
        if (this.currentIndex == -1) {
            Assertions.checkState((0 == this.values.size()));
            this.currentIndex = 0;
        }

        if (this.values.size() > 0) {
            int lastUptime = this.values.keyAt(this.values.size() - 1);
            Assertions.checkArgument((uptime >= lastUptime));
            // An equal uptime replaces the last entry, since SparseArray keeps one value per key;
            // the old value goes to the consumer first.
            if (lastUptime == uptime)
                this.consumer.accept(this.values.valueAt(this.values.size() - 1));
        }
        this.values.append(uptime, value);
    }

    public void clear() {
        for (int i = 0; i < this.values.size(); i++)
            this.consumer.accept(this.values.valueAt(i));
        this.currentIndex = -1;
        this.values.clear();
    }

    public void discardFrom(final int uptime) {
        // Removes from the end every entry later than uptime, so uptime 20 on keys 10, 20, 30
        // drops only 30.
        for (int i = this.values.size() - 1; i >= 0 && uptime < this.values.keyAt(i); i--) {
            this.consumer.accept(this.values.valueAt(i));
            this.values.removeAt(i);
        }
        this.currentIndex = (this.values.size() > 0) ? Math.min(this.currentIndex, this.values.size() - 1) : -1;
    }

    public void discardTo(final int uptime) {
        // Stops one short of the end so the last entry always stays, and i-- revisits index 0
        // after each removal. With keys 10, 20, 30, uptime 25 drops only 10 and keeps 20, the
        // value in effect at 25.
        for (int i = 0; i < this.values.size() - 1; i++) {
            if (uptime < this.values.keyAt(i + 1))
                break;
            this.consumer.accept(this.values.valueAt(i));
            this.values.removeAt(i--);
            if (this.currentIndex > 0)
                this.currentIndex--;
        }
    }

    public Object getValueAt(final int uptime) {
        if (this.currentIndex == -1)
            this.currentIndex = 0;
        while (this.currentIndex > 0 && uptime < this.values.keyAt(this.currentIndex))
            this.currentIndex--;
        // With keys 10, 20, 30, uptime 25 moves the cursor to 20's entry; an uptime before 10
        // yields 10's value.
        while (this.currentIndex < this.values.size() - 1 && uptime >= this.values.keyAt(this.currentIndex + 1))
            this.currentIndex++;
        return this.values.valueAt(this.currentIndex);
    }

    public Object getLatestValue() {
        return this.values.valueAt(this.values.size() - 1);
    }

    public boolean isEmpty() {
        return (0 == this.values.size());
    }
}
