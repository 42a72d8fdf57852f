/*
 * Decodes PGS subtitle packets into ExoPlayer bitmap cues. decode inflates zlib input when it is
 * present, then reads segments in sequence. Palette, object and presentation segments fill a
 * shared CueBuilder, and an end segment turns its state into a Cue and resets it. The builder and
 * the Inflater are reused across calls, but the builder is reset at the start of each decode, so
 * no cue state carries over between packets.
 */
package subtitle.pgs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    private final ParsableByteArray inputBuffer;
    private final ParsableByteArray inflatedBuffer;
    private final CueBuilder builder;
    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        this.inputBuffer = new ParsableByteArray();
        this.inflatedBuffer = new ParsableByteArray();
        this.builder = new CueBuilder();
    }

    /**
     * Needs 19 bytes: video width and height (2+2), 11 skipped bytes, then the left and top
     * offsets (2+2). Shorter segments leave the builder unchanged.
     */
    private static void readPresentationComposition(ParsableByteArray byteReader, CueBuilder cueBuilder, int sectionSize) {
        if (sectionSize >= 19) {
            cueBuilder.videoWidth = byteReader.readUnsignedShort();
            cueBuilder.videoHeight = byteReader.readUnsignedShort();
            byteReader.skipBytes(11);
            cueBuilder.left = byteReader.readUnsignedShort();
            cueBuilder.top = byteReader.readUnsignedShort();
        }
    }

    private static void readPaletteDefinition(ParsableByteArray byteReader, CueBuilder cueBuilder, int sectionSize) {
        int entryId;
        // A valid size is a 2-byte header plus 5-byte entries, so size % 5 is 2; e.g. size 12
        // holds 12/5 = 2 entries.
        if (sectionSize % 5 != 2) {
            return;
        }

        byteReader.skipBytes(2);
        // Cleared first so that ids absent from this segment map to 0, a fully transparent colour.
        Arrays.fill(cueBuilder.palette, 0);
        int entryCount = sectionSize / 5;
        int entryIndex = 0;
        do {
            if(entryIndex >= entryCount) {
                break;
            }

            entryId = byteReader.readUnsignedByte();
            int y = byteReader.readUnsignedByte();
            int cr = byteReader.readUnsignedByte() - 128;
            int cb = byteReader.readUnsignedByte() - 128;
            int alpha = byteReader.readUnsignedByte();
            // Each channel is clamped to 0..255 before packing, with alpha in the top byte; e.g. y
            // 100 with cr and cb bytes of 128 makes both differences 0, so alpha 255 gives
            // 0xFF646464.
            double luma = y;
            double redDiff = cr;
            double blueDiff = cb;

            // YCrCb to ARGB
            cueBuilder.palette[entryId] =
                    (alpha << 24)
                            | (Util.constrainValue((int)(luma + redDiff * 1.402), 0, 255) << 16)
                            | (Util.constrainValue((int)(luma - blueDiff*0.34414 - redDiff * 0.71414), 0, 255) << 8)
                            | Util.constrainValue((int)(luma + blueDiff*1.772), 0, 255);

            ++entryIndex;
        } while(true);
        cueBuilder.paletteReady = true;
    }

    private void inflateIfNeeded(ParsableByteArray byteReader) {
        // 0x78 marks zlib-compressed data
        if (byteReader.bytesLeft() <= 0 || byteReader.peekUnsignedByte() != 120) {
            return;
        }

        if(this.inflater == null) {
            this.inflater = new Inflater();
        }

        // If inflation fails, the reader keeps the original bytes and decoding continues on them.
        if (Util.inflate(byteReader, this.inflatedBuffer, this.inflater)) {
            byteReader.reset(this.inflatedBuffer.getData(), this.inflatedBuffer.limit());
        }
    }

    private static Cue readSegment(ParsableByteArray byteReader, CueBuilder cueBuilder) {
        Cue cue = null;
        // limit marks the end of the packet; a segment whose declared size runs past it moves the
        // reader to the end, so the decode loop stops.
        int startPos = byteReader.limit();
        int sectionId = byteReader.readUnsignedByte();
        int sectionSize = byteReader.readUnsignedShort();
        int endPos = sectionSize + byteReader.getPosition();

        if (endPos > startPos) {
            byteReader.setPosition(startPos);
            return null;
        }

        switch (sectionId) {
            case 0x14:
                readPaletteDefinition(byteReader, cueBuilder, sectionSize);
                break;
            case 0x15:
                readObjectData(byteReader, cueBuilder, sectionSize);
                break;
            case 0x16:
                readPresentationComposition(byteReader, cueBuilder, sectionSize);
                break;
            case 0x80:
                cue = cueBuilder.buildCue();
                cueBuilder.reset();
                break;
        }

        // Jumping to the declared end skips bytes a handler did not read, as well as any
        // unrecognized segment type.
        byteReader.setPosition(endPos);

        return cue;
    }

    private static void readObjectData(ParsableByteArray byteReader, CueBuilder cueBuilder, int sectionSize) {
        if (sectionSize >= 4) {
            // Three bytes are skipped, and the top bit of the next byte flags the first fragment
            // of an object.
            byteReader.skipBytes(3);

            boolean isFirstFragment = (byteReader.readUnsignedByte() & 128) != 0;
            sectionSize = sectionSize - 4;

            if (isFirstFragment) {
                if (sectionSize < 7) {
                    return;
                }

                // The 24-bit length also counts the width and height fields, hence a buffer of
                // objectDataSize - 4; e.g. 1004 gives 1000 bytes, a first fragment of size 511
                // copies 511-4-7 = 500, and a next fragment of size 504 copies the remaining 500.
                int objectDataSize = byteReader.readUnsignedInt24();

                if (objectDataSize < 4) {
                    return;
                }

                cueBuilder.bitmapWidth = byteReader.readUnsignedShort();
                cueBuilder.bitmapHeight = byteReader.readUnsignedShort();
                cueBuilder.objectData.reset(objectDataSize - 4);
                sectionSize = sectionSize - 7;
            }

            int writePos = cueBuilder.objectData.getPosition();
            int limit = cueBuilder.objectData.limit();

            if (writePos < limit && sectionSize > 0) {
                // Copies are clamped to the space left, so later fragments append and excess bytes
                // are dropped.
                sectionSize = Math.min(sectionSize, limit - writePos);
                byteReader.readBytes(cueBuilder.objectData.getData(), writePos, sectionSize);
                cueBuilder.objectData.setPosition(writePos + sectionSize);
            }
        }
    }

    @Override
    protected Subtitle decode(byte[] data, int limit, boolean reset) {
        this.inputBuffer.reset(data, limit);
        inflateIfNeeded(this.inputBuffer);

        builder.reset();

        List<Cue> cues = new ArrayList<>();

        // Three bytes is the smallest segment header: a one-byte type and a two-byte size.
        while (this.inputBuffer.bytesLeft() >= 3) {
            Cue cue = readSegment(this.inputBuffer, this.builder);

            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    private static final class CueBuilder {
        private final ParsableByteArray objectData = new ParsableByteArray();
        private final int[] palette = new int[256];
        private boolean paletteReady;
        private int videoWidth;
        private int videoHeight;
        private int bitmapWidth;
        private int bitmapHeight;
        private int left;
        private int top;

        public CueBuilder() {
        }

        public Cue buildCue() {
            // A cue is built only when every dimension is nonzero, the palette is ready and all
            // declared object bytes have arrived.
            if (videoWidth == 0 || videoHeight == 0 || bitmapWidth == 0 || bitmapHeight == 0 || objectData.limit() == 0 || objectData.getPosition() != objectData.limit() || !paletteReady) {
                return null;
            }

            objectData.setPosition(0);

            int size = bitmapHeight * bitmapWidth;
            int index = 0;
            int[] colors = new int[size];

            // run-length encoded palette indices
            while (index < size) {
                // A nonzero byte is one pixel of that palette entry, and 0 followed by 0 is
                // skipped without advancing. Otherwise bit 0x40 makes the run length 14 bits using
                // the next byte, and bit 0x80 takes the colour from one more byte, else colour 0;
                // e.g. 00 8A 03 paints 10 pixels with palette[3].
                int code = objectData.readUnsignedByte();

                if (code == 0) {
                    code = objectData.readUnsignedByte();

                    if (code == 0) {
                        continue;
                    }

                    int runLength = (code & 0x40) == 0 ? (code & 0x3F) : ((code & 0x3F) << 0x8) | objectData.readUnsignedByte();
                    int color = (code & 0x80) == 0 ? 0 : palette[objectData.readUnsignedByte()];
                    Arrays.fill(colors, index, Math.min(index + runLength, size), color);
                    index = index + runLength;
                } else {
                    colors[index++] = palette[code];
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(colors, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

            // Position and size are fractions of the video frame; e.g. left 480 in a 1920-wide
            // video gives position 0.25.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition((float) left / videoWidth)
                    .setPositionAnchor(0)
                    .setLine((float) top / videoHeight, 0)
                    .setLineAnchor(0)
                    .setSize((float) bitmapWidth / videoWidth)
                    .setBitmapHeight((float) bitmapHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            left = 0;
            top = 0;
            bitmapWidth = 0;
            bitmapHeight = 0;
            // reset(0) leaves a zero limit, which buildCue rejects until a first fragment sizes
            // the buffer again; the palette array is kept, but paletteReady is cleared.
            objectData.reset(0);
            paletteReady = false;
        }
    }
}
