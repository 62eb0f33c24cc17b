/*
 * Creates and deletes OpenGL ES 2.0 framebuffers, each backed by an RGBA texture of the given size
 * that serves as its colour attachment. createFramebuffers fills the caller's two id arrays slot
 * by slot, so both arrays must hold at least framebufferCount entries. It unbinds the texture and
 * framebuffer after each pair that completes. deleteFramebuffers takes those same arrays back. A
 * GL context must be current on the calling thread for both calls.
 */
package app.lut.cube;

import android.opengl.GLES20;

public class FramebufferUtils {
    /**
     * 创建帧缓冲对象（FBO）和对应的纹理对象
     *
     * @param framebufferWidth 图像宽
     * @param framebufferHeight 图像高
     * @param framebufferCount 帧缓冲对象数目
     */
    public static void createFramebuffers(int framebufferWidth, int framebufferHeight,
        int framebufferCount, int[] framebufferIdOutputs, int[] textureIdOutputs) {
        for(int i = 0; i < framebufferCount; ++i) {
            //生成指定数量的帧缓冲对象
            GLES20.glGenFramebuffers(1, framebufferIdOutputs, i);
            // 生成指定数量的纹理对象
            GLES20.glGenTextures(1, textureIdOutputs, i);
            //将纹理对象与Texture2D绑定，对纹理对象进行设置和更改
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIdOutputs[i]);
            // Passing null allocates storage without contents, so the texture is only sized here
            // and gets filled by later rendering.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, framebufferWidth, framebufferHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering without mipmaps: a mipmap minifying filter would leave the texture
            // incomplete, because only level 0 is allocated.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamp-to-edge wrapping also lets non-power-of-two sizes work in ES 2.0 when no
            // mipmaps are used.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //帧缓冲对象绑定，对帧缓冲对象进行设置更改
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIdOutputs[i]);
            //将纹理对象关联到帧缓冲对象的某一首位上
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIdOutputs[i], 0);
            //检查framebuffer完整性
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                // On failure the current texture and framebuffer stay bound, and pairs created
                // earlier in the loop stay allocated.
                throw new RuntimeException("incomplete framebuffer");
            } else {
                // Binding 0 returns rendering to the default framebuffer, so callers must rebind a
                // framebuffer before drawing into it.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

    }

    /**
     * 删除纹理对象和帧缓冲对象
     *
     * @param textureIds 待删除的纹理对象
     * @param framebufferIds 待删除的帧缓冲对象
     */
    public static void deleteFramebuffers(int[] textureIds, int[] framebufferIds) {
        // A null array is skipped; every id in a non-null array is deleted, so each array must
        // hold only ids meant for release.
        if(textureIds != null) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }

        if(framebufferIds != null) {
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
        }

    }


}
