/*
 * A GPUImage filter whose fragment shader samples two textures: the frame being filtered, and a
 * second image bound on texture unit 3 through the inputImageTexture2 uniform. The second image
 * comes from a bitmap passed to setBitmap. If setFirstFilter was called before onInit, it comes
 * instead from an offscreen framebuffer that onDraw fills by running that first filter.
 * onOutputSizeChanged recreates the framebuffer and points textureId2 at its texture. onDestroy
 * releases whichever source was used, and setRotation sets how the second texture is sampled.
 */
package app.lut.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.lut.cube.FramebufferUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class TwoInputFilter extends GPUImageFilter {
    /**
     * Copies both coordinate attributes into varyings. onInit looks up inputTextureCoordinate2 by
     * name, so a custom vertex shader needs that attribute.
     */
    private static final String vertexShader = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\n \nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}";
    private GPUImageFilter firstFilter;
    /**
     * Unrotated full-texture coordinates, given to the first filter when it renders into the
     * framebuffer.
     */
    public static final float[] textureCoordinates = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private Bitmap bitmap;
    public int inputImageTexture2Location;
    /**
     * Coordinates for the first filter's pass, kept apart from the textureBuffer that onDraw
     * receives.
     */
    FloatBuffer textureCoordinateBuffer;
    /**
     * Coordinates for the second texture; each setRotation call swaps in a new buffer.
     */
    private ByteBuffer texCoordBuffer;
    /**
     * One-element arrays owned by this filter while a first filter is set, and null before
     * onOutputSizeChanged or after release.
     */
    int[] textureIds;
    /**
     * NO_TEXTURE means no second texture exists yet, and it is the only state in which setBitmap's
     * queued upload runs.
     */
    public int textureId2 = OpenGlUtils.NO_TEXTURE;
    public int texCoordLocation2;
    int[] framebufferIds;

    /**
     * Uses vertexShader, which forwards both coordinate sets to the fragment shader.
     */
    public TwoInputFilter(String fragmentShader) {
        this(vertexShader, fragmentShader);
    }

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Four bytes per float; onInit() fills this buffer from textureCoordinates.
        this.textureCoordinateBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Sets the second coordinates unrotated and unflipped, so texCoordBuffer is not null
        // before onInit.
        setRotation(Rotation.NORMAL, false, false);
    }

    /**
     * textureId2 is reset too, because it held the framebuffer texture that was just deleted.
     */
    private void releaseFramebuffers() {
        FramebufferUtils.deleteFramebuffers(this.textureIds, this.framebufferIds);
        this.textureId2 = OpenGlUtils.NO_TEXTURE;
        this.textureIds = null;
        this.framebufferIds = null;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Does nothing when there is no bitmap or it is already recycled. A GL texture already
     * uploaded from the bitmap is kept.
     */
    public void recycleBitmap() {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * Recycled bitmaps are ignored, and null only clears the field. The upload runs only while
     * textureId2 is NO_TEXTURE, so a later bitmap replaces the texture only after textureId2 is
     * set back to NO_TEXTURE.
     */
    public void setBitmap(final Bitmap newBitmap) {
        if (newBitmap == null || !newBitmap.isRecycled()) {
            this.bitmap = newBitmap;
            if (newBitmap != null) {
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        if (TwoInputFilter.this.textureId2 == OpenGlUtils.NO_TEXTURE && newBitmap != null && !newBitmap.isRecycled()) {
                            // Same unit that onDrawArraysPre() activates and points inputImageTexture2 at (unit
                            // index 3).
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                            // Passing NO_TEXTURE makes loadTexture create a new texture, and false
                            // leaves the bitmap unrecycled for the caller.
                            TwoInputFilter.this.textureId2 = OpenGlUtils.loadTexture(newBitmap, OpenGlUtils.NO_TEXTURE, false);
                        }
                    }
                });
            }
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] textureCoords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes hold four (s, t) pairs of 4-byte floats; flip() leaves position 0 for onDrawArraysPre().
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(textureCoords);
        floatBuffer.flip();
        this.texCoordBuffer = byteBuffer;
    }

    /**
     * Must be set before onInit and onOutputSizeChanged to take the framebuffer path, since both
     * check this field.
     */
    public void setFirstFilter(GPUImageFilter filter) {
        this.firstFilter = filter;
    }

    @Override
    public void onDestroy() {
        // With a first filter, textureId2 is the framebuffer texture and is freed with its
        // framebuffer; otherwise it is the uploaded bitmap texture.
        if (this.firstFilter != null) {
            releaseFramebuffers();
            this.firstFilter.destroy();
        } else {
            GLES20.glDeleteTextures(1, new int[]{this.textureId2}, 0);
            this.textureId2 = OpenGlUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The current binding is saved so the final pass draws to the caller's target rather than
        // to the default framebuffer.
        int[] oldFramebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFramebuffer, 0);
        if (this.firstFilter != null) {
            // If onOutputSizeChanged has not run yet, no framebuffer exists and the first filter
            // draws into the currently bound target.
            if (this.framebufferIds != null && this.framebufferIds.length > 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferIds[0]);
            }
            // The first filter gets the fixed textureCoordinateBuffer, not textureBuffer, so
            // rotation of the main input does not apply to its pass.
            this.firstFilter.onDraw(textureId, cubeBuffer, this.textureCoordinateBuffer);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFramebuffer[0]);
        // super.onDraw draws the frame and calls onDrawArraysPre just before the draw call, which
        // adds the second texture.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(this.texCoordLocation2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId2);
        // The sampler uniform takes the unit index 3, matching GL_TEXTURE3 bound above.
        GLES20.glUniform1i(this.inputImageTexture2Location, 3);
        // The buffer is rewound because glVertexAttribPointer reads from the buffer's current
        // position.
        this.texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation2, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are looked up by name after super.onInit(); the names must match the shader source.
        this.texCoordLocation2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        this.inputImageTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(this.texCoordLocation2);
        // Queues the upload again now that a program exists, for a bitmap that was set before
        // init.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            setBitmap(this.bitmap);
        }
        // Fills the first-filter coordinates once; position(0) rewinds the buffer after the put.
        this.textureCoordinateBuffer.put(textureCoordinates).position(0);
        if (this.firstFilter != null) {
            this.firstFilter.onInit();
            // Replaces the constructor's coordinates with a vertical flip for sampling the
            // framebuffer texture.
            setRotation(Rotation.NORMAL, false, true);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (this.firstFilter != null) {
            // The old framebuffer and texture are freed before a pair sized to the new output is
            // made.
            releaseFramebuffers();
            this.framebufferIds = new int[1];
            this.textureIds = new int[1];
            FramebufferUtils.createFramebuffers(width, height, 1, this.framebufferIds, this.textureIds);
            // Because textureId2 is no longer NO_TEXTURE, any later setBitmap upload is skipped on
            // this path.
            this.textureId2 = this.textureIds[0];
            // The first filter gets the same size so its pass covers the whole framebuffer.
            this.firstFilter.onOutputSizeChanged(width, height);
        }
    }
}
