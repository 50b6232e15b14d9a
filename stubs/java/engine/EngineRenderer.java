// Stand-in for the game engine's renderer (native, not rebuilt here): it draws nothing; its
// GLSurfaceView's GL thread is where queueEvent work runs.
package engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * All three callbacks are empty, so surface creation and resizes set up no GL state.
 */
public class EngineRenderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
