/*
 * Copies frames that a producer writes into a SurfaceTexture into a plain 2D texture owned by the
 * caller. It does this by drawing a quad with an external-OES sampler into a framebuffer that has
 * that texture as its colour attachment. The constructor issues GL calls, so it needs a current GL
 * context on the calling thread. SetTextureSize must run before DoRender, because it creates the
 * framebuffer and the projection matrix and sizes the SurfaceTexture's buffers. DoRender then
 * latches the newest frame and draws it, and UnInit frees the GL objects and resets their handles
 * to sentinel values.
 */
package com.bridetix;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.bridetix.common.ShaderHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TextureRender implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "TextureRender";

    /**
     * -1 means no texture exists. UnInit tests for this value.
     */
    private int m_iTextureOESId = -1;
    private SurfaceTexture m_cSurfaceTexture = null;
    /**
     * Created by SetTextureSize and -1 before that and after UnInit. DoRender binds it, so
     * SetTextureSize must run first.
     */
    private int m_iFBOId = -1;
    /**
     * Written in onFrameAvailable while holding this object's monitor.
     */
    private boolean m_bNeedUpdateTexture = false;
    private int m_iWidth;
    private int m_iHeight;

    private FloatBuffer  m_cPositionBuffer;
    private FloatBuffer  m_cTextureCoordBuffer;

    private float[] m_mViewMatrix = new float[16];
    private float[] m_mProjectionMatrix = new float[16];
    private float[] m_mModelMatrix = new float[16];
    private float[] m_mMVPMatrix = new float[16];
    /**
     * Refilled each frame from getTransformMatrix. It maps the quad's 0..1 texture coordinates
     * onto the part of the buffer that holds the image, including any flip or crop.
     */
    private float[] m_uSTMatrix = new float[16];

    private int m_iShaderProgramHandle;
    private int m_iMVPMatrixHandle;
    private int m_iSTMatrixHandle;
    private int m_iPostionHandle;
    private int m_iTextureCoordHandle;
    private int m_iTextureOESHandle;

    /**
     * With 4 bytes per float, the 18 position floats take 72 bytes and the 12 texture floats take
     * 48.
     */
    private final int m_iBytesPerFloat = 4;
    private final int POSITION_DATA_SIZE = 3;
    private final int TEXTURE_COORD_SIZE = 2;

    public TextureRender()
    {
        CreateOpenGLExternalOESTexutre();
        InitEnv();
        InitBuffer();
    }

    public final int GetTextureOESId() {
        return m_iTextureOESId;
    }

    public SurfaceTexture GetSurfaceTexture() {
        return m_cSurfaceTexture;
    }

    /**
     * The texture unit and the external target are bound before the parameter calls, because
     * glTexParameteri acts on whatever is currently bound. External OES textures allow only
     * NEAREST or LINEAR filtering and CLAMP_TO_EDGE wrapping, which is why these values are used.
     */
    private int CreateOpenGLExternalOESTexutre() {
        int[] texIds = new int[1];
        GLES20.glGenTextures(1, texIds, 0);
        m_iTextureOESId = texIds[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_iTextureOESId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);

        // Frames queued to this SurfaceTexture reach the texture name above only when
        // updateTexImage is called.
        m_cSurfaceTexture = new SurfaceTexture(m_iTextureOESId);
        m_cSurfaceTexture.setOnFrameAvailableListener(this);
        return m_iTextureOESId;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            m_bNeedUpdateTexture = true;
            Log.e(TAG, "Texture Render Frame OK!");
        }
    }

    private void InitEnv() {
        // Puts the eye at z=1 looking toward -z with +y up. After the model's -1 translation, the
        // quad's vertices at z=-1 sit at eye-space z=-3, which lies between the frustum's near
        // plane (1) and far plane (10).
        Matrix.setLookAtM(m_mViewMatrix, 0, 0.0f, 0.0f, 1.0f, 0f, 0f, -5.0f, 0f, 1.0f, 0.0f);

        String vertexShader = GetVertexShader();
        String fragmentShader = GetFragmentShader();

        int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_iShaderProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                new String[] {"a_Position",  "a_TexCoordinate"});

        m_iMVPMatrixHandle = GLES20.glGetUniformLocation(m_iShaderProgramHandle, "u_MVPMatrix");
        m_iSTMatrixHandle = GLES20.glGetUniformLocation(m_iShaderProgramHandle, "u_STMatrix");
        m_iPostionHandle = GLES20.glGetAttribLocation(m_iShaderProgramHandle, "a_Position");
        m_iTextureCoordHandle = GLES20.glGetAttribLocation(m_iShaderProgramHandle, "a_TexCoordinate");
        // glGetUniformLocation and glGetAttribLocation return -1 for names the linked program does
        // not expose.
        m_iTextureOESHandle = GLES20.glGetUniformLocation(m_iShaderProgramHandle, "u_Texture");
    }

    private void InitBuffer() {
        // Two counter-clockwise triangles that together form a square from -1 to 1 in x and y at
        // z=-1.
        final float[] PositionBuffer = {
                -1f, 1f, -1f,
                -1f, -1f, -1f,
                1f, 1f, -1f,

                1f, 1f, -1f,
                -1f, -1f, -1f,
                1f, -1f, -1f
        };

        // Each vertex pairs with the texture corner in the same place. The top-left vertex gets
        // (0,1) because GL's texture origin is bottom-left.
        final float[] TextureCoordinateBuffer = {
                0.f, 1.f,
                0.f, 0.f,
                1.f, 1.f,

                1.f, 1.f,
                0.f, 0.f,
                1.f, 0.f
        };

        // glVertexAttribPointer reads from native memory, so the buffers are direct and in native
        // byte order.
        m_cPositionBuffer = ByteBuffer.allocateDirect(PositionBuffer.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is rewound to 0 so that GL reads from the
        // first float.
        m_cPositionBuffer.put(PositionBuffer).position(0);

        m_cTextureCoordBuffer = ByteBuffer.allocateDirect(TextureCoordinateBuffer.length * m_iBytesPerFloat).order(ByteOrder.nativeOrder()).asFloatBuffer();
        m_cTextureCoordBuffer.put(TextureCoordinateBuffer).position(0);
    }

    /**
     * -1, 0 or null marks a released handle, so a second call releases nothing.
     */
    public void UnInit() {
        // The listener is cleared before release so that no frame callback reaches this object
        // afterwards. The caller's 2D texture is not deleted here. The GL deletions need the same
        // context that created the objects.
        int[] id = new int[1];
        if(null != m_cSurfaceTexture) {
            m_cSurfaceTexture.setOnFrameAvailableListener(null);
            m_cSurfaceTexture.release();
            m_cSurfaceTexture = null;
        }

        if(0 != m_iShaderProgramHandle) {
            GLES20.glDeleteProgram(m_iShaderProgramHandle);
            m_iShaderProgramHandle = 0;
        }

        if(-1 != m_iTextureOESId) {
            id[0] = m_iTextureOESId;
            GLES20.glDeleteTextures(1, id, 0);
            m_iTextureOESId  = -1;
        }

        if(-1 != m_iFBOId) {
            id[0] = m_iFBOId;
            GLES20.glDeleteFramebuffers(1, id, 0);
            m_iFBOId = -1 ;
        }
    }

    private String GetVertexShader()
    {
        return "uniform mat4 u_MVPMatrix; \n" +
                "uniform mat4 u_STMatrix;\n" +
                "attribute vec4 a_Position; \n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "varying vec2 v_TexCoordinate; \n" +
                "void main() \n" +
                "{ \n" +
                " v_TexCoordinate = (u_STMatrix * vec4(a_TexCoordinate, 0, 1)).xy;\n" +
                " gl_Position = u_MVPMatrix \n" +
                " * a_Position; \n" +
                "} \n";
    }

    private String GetFragmentShader()
    {
        // The extension directive has to come before any other statement, and it is what makes
        // samplerExternalOES available.
        return    "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float; \n" +
                "uniform samplerExternalOES u_Texture; \n" +
                "varying vec2 v_TexCoordinate; \n" +
                "void main() \n" +
                "{ \n" +
                " gl_FragColor = texture2D(u_Texture, v_TexCoordinate); \n" +
                "} \n";
    }

    /**
     * Needs a live SurfaceTexture, so it must not run after UnInit. Any earlier framebuffer is
     * deleted and replaced. The caller's texture is reallocated as 8-bit RGBA, so 1920x1080 takes
     * 8,294,400 bytes. No depth attachment is added.
     */
    public void SetTextureSize(int width, int height, int iUnityTextureId) {
        m_iWidth = width;
        m_iHeight = height;
        m_cSurfaceTexture.setDefaultBufferSize(width, height);
        final int[] FrameBufferId = new int[1];
        if(-1 != m_iFBOId) {
            FrameBufferId[0] = m_iFBOId;
            GLES20.glDeleteFramebuffers(1, FrameBufferId, 0);
            m_iFBOId = -1;
        }

        GLES20.glGenFramebuffers(1, FrameBufferId, 0);
        m_iFBOId = FrameBufferId[0];

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FrameBufferId[0]);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iUnityTextureId);
        // Passing null data allocates storage without filling it and drops whatever the texture
        // held before.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, iUnityTextureId, 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; the rest of the setup still runs.
        if (GLES20.GL_FRAMEBUFFER_COMPLETE != status)
        {
            Log.i(TAG, "Error: FrameBuffer Not complete");
        }
        else
        {
            Log.e(TAG, "FrameBuffer ok! id :" + m_iFBOId +  "texture2D:"+ iUnityTextureId);
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); // unbind current frame buffer
        // The viewport is global GL state. DoRender does not set it, so it relies on this value
        // still being in place.
        GLES20.glViewport(0, 0, width, height);
        // The frustum keeps y in ±1 at the near plane and widens x by the aspect ratio: 1920x1080
        // gives a ratio of about 1.78. A height of 0 makes the ratio infinite.
        float ratio = (float) width / height;
        final float left = - ratio;
        final float right = ratio;
        Matrix.frustumM(m_mProjectionMatrix, 0, left, right, -1.0f, 1.0f, 1f, 10.0f);
    }

    public void DoRender() {
        // Binding the framebuffer first sends the draw below into the caller's texture instead of
        // the default surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_iFBOId); // bind FBO
        // Latches the most recent queued frame into the OES texture. It has to run on the thread
        // whose context owns that texture.
        m_cSurfaceTexture.updateTexImage();
        m_cSurfaceTexture.getTransformMatrix(m_uSTMatrix);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |  GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(m_iShaderProgramHandle);

        Matrix.setIdentityM(m_mModelMatrix, 0);
        Matrix.translateM(m_mModelMatrix, 0, 0.0f, 0.0f, -1.0f);
        // The two multiplies build MVP = projection × view × model. The second multiply reuses
        // m_mMVPMatrix as both input and output.
        Matrix.multiplyMM(m_mMVPMatrix, 0, m_mViewMatrix, 0, m_mModelMatrix, 0);
        Matrix.multiplyMM(m_mMVPMatrix, 0, m_mProjectionMatrix, 0, m_mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(m_iMVPMatrixHandle, 1, false, m_mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(m_iSTMatrixHandle, 1, false, m_uSTMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_iTextureOESId);
        // Points the sampler at texture unit 0, where the OES texture was just bound.
        GLES20.glUniform1i(m_iTextureOESHandle, 0);

        m_cPositionBuffer.position(0);
        GLES20.glEnableVertexAttribArray(m_iPostionHandle);
        GLES20.glVertexAttribPointer(m_iPostionHandle, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false, 0, m_cPositionBuffer);

        m_cTextureCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(m_iTextureCoordHandle);
        GLES20.glVertexAttribPointer(m_iTextureCoordHandle, TEXTURE_COORD_SIZE, GLES20.GL_FLOAT, false, 0, m_cTextureCoordBuffer);

        // Six vertices make the two triangles set up in InitBuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); // unbind current frame buffer
        // glFinish blocks until the GPU has finished, so the caller's texture holds the new frame
        // when this returns.
        GLES20.glFinish();
    }
}
