package com.app.free.studio.libs;

import android.opengl.Matrix;

import java.util.Stack;

/**
 * Model, view and projection matrices shared by the GL effects, with a stack for the model
 * matrix. Used from the GL thread only.
 */
public final class MatrixHelper {
    private static float[] projMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] currMatrix = new float[16];
    private static final Stack<float[]> stack = new Stack<float[]>();

    // Kept so getViewParams can tell the size of the plane the camera looks at.
    private static float frustumWidth = 2.0f;
    private static float frustumHeight = 2.0f;
    private static float frustumNear = 1.0f;
    /**
     * By default, the camera sits at (0, 0, 1) looking at the origin. With the 2 x 2 frustum at
     * near 1, getViewParams gives a 2 x 2 plane at z 0.
     */
    private static float eyeX, eyeY, eyeZ = 1.0f;
    private static float targetX, targetY, targetZ;

    static {
        Matrix.setIdentityM(projMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(currMatrix, 0);
    }

    private MatrixHelper() {
    }

    /**
     * Resets the model matrix to identity and empties the stack.
     */
    public static void initStack() {
        stack.clear();
        Matrix.setIdentityM(currMatrix, 0);
    }

    public static void pushMatrix() {
        // The clone keeps the saved copy unchanged when currMatrix is rotated later.
        stack.push(currMatrix.clone());
    }

    /**
     * Restores the model matrix saved by the matching pushMatrix.
     */
    public static void popMatrix() {
        // Popping an empty stack throws EmptyStackException, so every pop needs an earlier push.
        currMatrix = stack.pop();
    }

    public static void rotate(float angle, float x, float y, float z) {
        // rotateM multiplies on the right, so the rotation applies in model space before the
        // earlier transforms.
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
            float upx, float upy, float upz) {
        eyeX = cx;
        eyeY = cy;
        eyeZ = cz;
        targetX = tx;
        targetY = ty;
        targetZ = tz;
        Matrix.setLookAtM(viewMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static void setProjectFrustum(float left, float right, float bottom, float top,
            float near, float far) {
        // The size and near distance are saved for getViewParams.
        frustumWidth = right - left;
        frustumHeight = top - bottom;
        frustumNear = near;
        Matrix.frustumM(projMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * Projection times view times the model matrix.
     */
    public static float[] getFinalMatrix() {
        float[] mvMatrix = new float[16];
        // The order matters: view times model first, then projection times that result.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, currMatrix, 0);
        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, mvMatrix, 0);
        // Every call returns new arrays, so callers may keep the result.
        return mvpMatrix;
    }

    /**
     * Width, height and depth (z) of the plane through the camera target that exactly fills the
     * view: the frustum's near-plane size scaled by the camera distance.
     */
    public static float[] getViewParams() {
        float dx = targetX - eyeX;
        float dy = targetY - eyeY;
        float dz = targetZ - eyeZ;
        // For example, an eye at z 3 with the target at z 0, near 1 and width 2 gives scale 3 and
        // a plane 6 wide.
        float scale = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / frustumNear;
        return new float[]{frustumWidth * scale, frustumHeight * scale, targetZ};
    }
}
