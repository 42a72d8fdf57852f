package subtitle.pgs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import subtitle.Cue;
import subtitle.SimpleSubtitleDecoder;
import subtitle.Subtitle;

import util.ByteReader;
import util.SdkInfo;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    private final ByteReader inputBuffer;
    private final ByteReader inflatedBuffer;
    private final CueBuilder builder;
    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        this.inputBuffer = new ByteReader();
        this.inflatedBuffer = new ByteReader();
        this.builder = new CueBuilder();
    }

    private static void readPresentationComposition(ByteReader byteReader, CueBuilder cueBuilder, int sectionSize) {
        if (sectionSize >= 19) {
            cueBuilder.videoWidth = byteReader.readUnsignedShort();
            cueBuilder.videoHeight = byteReader.readUnsignedShort();
            byteReader.skipBytes(11);
            cueBuilder.left = byteReader.readUnsignedShort();
            cueBuilder.top = byteReader.readUnsignedShort();
        }
    }

    private static void readPaletteDefinition(ByteReader byteReader, CueBuilder cueBuilder, int sectionSize) {
        int entryId;
        if (sectionSize % 5 != 2) {
            return;
        }

        byteReader.skipBytes(2);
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
            double luma = y;
            double redDiff = cr;
            double blueDiff = cb;

            // YCrCb to ARGB
            cueBuilder.palette[entryId] =
                    (alpha << 24)
                            | (SdkInfo.clamp((int)(luma + redDiff * 1.402), 0, 255) << 16)
                            | (SdkInfo.clamp((int)(luma - blueDiff*0.34414 - redDiff * 0.71414), 0, 255) << 8)
                            | SdkInfo.clamp((int)(luma + blueDiff*1.772), 0, 255);

            ++entryIndex;
        } while(true);
        cueBuilder.paletteReady = true;
    }

    private void inflateIfNeeded(ByteReader byteReader) {
        // 0x78 marks zlib-compressed data
        if (byteReader.bytesLeft() <= 0 || byteReader.peekUnsignedByte() != 120) {
            return;
        }

        if(this.inflater == null) {
            this.inflater = new Inflater();
        }

        if (SdkInfo.inflate(byteReader, this.inflatedBuffer, this.inflater)) {
            byteReader.reset(this.inflatedBuffer.getData(), this.inflatedBuffer.getLimit());
        }
    }

    private static Cue readSegment(ByteReader byteReader, CueBuilder cueBuilder) {
        Cue cue = null;
        int startPos = byteReader.getLimit();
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

        byteReader.setPosition(endPos);

        return cue;
    }

    private static void readObjectData(ByteReader byteReader, CueBuilder cueBuilder, int sectionSize) {
        if (sectionSize >= 4) {
            byteReader.skipBytes(3);

            boolean isFirstFragment = (byteReader.readUnsignedByte() & 128) != 0;
            sectionSize = sectionSize - 4;

            if (isFirstFragment) {
                if (sectionSize < 7) {
                    return;
                }

                int objectDataSize = byteReader.readUnsignedInt24();

                if (objectDataSize < 4) {
                    return;
                }

                cueBuilder.bitmapWidth = byteReader.readUnsignedShort();
                cueBuilder.bitmapHeight = byteReader.readUnsignedShort();
                cueBuilder.objectData.setLimit(objectDataSize - 4);
                sectionSize = sectionSize - 7;
            }

            int writePos = cueBuilder.objectData.getPosition();
            int limit = cueBuilder.objectData.getLimit();

            if (writePos < limit && sectionSize > 0) {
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

        while (this.inputBuffer.bytesLeft() >= 3) {
            Cue cue = readSegment(this.inputBuffer, this.builder);

            if (cue != null) {
                cues.add(cue);
            }
        }

        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    private static final class CueBuilder {
        private final ByteReader objectData = new ByteReader();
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
            if (videoWidth == 0 || videoHeight == 0 || bitmapWidth == 0 || bitmapHeight == 0 || objectData.getLimit() == 0 || objectData.getPosition() != objectData.getLimit() || !paletteReady) {
                return null;
            }

            objectData.setPosition(0);

            int size = bitmapHeight * bitmapWidth;
            int index = 0;
            int[] colors = new int[size];

            // run-length encoded palette indices
            while (index < size) {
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

            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setLine((float) left / videoWidth)
                    .setLineType(0)
                    .setLinePosition((float) top / videoHeight, 0)
                    .setPositionAnchor(0)
                    .setPosition((float) bitmapWidth / videoWidth)
                    .setSize((float) bitmapHeight / videoHeight)
                    .build();
        }

        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            left = 0;
            top = 0;
            bitmapWidth = 0;
            bitmapHeight = 0;
            objectData.setLimit(0);
            paletteReady = false;
        }
    }
}
