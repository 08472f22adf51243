/*
 * Reads GL_MAX_TEXTURE_SIZE, which needs a current OpenGL ES 2 context, by building a throwaway
 * one. It initializes the default EGL display, picks an RGBA8888 ES2 config, and creates a context
 * and a 100x100 pbuffer surface. It makes them current, queries the limit, then unbinds and
 * destroys everything before returning the value.
 */
package image.decode;

import android.opengl.EGL14;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GlTextureLimit {

    public static int queryMaxTextureSize()
    {
        int[] version = new int[2];

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        egl.eglInitialize(display, version);

        int[] configAttributes = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE };

        int[] configsCount = new int[1];

        EGLConfig[] configs = null;

        // The first call passes no array, only to learn how many configs match. The second fills
        // an array of that size, and its first entry is used.
        egl.eglChooseConfig(display, configAttributes, null, 0, configsCount);

        int numConfig = configsCount[0];
        configs = new EGLConfig[numConfig];
        egl.eglChooseConfig(display, configAttributes, configs, numConfig, configsCount);

        EGLConfig config = configs[0];

        int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);

        int[] surfaceAttribs = { EGL10.EGL_WIDTH, 100, EGL10.EGL_HEIGHT, 100, EGL10.EGL_NONE };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);

        // The GL query below reads from whatever context is current on this thread, so binding
        // must come first.
        egl.eglMakeCurrent(display, surface, surface, context);

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Unbinding comes before destruction so the context and surface are not destroyed while
        // current.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return maxSize[0];
    }
}
