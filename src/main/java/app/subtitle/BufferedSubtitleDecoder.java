/*
 * Base decoder that manages pooled buffers for ExoPlayer subtitle decoding and leaves the parsing
 * to subclasses. A caller takes one of 10 input buffers with dequeueInputBuffer, fills it and
 * returns it with queueInputBuffer, which orders it by time in a priority queue.
 * dequeueOutputBuffer decodes queued buffers whose time the playback position has reached. It
 * returns one of 2 output buffers once a subclass reports new subtitle data or the stream ends.
 * Releasing an output buffer puts it back in the pool, and flush returns all held input buffers.
 */
package app.subtitle;

import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

abstract class BufferedSubtitleDecoder implements SubtitleDecoder {
   /**
    * The one buffer handed out by dequeueInputBuffer and not yet queued; null when none is out.
    */
   private TimedInputBuffer currentInputBuffer;
   /**
    * Grows with each queued buffer so that buffers with equal timeUs keep their queue order; flush
    * resets it to 0.
    */
   private long nextSequenceNumber;
   private long playbackPositionUs;
   private final ArrayDeque availableInputBuffers = new ArrayDeque();
   private final ArrayDeque availableOutputBuffers;
   private final PriorityQueue queuedInputBuffers;

   /**
    * Output buffer whose release goes through the owner callback given at construction.
    */
   private static final class ListenerOutputBuffer extends SubtitleOutputBuffer {
      private DecoderOutputBuffer.Owner listener;

      public ListenerOutputBuffer(DecoderOutputBuffer.Owner listener) {
         this.listener = listener;
      }

      @Override
      public final void release() {
         this.listener.releaseOutputBuffer(this);
      }
   }

   private static final class TimedInputBuffer extends SubtitleInputBuffer implements Comparable {
      private long sequenceNumber;

      // End-of-stream buffers sort last; otherwise by time, then by queue order.
      public int compareBuffers(TimedInputBuffer other) {
         boolean endOfStream = this.isEndOfStream();
         boolean otherEndOfStream = other.isEndOfStream();
         int result = -1;
         if(endOfStream != otherEndOfStream) {
            if(this.isEndOfStream()) {
               result = 1;
            }

            return result;
         } else {
            // Two buffers at timeUs 1000 with sequence numbers 3 and 5 are compared by sequence,
            // so 3 comes first. Equal time and sequence give 0.
            long timeDelta = this.timeUs - other.timeUs;
            long delta = timeDelta;
            if(timeDelta == 0L) {
               delta = this.sequenceNumber - other.sequenceNumber;
               if(delta == 0L) {
                  return 0;
               }
            }

            if(delta > 0L) {
               result = 1;
            }

            return result;
         }
      }

      @Override
      public int compareTo(Object other) {
         return this.compareBuffers((TimedInputBuffer) other);
      }
   }
   public BufferedSubtitleDecoder() {
      int i;
      for(i = 0; i < 10; ++i) {
         this.availableInputBuffers.add(new TimedInputBuffer());
      }

      this.availableOutputBuffers = new ArrayDeque();

      for(i = 0; i < 2; ++i) {
         // Each output buffer's release calls back into releaseOutputBuffer, which clears it and
         // puts it back in the pool.
         this.availableOutputBuffers.add(new ListenerOutputBuffer(buffer -> this.releaseOutputBuffer((SubtitleOutputBuffer) buffer)));
      }

      this.queuedInputBuffers = new PriorityQueue();
   }

   private void releaseInputBuffer(TimedInputBuffer inputBuffer) {
      inputBuffer.clear();
      this.availableInputBuffers.add(inputBuffer);
   }

   protected abstract Subtitle createSubtitle();

   protected abstract void decode(SubtitleInputBuffer inputBuffer);

   protected abstract boolean isNewSubtitleDataAvailable();

   @Override
   public void setPositionUs(long positionUs) {
      this.playbackPositionUs = positionUs;
   }

   public void queueInput(Object inputBuffer) {
      this.queueInputBuffer((SubtitleInputBuffer) inputBuffer);
   }

   @Override
   public SubtitleInputBuffer dequeueInputBuffer() {
      boolean noPendingBuffer = true;
      if(this.currentInputBuffer != null) {
         noPendingBuffer = false;
      }

      // Only one input buffer may be out at a time. It must be queued before the next dequeue, or
      // checkState throws.
      Assertions.checkState(noPendingBuffer);
      // When all 10 buffers are queued or out, null tells the caller to try later.
      if(this.availableInputBuffers.isEmpty()) {
         TimedInputBuffer none = null;
         return none;
      } else {
         TimedInputBuffer inputBuffer = (TimedInputBuffer)this.availableInputBuffers.pollFirst();
         this.currentInputBuffer = inputBuffer;
         return inputBuffer;
      }
   }

   @Override
   public void flush() {
      this.nextSequenceNumber = 0L;
      this.playbackPositionUs = 0L;

      // Queued buffers and the one still held by the caller go back to the pool. Output buffers
      // already handed out return only when released.
      while(!this.queuedInputBuffers.isEmpty()) {
         releaseInputBuffer((TimedInputBuffer)Util.castNonNull((TimedInputBuffer)this.queuedInputBuffers.poll()));
      }

      TimedInputBuffer current = this.currentInputBuffer;
      if(current != null) {
         releaseInputBuffer(current);
         this.currentInputBuffer = null;
      }

   }

   @Override
   public SubtitleOutputBuffer dequeueOutputBuffer() {
      // With no free output buffer nothing is decoded, and the queued input waits.
      if(this.availableOutputBuffers.isEmpty()) {
         return null;
      } else {
         // Buffers are taken in time order while their time is at or before the playback position.
         // For example, at position 5000 with queued times 1000, 3000 and 7000, the decoder tries
         // 1000 and then 3000 until one yields new data, and 7000 stays queued.
         while(!this.queuedInputBuffers.isEmpty() && ((TimedInputBuffer)Util.castNonNull((TimedInputBuffer)this.queuedInputBuffers.peek())).timeUs <= this.playbackPositionUs) {
            TimedInputBuffer inputBuffer = (TimedInputBuffer)Util.castNonNull((TimedInputBuffer)this.queuedInputBuffers.poll());
            if(inputBuffer.isEndOfStream()) {
               SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer)Util.castNonNull((SubtitleOutputBuffer)this.availableOutputBuffers.pollFirst());
               // 4 is ExoPlayer's end-of-stream buffer flag, and this output carries no subtitle.
               outputBuffer.addFlag(4);
               releaseInputBuffer(inputBuffer);
               return outputBuffer;
            }

            this.decode(inputBuffer);
            if(this.isNewSubtitleDataAvailable()) {
               Subtitle subtitle = this.createSubtitle();
               SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer)Util.castNonNull((SubtitleOutputBuffer)this.availableOutputBuffers.pollFirst());
               // The output is stamped with the input's time.
               outputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
               releaseInputBuffer(inputBuffer);
               return outputBuffer;
            }

            // Input that gave no new subtitle data is recycled, and the loop moves on.
            releaseInputBuffer(inputBuffer);
         }

         return null;
      }
   }

   protected final SubtitleOutputBuffer getAvailableOutputBuffer() {
      // Returns null when both output buffers are in use.
      return (SubtitleOutputBuffer)this.availableOutputBuffers.pollFirst();
   }

   protected final long getPlaybackPositionUs() {
      return this.playbackPositionUs;
   }

   public void queueInputBuffer(SubtitleInputBuffer inputBuffer) {
      Assertions.checkArgument(inputBuffer == this.currentInputBuffer);
      TimedInputBuffer timedBuffer = (TimedInputBuffer)inputBuffer;
      // Decode-only buffers are never decoded and go straight back to the pool.
      if(timedBuffer.isDecodeOnly()) {
         releaseInputBuffer(timedBuffer);
      } else {
         timedBuffer.sequenceNumber = this.nextSequenceNumber++;
         this.queuedInputBuffers.add(timedBuffer);
      }

      this.currentInputBuffer = null;
   }

   protected void releaseOutputBuffer(SubtitleOutputBuffer outputBuffer) {
      outputBuffer.clear();
      this.availableOutputBuffers.add(outputBuffer);
   }

   @Override
   public void release() {
   }
}
