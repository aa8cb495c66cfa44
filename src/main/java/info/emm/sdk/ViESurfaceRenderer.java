/*
 * Draws video frames from several channels onto one SurfaceView, each channel placed in a
 * fractional region of the surface and stacked by z-order. A caller registers a channel with
 * setChannel, gets a direct ByteBuffer from CreateByteBuffer, fills it with RGB 565 pixels and
 * calls DrawByteBuffer, which copies them into the channel's bitmap and repaints all channels in
 * ascending z-order. Surface callbacks keep viewRect in step with the surface size and clear each
 * channel's cached target rectangle. The channels map also serves as the lock for the sorted id
 * list.
 */
package info.emm.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViESurfaceRenderer implements SurfaceHolder.Callback {

    private static final String TAG = "videorender";

    /**
     * Per-channel state: the placement as fractions of the view (0 to 1, default the full view),
     * the frame bitmap with its pixel buffer, and the cached source and destination rectangles
     * used when drawing.
     */
    class RendererChannel {
        public RendererChannel(int channelid) {
            this.channelid = channelid;
        }
        public int channelid;
        public float left = 0.0f;
        public float top = 0.0f;
        public float right = 1.0f;
        public float bottom = 1.0f;
        public int zorder = 0;

        public Bitmap bitmap = null;
        public ByteBuffer byteBuffer = null;
        public Rect realSrc = new Rect();
        public Rect srcRect = new Rect();
        /**
         * Cached destination on the canvas; all zero means Draw must recompute it. Its own monitor
         * guards it against ResetScale calls from other threads.
         */
        private Rect scaleRect = new Rect();

        /**
         * Replaces the bitmap with a new RGB 565 one of the given size, sets the source rectangle
         * to the full frame and forces the target to be recomputed.
         */
        public Bitmap CreateBitmap(int width, int height) {
            // Only when this channel has no bitmap yet is the calling thread raised to display
            // priority; a failure to do so is ignored.
            if (bitmap == null) {
                try {
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                } catch (Exception e) {
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            srcRect.right = width;
            srcRect.bottom = height;
            ResetScale();
            return bitmap;
        }

        public void ResetScale() {
            synchronized (scaleRect) {
                scaleRect.left = 0;
                scaleRect.top = 0;
                scaleRect.bottom = 0;
                scaleRect.right = 0;
            }
        }

        /**
         * Copies the filled buffer into the bitmap and asks the renderer for a throttled repaint
         * of all channels.
         */
        public void DrawByteBuffer() {
            // Fields are read once into locals so a concurrent surfaceDestroyed that nulls them
            // cannot slip in between the check and the use.
            final ByteBuffer buffer = byteBuffer;
            final Bitmap target = bitmap;
            if (buffer != null && target != null) {
                // The caller's put leaves the position at the end, so rewind is needed for the
                // copy to read the whole frame from the start.
                buffer.rewind();
                target.copyPixelsFromBuffer(buffer);
                DrawBitmap(false);
            }
        }

        public void Draw(Canvas canvas) {
            synchronized (scaleRect) {
                // An empty scaleRect means the target area must be recomputed
                if (scaleRect.bottom == 0 || scaleRect.right == 0) {
                    scaleRect.left = 0;
                    scaleRect.top = 0;
                    scaleRect.bottom = 0;
                    scaleRect.right = 0;
                    final float srcWidth = srcRect.width();
                    final float srcHeight = srcRect.height();
                    Rect destRect = new Rect();
                    // Left and top are offset by the view's origin; right and bottom are fractions
                    // of the view size.
                    destRect.left = (int) (viewRect.left + left
                            * viewRect.width());
                    destRect.top = (int) (viewRect.top + top * viewRect.height());
                    destRect.right = (int) (right * viewRect.width());
                    destRect.bottom = (int) (bottom * viewRect.height());
                    final float dstWidth = destRect.width();
                    final float dstHeight = destRect.height();
                    float scale;
                    float imageWidth = dstWidth;
                    float imageHeight = dstHeight;

                    // Fit the source into the channel area keeping its aspect ratio
                    if (srcWidth / srcHeight > dstWidth / dstHeight) {
                        // Source relatively wider than the area: fill its width and centre the
                        // image vertically.
                        scale = destRect.width() / srcWidth;
                        imageHeight = scale * srcHeight;
                        scaleRect.left = destRect.left;
                        scaleRect.right = scaleRect.left + (int) dstWidth;
                        scaleRect.top = destRect.top
                                + (int) ((destRect.height() - imageHeight) / 2);
                        scaleRect.bottom = (int) (scaleRect.top + imageHeight);
                    } else {
                        // Source relatively taller: fill the height and centre horizontally. For
                        // example a 640x480 frame in a 1000x500 view at full placement gives scale
                        // 500/480, image width about 666.7, so scaleRect becomes left 166, right
                        // 832, top 0, bottom 500.
                        scale = destRect.height() / srcHeight;
                        imageWidth = scale * srcWidth;
                        scaleRect.left = destRect.left
                                + (int) ((destRect.width() - imageWidth) / 2);
                        scaleRect.right = (int) (scaleRect.left + imageWidth);
                        scaleRect.top = destRect.top;
                        scaleRect.bottom = scaleRect.top + (int) dstHeight;
                    }
                    realSrc.left = srcRect.left;
                    realSrc.top = srcRect.top;
                    realSrc.right = srcRect.right;
                    realSrc.bottom = srcRect.bottom;
                    // When the target lies wholly outside the view nothing is drawn.
                    if (scaleRect.left >= viewRect.right
                            || scaleRect.top >= viewRect.bottom
                            || scaleRect.right <= 0 || scaleRect.bottom <= 0) {
                        return;
                    }
                    // Clip against the view and crop the source accordingly
                    if (scaleRect.left < 0) {
                        // The off-view part is turned back into source pixels by dividing by
                        // scale; a scaleRect.left of -100 at scale 2 drops the first 50 source
                        // columns.
                        realSrc.left = (int) (-scaleRect.left / scale);
                        scaleRect.left = 0;
                    }
                    if (scaleRect.top < 0) {
                        realSrc.top = (int) (-scaleRect.top / scale);
                        scaleRect.top = 0;
                    }
                    if (scaleRect.right > viewRect.right) {
                        // The image width minus the overhang past the view's right edge, divided
                        // by scale, gives the new right edge in source pixels.
                        realSrc.right = (int) ((imageWidth - scaleRect.right + viewRect.right) / scale);
                        scaleRect.right = viewRect.right;
                    }
                    if (scaleRect.bottom > viewRect.bottom) {
                        realSrc.bottom = (int) ((imageHeight - scaleRect.bottom + viewRect.bottom) / scale);
                        scaleRect.bottom = viewRect.bottom;
                    }
                }
                // The cached rectangles are reused on every frame until ResetScale clears them.
                if (bitmap == null) {
                    Log.d(TAG, "null bitmap: " + srcRect);

                } else {
                    canvas.drawBitmap(bitmap, realSrc, scaleRect, null);
                }
                return;
            }
        }
    }

    /**
     * Surface size in pixels, set from surfaceCreated and surfaceChanged; every channel's
     * placement is relative to it.
     */
    private Rect viewRect = new Rect();
    /**
     * Time of the last repaint, used by DrawBitmap to allow at most one unforced repaint per 50
     * ms.
     */
    private long lastRenderTime = 0;
    private SurfaceHolder surfaceHolder;
    private Map<Integer, RendererChannel> channels = new HashMap<Integer, RendererChannel>();
    /**
     * Channel ids ordered by ascending zorder, so later ids paint over earlier ones.
     */
    private List<Integer> sortedChannelId = new ArrayList<Integer>();

    public ViESurfaceRenderer(SurfaceView view) {
        surfaceHolder = view.getHolder();
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Records the new surface size and clears every channel's cached target so the next Draw
     * recomputes it against that size.
     */
    private void changeDestRect(int dstWidth, int dstHeight) {
        viewRect.right = viewRect.left + dstWidth;
        viewRect.bottom = viewRect.top + dstHeight;

        for (Integer key : channels.keySet()) {
            RendererChannel channel = channels.get(key);
            if (channel != null) {
                channel.ResetScale();
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int in_width,
                               int in_height) {
        // Repaints at once with the new layout, subject to the 50 ms throttle.
        changeDestRect(in_width, in_height);
        DrawBitmap(false);
        Log.d(TAG, "ViESurfaceRender::surfaceChanged in_width:" + in_width
                + " in_height:" + in_height + " viewRect.left:" + viewRect.left
                + " viewRect.top:" + viewRect.top + " viewRect.right:"
                + viewRect.right + " viewRect.bottom:" + viewRect.bottom);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The canvas is locked only to learn the surface frame size; it is posted back without
        // drawing.
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            Rect dst = surfaceHolder.getSurfaceFrame();
            if (dst != null) {
                changeDestRect(dst.right - dst.left, dst.bottom - dst.top);
                Log.d(TAG, "ViESurfaceRender::surfaceCreated dst.left:"
                        + dst.left + " dst.top:" + dst.top + " dst.right:"
                        + dst.right + " dst.bottom:" + dst.bottom
                        + " viewRect.left:" + viewRect.left + " viewRect.top:"
                        + viewRect.top + " viewRect.right:" + viewRect.right
                        + " viewRect.bottom:" + viewRect.bottom);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Drops every channel's bitmap and buffer; the next CreateByteBuffer for a channel allocates
     * fresh ones.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "ViESurfaceRenderer::surfaceDestroyed");

        for (Integer key : channels.keySet()) {
            RendererChannel channel = channels.get(key);
            if (channel != null) {
                channel.bitmap = null;
                channel.byteBuffer = null;
            }
        }
    }

    /**
     * Returns the channel's pixel buffer, allocating it with its bitmap only when none exists, at
     * two bytes per pixel to match RGB 565 (640x480 gives 614400 bytes). If a bitmap exists the
     * size arguments are ignored, so a size change needs CleanByteBuffer first, as
     * VideoTask.drawFrame does. Returns null for an unknown channel.
     */
    public ByteBuffer CreateByteBuffer(int channelid, int width, int height) {
        RendererChannel channel = null;
        synchronized (channels) {
            channel = channels.get(channelid);
        }
        if (channel == null)
            return null;

        if (channel.bitmap == null) {
            channel.CreateBitmap(width, height);
            channel.byteBuffer = ByteBuffer.allocateDirect(width * height * 2);
        }
        return channel.byteBuffer;
    }

    /**
     * Forgets the channel's bitmap and buffer so the next CreateByteBuffer reallocates them; the
     * channel must already be registered.
     */
    public void CleanByteBuffer(int channelid) {
        RendererChannel channel;
        synchronized (channels) {
            channel = channels.get(channelid);
        }
        channel.bitmap = null;
        channel.byteBuffer = null;
    }

    public void DrawByteBuffer(int channelid) {
        RendererChannel channel = null;
        synchronized (channels) {
            channel = channels.get(channelid);
        }

        if (channel != null) {
            channel.DrawByteBuffer();
        }
    }

    /**
     * Repaints the whole surface: black background, then each channel in ascending zorder. Unless
     * force is set, calls within 50 ms of the last repaint return at once, so with frames every 10
     * ms only about one in five reaches the screen.
     */
    public void DrawBitmap(boolean force) {
        final long rightNow = System.currentTimeMillis();
        if (rightNow < lastRenderTime + 50 && !force)
            return;

        lastRenderTime = rightNow;
        // With no channels there is nothing to paint, so the surface is not locked.
        if (channels.isEmpty()) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            synchronized (channels) {
                for (Integer id : sortedChannelId) {
                    RendererChannel channel = channels.get(id);
                    if (channel != null) {
                        channel.Draw(canvas);
                    }
                }
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Creates or updates a channel's placement and z-order, then forces a repaint. A new channel
     * is appended to the id list, and the list is re-sorted whenever a channel is added or its
     * zorder changes.
     */
    public void setChannel(int channelid, float left, float top, float right,
                           float bottom, int zorder) {
        boolean sort = false;
        synchronized (channels) {
            RendererChannel channel = channels.get(channelid);
            if (channel == null) {
                channel = new RendererChannel(channelid);
                channel.zorder = zorder;
                channels.put(channelid, channel);
                sortedChannelId.add(channelid);
                sort = true;
            }
            if (channel != null) {
                channel.left = left;
                channel.top = top;
                channel.right = right;
                channel.bottom = bottom;
                // A new placement makes the cached target rectangle stale.
                channel.ResetScale();
                if (channel.zorder != zorder) {
                    channel.zorder = zorder;
                    sort = true;
                }
            }
            if (sort) {
                Collections.sort(sortedChannelId, new ZorderComparator());
            }
        }
        DrawBitmap(true);
    }

    /**
     * Returns true when no channels remain, which lets VideoTask drop the shared renderer.
     */
    public boolean removeChannel(int channelid) {
        synchronized (channels) {
            channels.remove(channelid);
            sortedChannelId.remove(Integer.valueOf(channelid));
        }
        return channels.isEmpty();
    }

    public Bitmap copyBitmap(int channelid) {
        Bitmap ret;
        synchronized (channels) {
            RendererChannel channel = channels.get(channelid);
            if (channel != null && channel.bitmap != null) {
                // An immutable copy is returned so later frames written into the channel's bitmap
                // do not change the caller's picture.
                ret = channel.bitmap.copy(Bitmap.Config.RGB_565, false);
            } else {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Orders channel ids by ascending zorder; ids with no channel compare equal. For zorders 2 and
     * 0 it returns 2, putting the zorder-0 channel first so it is painted underneath.
     */
    public class ZorderComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer id1, Integer id2) {
            RendererChannel channel1 = channels.get(id1);
            RendererChannel channel2 = channels.get(id2);
            if (channel1 != null && channel2 != null) {
                return channel1.zorder - channel2.zorder;
            } else {
                return 0;
            }
        }
    }
}
