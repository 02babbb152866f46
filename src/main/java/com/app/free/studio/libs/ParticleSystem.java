package com.app.free.studio.libs;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Point particles whose motion the particle shader works out from each one's index and the
 * time; this side only holds the indices and how many particles are alive.
 */
public final class ParticleSystem {
    /**
     * A capacity of 0 draws nothing.
     */
    private final int capacity;
    private final FloatBuffer indexBuffer;
    private int count = 0;

    public ParticleSystem(int capacity) {
        this.capacity = capacity;
        float[] indices = new float[capacity];
        for (int i = 0; i < capacity; i++) {
            indices[i] = i;
        }
        // Uses 4 bytes per float in native order in a direct buffer, which is the form
        // glVertexAttribPointer reads from client memory.
        ByteBuffer buffer = ByteBuffer.allocateDirect(capacity * 4);
        buffer.order(ByteOrder.nativeOrder());
        indexBuffer = buffer.asFloatBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);
    }

    /**
     * Brings one more particle to life until all capacity slots are in use.
     */
    public void update() {
        // Grows by one per call and never shrinks. Once capacity is reached, further calls change
        // nothing.
        if (count < capacity) {
            count++;
        }
    }

    /**
     * Feeds the index of every particle to the renderer's a_Index attribute.
     */
    public void bindData(ParticleRenderer renderer) {
        int location = renderer.getIndexLocation();
        ((Buffer) indexBuffer).position(0);
        GLES20.glVertexAttribPointer(location, 1, GLES20.GL_FLOAT, false, 0, indexBuffer);
        GLES20.glEnableVertexAttribArray(location);
    }

    public void draw() {
        // Only the first count indices are drawn.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }
}
