/*
 * Draws one textured quad through a small GLES 2.0 program. init() compiles and links the shaders
 * and uploads the quad to a buffer object. bind() makes the program current. draw() sets the
 * matrix, sampler-unit and colour uniforms and points both attributes at either the buffer object
 * or the client-side copy. All three need the same current GL context, and init() must run once
 * before the others. draw() sets uniforms on whichever program is current, so bind() has to come
 * first.
 */
package com.evtatro.engine;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad from -1 to 1 in x and y at z = 0, drawn with its own shader program: the
 * texture on the given unit, multiplied by a colour. At the renderer's scale it covers the whole
 * view, scrolled as far as the launcher goes.
 */
class BackgroundLayer {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMvp;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform vec4 uColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;\n"
            + "}\n";
    /**
     * These attribute slots are bound before linking, so draw() can use these numbers without
     * asking the program for them.
     */
    private static final int POSITION = 0;
    private static final int TEX_COORD = 1;
    /**
     * Each vertex is five floats of four bytes, which is 20 bytes. The texture coordinates start
     * 12 bytes in, after x, y and z.
     */
    private static final int STRIDE = 5 * 4;
    /** x, y, z, u, v of a counter-clockwise triangle strip; v runs down as bitmap rows do. */
    private static final float[] QUAD = {
            -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f};

    /**
     * The buffer is direct and in native order because GL reads it from native memory. After put
     * the position sits at 20, the end of the data.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private int program;
    private int mvpHandle;
    private int textureHandle;
    private int colorHandle;
    private int vbo;
    /**
     * Shared by reference: whatever array is here at draw time is uploaded as uColor in RGBA
     * order. The white default leaves the texture unchanged.
     */
    float[] color = {1.0f, 1.0f, 1.0f, 1.0f};

    /** Builds the program and the vertex buffer in the current GL context. */
    void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        // Attribute locations only take effect if they are bound before glLinkProgram.
        GLES20.glBindAttribLocation(program, POSITION, "aPosition");
        GLES20.glBindAttribLocation(program, TEX_COORD, "aTexCoord");
        GLES20.glLinkProgram(program);
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvp");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vbo = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        // Rewinds from the 20 that put left. glBufferData reads from the buffer's position, so
        // without this nothing would remain to upload.
        vertices.position(0);
        // 20 floats at 4 bytes each make 80 bytes, uploaded once as static data.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, QUAD.length * 4, vertices, GLES20.GL_STATIC_DRAW);
        // Unbinding keeps later client-side attribute pointers from being read as offsets into
        // this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    void bind() {
        GLES20.glUseProgram(program);
    }

    /**
     * Draws the quad as a four-vertex triangle strip. textureUnit is a unit index, such as 0 for
     * GL_TEXTURE0, and the texture must already be bound on that unit.
     */
    void draw(float[] mvp, int textureUnit, boolean useVbo) {
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
        GLES20.glUniform1i(textureHandle, textureUnit);
        GLES20.glUniform4fv(colorHandle, 1, color, 0);
        if (useVbo) {
            // Each pointer call captures the buffer bound at that moment, so unbinding afterwards
            // still leaves both attributes reading the buffer object.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
            GLES20.glVertexAttribPointer(POSITION, 3, GLES20.GL_FLOAT, false, STRIDE, 0);
            GLES20.glVertexAttribPointer(TEX_COORD, 2, GLES20.GL_FLOAT, false, STRIDE, 3 * 4);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        } else {
            // Client-side pointers start at the buffer's position: 0 for x, y, z and 3 floats in
            // for u, v, both with the 20-byte stride.
            vertices.position(0);
            GLES20.glVertexAttribPointer(POSITION, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
            vertices.position(3);
            GLES20.glVertexAttribPointer(TEX_COORD, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        }
        GLES20.glEnableVertexAttribArray(POSITION);
        GLES20.glEnableVertexAttribArray(TEX_COORD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
