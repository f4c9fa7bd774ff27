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

class f {
    private final b_2 a;
    private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> f_3;
    private a_2 g;
    private final com.bumptech.glide.gifdecoder.GifDecoder b;
    private final Handler c;
    private boolean h;
    private boolean e = false;
    private boolean d = false;

    public interface b_2 {
        void b(int i);
    }

    f(b_2 callback, com.bumptech.glide.gifdecoder.GifDecoder frameSource, Handler handler, GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder,
            com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> requestBuilder) {
        // Without a handler, deliveries go to the main looper through c_2, so frame display and
        // frame release both run on the main thread.
        Handler handler1 = handler == null ? new Handler(Looper.getMainLooper(), new
                c_2()) : handler;
        this.a = callback;
        this.b = frameSource;
        this.c = handler1;
        this.f_3 = requestBuilder;
    }

    public f(Context context, b_2 callback, com.bumptech.glide.gifdecoder.GifDecoder frameSource, int width,
                       int height) {
        this(callback, frameSource, null, a(context, frameSource, width, height, Glide.get(context).getBitmapPool()));
    }

    private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap>
    a(Context context, com.bumptech.glide.gifdecoder.GifDecoder frameSource,
                        int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool diskCacheStrategy) {
        GifFrameResourceDecoder frameDecoder = new GifFrameResourceDecoder(diskCacheStrategy);
        GifFrameModelLoader frameModel = new GifFrameModelLoader();
        com.bumptech.glide.load.Encoder<com.bumptech.glide.gifdecoder.GifDecoder> signature = com.bumptech.glide.load.resource.NullEncoder.get();
        return Glide.with(context).using(frameModel, com.bumptech.glide.gifdecoder.GifDecoder.class).load(frameSource).as(Bitmap.class).sourceEncoder(signature).decoder(frameDecoder).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
    }

    public void a(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The transformation replaces the one on the builder and applies only to loads started
        // after this call.
        this.f_3 = this.f_3.transform(new com.bumptech.glide.load.Transformation[]{transformation});
    }

    /**
     * Starting also clears h, so frames that arrive after a restart are shown rather than
     * released.
     */
    public void a() {
        if (!this.d) {
            this.d = true;
            this.h = false;
            this.e();
        }
    }

    public void b() {
        this.d = false;
    }

    /**
     * Stopping first keeps e() from starting another load. h stays set so any frame still loading
     * is released when it arrives.
     */
    public void c() {
        this.b();
        if (this.g != null) {
            Glide.clear(this.g);
            this.g = null;
        }

        this.h = true;
    }

    public Bitmap d() {
        // This is null before the first frame arrives and after c().
        return this.g != null ? this.g.b() : null;
    }

    private void e() {
        // A load starts only while running and when no load is already in flight, so at most one
        // frame is ever pending.
        if (this.d && !this.e) {
            this.e = true;
            this.b.advance();
            // The frame is shown at the current uptime plus this.b.getNextDelay(), e.g. 5000 + 100 gives a
            // display time of 5100 ms.
            long targetTime = SystemClock.uptimeMillis() + this.b.getNextDelay();
            a_2 target = new a_2(this.c, this.b.getCurrentFrameIndex(), targetTime);
            // Each load gets a new d_2, and d_2 instances are equal only when their UUIDs match,
            // so no two loads share a signature.
            this.f_3.signature(new d_2()).into(target);
        }
    }

    void a(a_2 frame) {
        if (this.h) {
            // The frame arrived after clearing, so it is released instead of being shown.
            this.c.obtainMessage(c_2.b, frame).sendToTarget();
        } else {
            a_2 previous = this.g;
            this.g = frame;
            // The new frame becomes current before the old one is released, so d() never returns a
            // released bitmap. The release is posted and runs after this call returns.
            this.a.b(frame.b);
            if (previous != null) {
                this.c.obtainMessage(c_2.b, previous).sendToTarget();
            }

            // The in-flight flag must be cleared before e(), or e() would not start the next load.
            this.e = false;
            this.e();
        }
    }

    static class a_2 extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        private final Handler a;
        private final int b;
        private final long d;
        private Bitmap e;

        public a_2(Handler handler, int frameIndex, long targetTime) {
            this.a = handler;
            this.b = frameIndex;
            this.d = targetTime;
        }

        public Bitmap b() {
            return this.e;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
            // A display time already in the past makes the handler deliver the message as soon as
            // it can.
            this.e = resource;
            Message msg = this.a.obtainMessage(c_2.a, this);
            this.a.sendMessageAtTime(msg, this.d);
        }
    }

    private class c_2 implements Handler.Callback {
        public static final int a = 1;
        public static final int b = 2;

        @Override
        public boolean handleMessage(Message msg) {
            boolean result;
            // Only a shows a frame. b releases its target but still reports the message as
            // unhandled.
            if (msg.what == a) {
                a_2 target = (a_2) msg.obj;
                f.this.a(target);
                result = true;
            } else {
                result = false;
                if (msg.what == b) {
                    a_2 target = (a_2) msg.obj;
                    Glide.clear(target);
                }
            }
            return result;
        }
    }

    static class d_2 implements com.bumptech.glide.load.Key {
        private final UUID b;

        public d_2() {
            this(UUID.randomUUID());
        }

        d_2(UUID uuid) {
            this.b = uuid;
        }

        @Override
        public boolean equals(Object o) {
            boolean result;
            if (o instanceof d_2) {
                d_2 other = (d_2) o;
                result = other.b.equals(this.b);
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public int hashCode() {
            return this.b.hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest)
                throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
