/*
 * Feeds one channel of frames into a ViESurfaceRenderer shared by every VideoTask that renders to
 * the same SurfaceView. startRender finds or creates the renderer and registers the channel,
 * drawFrame copies each RGB 565 frame into the channel's buffer and triggers a repaint, and
 * stopRender removes the channel, dropping the renderer from the shared map once it has no
 * channels left.
 */
package info.emm.sdk;

import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class VideoTask {

    protected static String TAG = "video";
    /**
     * One renderer per surface, so tasks with different channel ids draw onto the same surface.
     */
    private static Map<SurfaceView, ViESurfaceRenderer> RENDERERS =
            new HashMap<SurfaceView, ViESurfaceRenderer>();
    public int _channelid = 0;
    protected SurfaceView _surface = null;
    private boolean _dorender = false;
    private ViESurfaceRenderer _renderer = null;
    private int _width = 0, _height = 0;

    public static void cleanUp() {
        RENDERERS.clear();
    }

    /**
     * data must hold at least width*height*2 bytes. Frames arriving before startRender or after
     * stopRender are dropped.
     */
    public void drawFrame(byte[] data, int width, int height) {
        if (_dorender) {
            if (_width != width || _height != height) {
                // A size change after the first frame clears the old buffer so CreateByteBuffer
                // allocates one at the new size; on the first frame both are zero and nothing is
                // cleared.
                if (_width != 0 || _height != 0) {
                    _renderer.CleanByteBuffer(_channelid);
                }
                _width = width;
                _height = height;
            }
            ByteBuffer byteBuffer = _renderer.CreateByteBuffer(_channelid, width, height);
            byteBuffer.clear();
            byteBuffer.put(data, 0, width * height * 2);
            _renderer.DrawByteBuffer(_channelid);
        }
    }

    public Bitmap cutPicture() {
        if (_renderer != null) {
            return _renderer.copyBitmap(_channelid);
        } else {
            return null;
        }
    }

    public void startRender(SurfaceView surface,
                            float left, float top, float right, float bottom, int zorder) {
        if (_renderer == null) {
            _surface = surface;
            if (RENDERERS.containsKey(surface)) {
                _renderer = RENDERERS.get(surface);
            } else {
                _renderer = new ViESurfaceRenderer(surface);
                if (surface.getHolder() != null) {
                    // Reads the surface size now instead of waiting for the holder's callback.
                    _renderer.surfaceCreated(surface.getHolder());
                }
                RENDERERS.put(surface, _renderer);
            }
        }

        _renderer.setChannel(_channelid, left, top, right, bottom, zorder);
        _dorender = true;
    }

    public void stopRender() {
        _dorender = false;
        if (_renderer.removeChannel(_channelid)) {
            RENDERERS.remove(_surface);
        }
        _surface = null;
        _renderer = null;
    }
}
