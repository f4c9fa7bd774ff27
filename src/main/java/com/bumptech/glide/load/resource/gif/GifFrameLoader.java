/*
 * Plays a GIF by loading its frames one at a time through a Glide request whose model is the GIF
 * decoder. start() calls loadNextFrame(), which advances the decoder and starts a request into a
 * new DelayTarget. When the bitmap arrives, the target posts itself for its display time, and the
 * handler then calls onFrameReady(). onFrameReady() makes the frame current, tells the callback,
 * posts the previous frame for release and loads the next one. isRunning, isLoadPending and
 * isCleared together gate this loop, and all frame delivery goes through the one handler.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

class GifFrameLoader {
    /**
     * Receives the index of each frame once that frame becomes current.
     */
    private final FrameCallback callback;
    private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder;
    /**
     * The frame on show. Its bitmap is held until a newer frame replaces it and the old one is
     * released through MSG_CLEAR, or until clear() runs.
     */
    private DelayTarget current;
    private final com.bumptech.glide.gifdecoder.GifDecoder gifDecoder;
    /**
     * Carries both delayed frames and release requests. A handler passed in must route MSG_DELAY
     * and MSG_CLEAR the way FrameLoaderCallback does, or frames are never shown.
     */
    private final Handler handler;
    /**
     * Set by clear(); while it is set, frames that arrive are released rather than shown.
     */
    private boolean isCleared;
    /**
     * Set when a frame load starts and reset only when onFrameReady() shows a frame.
     */
    private boolean isLoadPending = false;
    private boolean isRunning = false;

    public interface FrameCallback {
        void onFrameReady(int index);
    }

    GifFrameLoader(FrameCallback callback, com.bumptech.glide.gifdecoder.GifDecoder frameSource, Handler handler, GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder,
            com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
        // Without a handler, deliveries go to the main looper through FrameLoaderCallback, so frame
        // display and frame release both run on the main thread.
        this.callback = callback;
        this.gifDecoder = frameSource;
        this.handler = handler == null ? new Handler(Looper.getMainLooper(), new
                FrameLoaderCallback()) : handler;
        this.requestBuilder = requestBuilder;
    }

    public GifFrameLoader(Context context, FrameCallback callback, com.bumptech.glide.gifdecoder.GifDecoder frameSource, int width,
                       int height) {
        // Public entry point: it uses the main-looper handler and gives the frame decoder Glide's
        // shared bitmap pool.
        this(callback, frameSource, null, getRequestBuilder(context, frameSource, width, height, Glide.get(context).getBitmapPool()));
    }

    private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap>
    getRequestBuilder(Context context, com.bumptech.glide.gifdecoder.GifDecoder frameSource,
                        int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        GifFrameResourceDecoder frameDecoder = new GifFrameResourceDecoder(bitmapPool);
        GifFrameModelLoader frameModel = new GifFrameModelLoader();
        com.bumptech.glide.load.Encoder<com.bumptech.glide.gifdecoder.GifDecoder> sourceEncoder = com.bumptech.glide.load.resource.NullEncoder.get();
        // The same decoder object is the model for every frame. Memory caching is skipped and disk
        // caching is NONE, so no frame is stored, and override() decodes each frame at the given
        // width and height.
        return Glide.with(context).using(frameModel, com.bumptech.glide.gifdecoder.GifDecoder.class).load(frameSource).as(Bitmap.class).sourceEncoder(sourceEncoder).decoder(frameDecoder).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
    }

    public void setFrameTransformation(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The transformation replaces the one on the builder and applies only to loads started
        // after this call.
        this.requestBuilder = this.requestBuilder.transform(new com.bumptech.glide.load.Transformation[]{transformation});
    }

    /**
     * Starting also clears isCleared, so frames that arrive after a restart are shown rather than
     * released.
     */
    public void start() {
        // A repeated start() while running does nothing, so only one chain of frame loads runs at
        // a time.
        if (!this.isRunning) {
            this.isRunning = true;
            this.isCleared = false;
            this.loadNextFrame();
        }
    }

    public void stop() {
        // Only the flag changes. A frame already loading still arrives and is shown, and because
        // loadNextFrame() then sees isRunning false, no further load starts.
        this.isRunning = false;
    }

    /**
     * Stopping first keeps loadNextFrame() from starting another load. isCleared stays set so any
     * frame still loading is released when it arrives.
     */
    public void clear() {
        this.stop();
        if (this.current != null) {
            // Releases the shown frame's bitmap through Glide before the reference is dropped.
            Glide.clear(this.current);
            this.current = null;
        }

        this.isCleared = true;
    }

    public Bitmap getCurrentFrame() {
        // This is null before the first frame arrives and after clear().
        return this.current != null ? this.current.getResource() : null;
    }

    private void loadNextFrame() {
        // A load starts only while running and when no load is already in flight, so at most one
        // frame is ever pending.
        if (this.isRunning && !this.isLoadPending) {
            this.isLoadPending = true;
            // The decoder advances before the frame index and next delay are read, so both
            // describe the frame being loaded.
            this.gifDecoder.advance();
            // The frame is shown at the current uptime plus the decoder's next delay, e.g. 5000 + 100
            // gives a display time of 5100 ms.
            long targetTime = SystemClock.uptimeMillis() + this.gifDecoder.getNextDelay();
            DelayTarget target = new DelayTarget(this.handler, this.gifDecoder.getCurrentFrameIndex(), targetTime);
            // Each load gets a new FrameSignature, and signatures are equal only when their UUIDs
            // match, so no two loads share a signature.
            this.requestBuilder.signature(new FrameSignature()).into(target);
        }
    }

    /**
     * Called from FrameLoaderCallback when a MSG_DELAY message is delivered, at or after the
     * frame's display time.
     */
    void onFrameReady(DelayTarget frame) {
        if (this.isCleared) {
            // The frame arrived after clearing, so it is released instead of being shown.
            this.handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, frame).sendToTarget();
        } else {
            DelayTarget previous = this.current;
            this.current = frame;
            // The new frame becomes current before the old one is released, so getCurrentFrame()
            // never returns a released bitmap. The release is posted and runs after this call returns.
            this.callback.onFrameReady(frame.index);
            if (previous != null) {
                this.handler.obtainMessage(FrameLoaderCallback.MSG_CLEAR, previous).sendToTarget();
            }

            // The in-flight flag must be cleared before loadNextFrame(), or it would not start the
            // next load.
            this.isLoadPending = false;
            this.loadNextFrame();
        }
    }

    static class DelayTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        /**
         * Each target holds one frame: its index, its display time and, once loaded, its bitmap.
         * It posts itself to the handler when the bitmap is ready.
         */
        private final Handler handler;
        private final int index;
        private final long targetTime;
        private Bitmap resource;

        public DelayTarget(Handler handler, int frameIndex, long targetTime) {
            this.handler = handler;
            this.index = frameIndex;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return this.resource;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            // A display time already in the past makes the handler deliver the message as soon as
            // it can.
            this.resource = resource;
            Message msg = this.handler.obtainMessage(FrameLoaderCallback.MSG_DELAY, this);
            // sendMessageAtTime() counts in uptime, the same clock loadNextFrame() used for
            // targetTime.
            this.handler.sendMessageAtTime(msg, this.targetTime);
        }
    }

    private class FrameLoaderCallback implements Handler.Callback {
        /**
         * MSG_DELAY carries a DelayTarget to show; MSG_CLEAR carries one to release.
         */
        public static final int MSG_DELAY = 1;
        public static final int MSG_CLEAR = 2;

        @Override
        public boolean handleMessage(Message msg) {
            boolean result;
            // Only MSG_DELAY shows a frame. MSG_CLEAR releases its target but still reports the
            // message as unhandled.
            if (msg.what == MSG_DELAY) {
                DelayTarget target = (DelayTarget) msg.obj;
                // This runs on the handler's looper, so showing the frame and starting the next
                // load happen there too.
                GifFrameLoader.this.onFrameReady(target);
                result = true;
            } else {
                result = false;
                if (msg.what == MSG_CLEAR) {
                    DelayTarget target = (DelayTarget) msg.obj;
                    Glide.clear(target);
                }
            }
            return result;
        }
    }

    /**
     * Cache key that keeps each frame load distinct. updateDiskCacheKey() throws, and the request
     * that uses these keys has disk caching set to NONE.
     */
    static class FrameSignature implements com.bumptech.glide.load.Key {
        private final UUID uuid;

        public FrameSignature() {
            this(UUID.randomUUID());
        }

        /**
         * Package-private so a given UUID can be supplied, which makes equal signatures possible.
         */
        FrameSignature(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public boolean equals(Object o) {
            boolean result;
            if (o instanceof FrameSignature) {
                FrameSignature other = (FrameSignature) o;
                result = other.uuid.equals(this.uuid);
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public int hashCode() {
            return this.uuid.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest)
                throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
