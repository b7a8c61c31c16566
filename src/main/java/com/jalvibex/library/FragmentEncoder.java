/*
 * Turns RGBA frames into H.264 MP4 fragment files. initialize records the sizes and checks that an
 * AVC encoder can be created. Each setOutputPath closes the current fragment and opens a fresh
 * codec and muxer for the new path. encode copies the frame into lastFrame, converts it to YUV
 * 4:2:0 in the codec's input, and drains finished output into the muxer. Times inside a fragment
 * are made relative to its first frame, and release resets that base so each file starts at zero;
 * no locking is done.
 */
package com.jalvibex.library;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.jalvibex.library.contracts.types.FrameRate;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Encodes RGBA frames into H.264 fragment files with MediaCodec and MediaMuxer, one file per
 * output path. Times given relative to the generation's start are made absolute with its start
 * time. The last frame is kept, so a new fragment can begin with it.
 */
public class FragmentEncoder {
    private static final String LOG_TAG = "FragmentEncoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * Null until initialize runs; while null, setOutputPath opens nothing and toAbsoluteTime adds
     * no start time.
     */
    private GenerationConfig config;
    /**
     * Byte layout of the incoming RGBA buffer, as used by fillYuv.
     */
    private int rowStride;
    private int pixelStride;
    private int width;
    private int height;
    private int bitRate;
    private ByteBuffer lastFrame;
    private boolean hasLastFrame;
    private String outputPath;

    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private long firstPresentationUs = -1;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Returns false when no encoder can be made for the video size.
     */
    public boolean initialize(GenerationConfig config, int rowStride, int capacity, int pixelStride, ReportSettings settings) {
        this.config = config;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
        // Clearing the low bit rounds each side down to even, since 4:2:0 halves both sides:
        // 721x481 becomes 720x480.
        this.width = config.getVideoSize().getWidth() & ~1;
        this.height = config.getVideoSize().getHeight() & ~1;
        // Two bits per pixel with a 250 kbps floor: 720x480 gives 691,200 bits per second.
        this.bitRate = Math.max(250_000, width * height * 2);
        // Frames larger than this capacity are encoded but not kept.
        this.lastFrame = ByteBuffer.allocateDirect(capacity);
        try {
            // Created and released at once, only to learn whether any AVC encoder exists.
            MediaCodec probe = MediaCodec.createEncoderByType(MIME);
            probe.release();
            // A side under 2 pixels rounds to 0 and also gives false.
            return width > 0 && height > 0;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "No encoder for " + MIME, e);
            return false;
        }
    }

    /**
     * Closes the fragment being written and starts one at the path.
     */
    public void setOutputPath(String path) {
        // The previous file gets its end of stream and muxer stop before the fields are replaced.
        finishFragment();
        outputPath = path;
        if (config == null || path == null) {
            return;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Frames per second as 1000 over the frame duration in ms, so 33 ms gives 30.
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (1000L / FrameRate.getFrameDurationMs(config.getFrameRate(), 100L)));
            // Asks for a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is started later, in drain, once the codec reports its output format.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to start a fragment at " + path, e);
            // After a failure codec is null, so encode only keeps frames until the next path.
            release();
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Encodes the frame at the absolute time (microseconds) into the current fragment; without one
     * the frame is only kept as the last frame.
     */
    public void encode(ByteBuffer frame, long presentationUs) {
        if (frame == null) {
            return;
        }
        // Copies only a different buffer that fits. Passing lastFrame back in, to begin a new
        // fragment with it, skips the copy.
        if (frame != lastFrame && lastFrame != null && lastFrame.capacity() >= frame.capacity()) {
            ((Buffer) frame).rewind();
            ((Buffer) lastFrame).clear();
            lastFrame.put(frame);
            hasLastFrame = true;
        }
        if (codec == null) {
            return;
        }
        try {
            // Waits up to 10 ms; with no free buffer the frame is dropped, but output is still
            // drained.
            int index = codec.dequeueInputBuffer(10_000);
            if (index >= 0) {
                Image image = codec.getInputImage(index);
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    fillYuv(frame, new ByteBuffer[]{planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer()},
                            new int[]{planes[0].getRowStride(), planes[1].getRowStride(), planes[2].getRowStride()},
                            new int[]{planes[0].getPixelStride(), planes[1].getPixelStride(), planes[2].getPixelStride()});
                } else {
                    // A codec without input images takes planar YUV 4:2:0 in its input buffer.
                    ByteBuffer input = codec.getInputBuffer(index);
                    // Y starts at 0, U at w*h and V at w*h*5/4; for 720x480 that is 0, 345,600 and
                    // 432,000.
                    fillYuv(frame, new ByteBuffer[]{input, plane(input, width * height), plane(input, width * height * 5 / 4)},
                            new int[]{width, width / 2, width / 2}, new int[]{1, 1, 1});
                }
                // The first frame of each fragment sets the zero point for its times.
                if (firstPresentationUs < 0) {
                    firstPresentationUs = presentationUs;
                }
                // One full 4:2:0 frame is w*h*3/2 bytes (518,400 for 720x480); a frame 33,333 µs
                // after the first is queued at 33,333.
                codec.queueInputBuffer(index, 0, width * height * 3 / 2, presentationUs - firstPresentationUs, 0);
            }
            drain(false);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to encode a frame", e);
        }
    }

    public ByteBuffer getLastFrameBuffer() {
        return hasLastFrame ? lastFrame : null;
    }

    public boolean hasLastFrameBuffer() {
        return hasLastFrame;
    }

    /**
     * Moves a start, relative to the generation, onto the frame grid (the first point not before
     * it, so a fragment never starts before the one it follows) and makes it absolute.
     */
    public long alignFragmentStart(long relativeUs) {
        long frameUs = TimeUnit.MILLISECONDS.toMicros(FrameRate.getFrameDurationMs(config.getFrameRate(), 100L));
        // With a 33 ms frame (33,000 µs), a start of 50,000 µs becomes ceil(1.52)*33,000 = 66,000,
        // while 33,000 stays as it is; the generation's start time is then added.
        return toAbsoluteTime((long) Math.ceil((double) relativeUs / frameUs) * frameUs);
    }

    public long toAbsoluteTime(long relativeUs) {
        return (config == null ? 0L : config.getStartTime(TimeUnit.MICROSECONDS)) + relativeUs;
    }

    /**
     * RGBA (as Bitmap.copyPixelsToBuffer writes it) to YUV 4:2:0 planes, given by their buffers,
     * row strides and pixel strides (Y, U, V).
     */
    private void fillYuv(ByteBuffer rgba, ByteBuffer[] planes, int[] rowStrides, int[] pixelStrides) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // The byte offset of the pixel in the RGBA buffer; pixels whose three colour bytes
                // would reach the buffer's end are skipped.
                int at = row * rowStride + col * pixelStride;
                if (at + 2 >= rgba.capacity()) {
                    continue;
                }
                int r = rgba.get(at) & 0xFF;
                int g = rgba.get(at + 1) & 0xFF;
                int b = rgba.get(at + 2) & 0xFF;
                // Integer BT.601 limited-range conversion: black gives Y 16 and white gives Y 235.
                planes[0].put(row * rowStrides[0] + col * pixelStrides[0], (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma comes from the top-left pixel of each 2x2 block, without averaging.
                if ((row & 1) == 0 && (col & 1) == 0) {
                    planes[1].put((row / 2) * rowStrides[1] + (col / 2) * pixelStrides[1], (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    planes[2].put((row / 2) * rowStrides[2] + (col / 2) * pixelStrides[2], (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    private static ByteBuffer plane(ByteBuffer buffer, int offset) {
        // duplicate leaves the input's position alone, and slice makes the offset the zero index
        // for the absolute puts.
        ByteBuffer plane = buffer.duplicate();
        ((Buffer) plane).position(offset);
        return plane.slice();
    }

    private void drain(boolean endOfStream) {
        while (true) {
            // Blocks up to 10 ms only at end of stream; otherwise it just takes whatever output is
            // ready.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10_000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The only track is added and the muxer started when the codec first reports its
                // format; until then, samples are dropped.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config buffers are not written as samples; the format passed to addTrack
                // carries that data.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (data != null && track >= 0 && !config && info.size > 0) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream || index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    private void finishFragment() {
        if (codec == null) {
            return;
        }
        try {
            // An empty buffer flagged end of stream tells the codec to flush; if none frees up
            // within 10 ms, draining still runs.
            int index = codec.dequeueInputBuffer(10_000);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
            // A muxer that never got a track was never started, so it is not stopped.
            if (track >= 0) {
                muxer.stop();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to finish the fragment " + outputPath, e);
        } finally {
            // Codec and muxer are released even when finishing throws.
            release();
        }
    }

    private void release() {
        if (codec != null) {
            // stop can throw from a failed state; this is ignored so release still runs.
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception ignored) {
            }
        }
        codec = null;
        muxer = null;
        track = -1;
        // Resetting the base makes the next fragment's times start at zero.
        firstPresentationUs = -1;
    }
}
