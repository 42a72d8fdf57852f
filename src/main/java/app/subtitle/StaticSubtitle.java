/*
 * Subtitle holding one fixed cue list that starts at time 0 and lasts for every later time, with a
 * single event at index 0.
 */
package app.subtitle;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

final class StaticSubtitle implements Subtitle {
   private final List cues;

   public StaticSubtitle(List cues) {
      this.cues = cues;
   }

   @Override
   public int getNextEventTimeIndex(long timeUs) {
      // Before time 0 the next event is index 0. From time 0 on there is no later event, so -1.
      return timeUs < 0L?0:-1;
   }

   @Override
   public List getCues(long timeUs) {
      List result;
      if(timeUs >= 0L) {
         result = this.cues;
      } else {
         result = Collections.emptyList();
      }

      return result;
   }

   @Override
   public long getEventTime(int index) {
      boolean validIndex;
      if(index == 0) {
         validIndex = true;
      } else {
         validIndex = false;
      }

      Assertions.checkArgument(validIndex);
      return 0L;
   }

   @Override
   public int getEventTimeCount() {
      return 1;
   }
}
