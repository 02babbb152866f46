/*
 * Builds and draws a flat grid of triangles covering the view, textured by one or two GL textures
 * and moved by twelve ripple slots. buildMesh fills client-side vertex and texture-coordinate
 * buffers. The constructor compiles the shader program and looks up its attribute and uniform
 * locations. draw uploads the matrix, spans, ripple data and ratio as uniforms and then issues the
 * triangles. Ripple slots live in a static list shared with touch input and across instances; with
 * autoRipple on and two textures, draw restarts a random slot once more than three seconds have
 * passed since the last.
 */
package com.app.free.studio.libs;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.app.free.studio.crop.GlUtils;
import com.app.free.studio.lockscreen.LockSettings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import java.util.Stack;

public final class WaveMesh {
  /**
   * Twelve slots are added at class load, and draw reads them by index 0 to 11.
   */
  public static RippleList ripples;

  static {
    // Ripple's constructor stores 0 as the start time, so until a slot is updated its age clamps
    // to 30 seconds in draw.
    ripples = new RippleList();
    ripples.ripples.add(new Ripple(0.5F, 0.5F, 0L));
    ripples.ripples.add(new Ripple(0.25F, 0.5F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.25F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.5F, 0L));
    ripples.ripples.add(new Ripple(0.25F, 0.5F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.25F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
    ripples.ripples.add(new Ripple(0.5F, 0.0F, 0L));
  }

  int programId;
  /**
   * Sent as the three-element u_Ratio; element 1 is set through setWaveStrength.
   */
  float[] ratioVec = {0.0F, 0.0F, 1.0F};
  /**
   * Same setting as the view's mirrored flag; when true, draw binds no second texture and spawns
   * no timed ripples.
   */
  boolean singleTexture;
  private int vertexCount = 0;
  private long lastSpawnTime = 0;
  private Random random = new Random();
  private boolean autoRipple;
  private int aPositionLoc;
  private int aTexCoorLoc;
  private int mvpLoc;
  private int widthSpanLoc;
  private int heightSpanLoc;
  private int ratioLoc;
  private int touchLoc;
  private int wavePowerLoc;
  private int textureLoc;
  private int blurTextureLoc;
  private int spawnSign = 1;
  private long currentTime;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;
  /**
   * buildMesh replaces this before the first draw.
   */
  private float widthSpan = 2.3166022F;
  private float heightSpan;
  /**
   * Cached across instances and GL contexts; only the compiled program has to be recreated per
   * context.
   */
  private static String vertexSource = null;
  private static String fragmentSource = null;

  public WaveMesh(GLSurfaceView view, int width, int height, float widthSpan, float depth, boolean autoRipple) {
    singleTexture = LockSettings.isGlWallpaperEnabled(view.getContext());

    this.autoRipple = autoRipple;

    buildMesh(width, height, widthSpan, depth);

    // Sources are fetched once per process, but createProgram runs for each instance, since a new
    // context holds no program.
    if (vertexSource == null || fragmentSource == null) {
      vertexSource = Native.getVis(view.getContext());
      fragmentSource = Native.getFis(view.getContext());
    }

    programId = GlUtils.ShaderFactory.createProgram(vertexSource, fragmentSource);

    // Lookups need the linked program, so they follow createProgram; a name the shader lacks
    // yields -1.
    aPositionLoc = GLES20.glGetAttribLocation(programId, "aPosition");
    aTexCoorLoc = GLES20.glGetAttribLocation(programId, "aTexCoor");

    mvpLoc = GLES20.glGetUniformLocation(programId, "uMVPMatrix");

    widthSpanLoc = GLES20.glGetUniformLocation(programId, "uWidthSpan");

    heightSpanLoc = GLES20.glGetUniformLocation(programId, "uHeightSpan");

    ratioLoc = GLES20.glGetUniformLocation(programId, "u_Ratio");

    touchLoc = GLES20.glGetUniformLocation(programId, "uTouch");

    wavePowerLoc = GLES20.glGetUniformLocation(programId, "u_wavePower");

    textureLoc = GLES20.glGetUniformLocation(programId, "sTexture");

    blurTextureLoc = GLES20.glGetUniformLocation(programId, "sBlurTexture");

    // Starts ages for slots 9 to 11 at random positions when the mesh is built.
    if (this.autoRipple && !this.singleTexture) {
      ripples.ripples.get(9).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());

      ripples.ripples.get(10).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());

      ripples.ripples.get(11).update(random.nextFloat(), random.nextFloat(), System.currentTimeMillis());
    }
  }

  public final void setAutoRipple(boolean enable) {
    this.autoRipple = enable;
  }

  public static void reset() {

  }

  /**
   * Example: width 1080 and height 1920 give rows = floor(48 * 1920 / 1080) + 2 = 87, vertexCount
   * = 48 * 87 * 6 = 25056 and 75168 floats. The two extra rows make the grid taller than
   * heightSpan, so it covers the view.
   */
  public final void buildMesh(int width, int height, float widthSpan, float depth) {
    int columns = 48;
    int rows = (int) ((float) (columns * height) / width);
    rows += 2;

    this.widthSpan = widthSpan;
    heightSpan = this.widthSpan * height / width;

    // Cells are squares one column wide, so rows have the same height.
    float gridSize = this.widthSpan / columns;
    vertexCount = columns * rows * 6;
    float[] vertices = new float[vertexCount * 3];
    int index = 0;

    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < columns; col++) {
        // x starts at -widthSpan/2, and y starts at half the grid height and steps down, which
        // centres the grid on the origin at z = depth.
        float x = -gridSize * 48.0F / 2.0F + col * gridSize;
        float y = rows * gridSize / 2.0F - row * gridSize;
        // Each cell emits two triangles, (x,y),(x,y-g),(x+g,y) and (x+g,y),(x,y-g),(x+g,y-g), as
        // 18 floats, so index advances by exactly 18 per cell.
        int i = index + 1;
        vertices[index] = x;
        int i2 = i + 1;
        vertices[i] = y;
        i = i2 + 1;
        vertices[i2] = depth;
        i2 = i + 1;

        vertices[i] = x;
        i = i2 + 1;
        vertices[i2] = y - gridSize;
        i2 = i + 1;
        vertices[i] = depth;
        i = i2 + 1;
        vertices[i2] = x + gridSize;
        i2 = i + 1;
        vertices[i] = y;
        i = i2 + 1;
        vertices[i2] = depth;

        i2 = i + 1;
        vertices[i] = x + gridSize;
        i = i2 + 1;
        vertices[i2] = y;
        i2 = i + 1;
        vertices[i] = depth;
        i = i2 + 1;
        vertices[i2] = x;
        i2 = i + 1;
        vertices[i] = y - gridSize;
        i = i2 + 1;
        vertices[i2] = depth;
        i2 = i + 1;

        vertices[i] = x + gridSize;
        i = i2 + 1;
        vertices[i2] = y - gridSize;
        index = i + 1;
        vertices[i] = depth;
      }
    }

    // glVertexAttribPointer reads these as client-side arrays on every draw, which on Android
    // requires direct, native-order buffers.
    ByteBuffer vertexBuf = ByteBuffer.allocateDirect(vertices.length << 2);
    vertexBuf.order(ByteOrder.nativeOrder());
    vertexBuffer = vertexBuf.asFloatBuffer();
    vertexBuffer.put(vertices);

    ((Buffer) vertexBuffer).position(0);

    // Two floats per vertex: rows * columns * 6 shifted left once is doubled.
    float[] texCoords = new float[rows * columns * 6 << 1];
    float stride = 1.0f / rows;

    index = 0;

    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < columns; col++) {
        // 0.020833334 is 1/48, one column in texture space, so u spans 0..1 across the grid; v
        // steps by 1/rows, in the same vertex order as above.
        float u = col * 0.020833334F;
        float v = row * stride;

        int i = index + 1;
        texCoords[index] = u;
        int i2 = i + 1;
        texCoords[i] = v;
        i = i2 + 1;
        texCoords[i2] = u;
        i2 = i + 1;
        texCoords[i] = v + stride;
        i = i2 + 1;
        texCoords[i2] = 0.020833334F + u;
        i2 = i + 1;
        texCoords[i] = v;

        i = i2 + 1;
        texCoords[i2] = 0.020833334F + u;
        i2 = i + 1;
        texCoords[i] = v;
        i = i2 + 1;
        texCoords[i2] = u;
        i2 = i + 1;
        texCoords[i] = v + stride;
        i = i2 + 1;
        texCoords[i2] = u + 0.020833334F;

        index = i + 1;
        texCoords[i] = v + stride;
      }
    }

    ByteBuffer texCoordBuf = ByteBuffer.allocateDirect(texCoords.length << 2);
    texCoordBuf.order(ByteOrder.nativeOrder());
    texCoordBuffer = texCoordBuf.asFloatBuffer();
    texCoordBuffer.put(texCoords);

    ((Buffer) texCoordBuffer).position(0);
  }

  public final void useProgram(boolean flag) {

    GLES20.glUseProgram(programId);
  }

  /**
   * Called on the GL thread, once per frame in the views that use it.
   */
  @SuppressLint("NewApi")
  public final void draw(int textureID, int blurTextureID, float[] matrix) {
    // The first call only records the time. Later calls respawn a ripple once more than 3000 ms
    // have passed, alternating slots 10 and 11 through spawnSign.
    if (autoRipple) {
      if (lastSpawnTime == 0L) {
        lastSpawnTime = System.currentTimeMillis();
      } else {
        currentTime = System.currentTimeMillis();

        long interval = currentTime - lastSpawnTime;
        if (interval > 3000) {

          lastSpawnTime = currentTime;

          if (!this.singleTexture) {
            Ripple ripple = ripples.ripples.get(this.spawnSign > 0 ? 10 : 11);

            float x = this.random.nextFloat();
            float y = this.random.nextFloat();
            ripple.update(x, y, System.currentTimeMillis());

            this.spawnSign = -this.spawnSign;
          }
        }
      }
    }

    GLES20.glUseProgram(programId);

    GLES20.glUniformMatrix4fv(mvpLoc, 1, false, matrix, 0);

    GLES20.glUniform1f(widthSpanLoc, widthSpan);

    GLES20.glUniform1f(heightSpanLoc, heightSpan);

    // Five floats per slot for twelve slots: x, y, age in seconds capped at 30, ten times the age,
    // and 0.06 plus age/4.95. Example: a ripple started 2 s ago gives 2, 20 and about 0.464.
    float[] touchData = new float[60];
    RippleList rippleList = ripples;
    int count = 12;
    long currentTime = System.currentTimeMillis();
    for (int i = 0; i < count; i++) {
      Ripple ripple = rippleList.ripples.get(i);

      float time = (currentTime - ripple.startTime) / 1000.0F;

      time = Math.min(time, 30.0F);

      touchData[i * 5] = ripple.x;
      touchData[i * 5 + 1] = ripple.y;
      touchData[i * 5 + 2] = time;
      touchData[i * 5 + 3] = (10.0f * time);
      touchData[i * 5 + 4] = (0.06f + time / 4.95f);
    }
    GLES20.glUniform1fv(touchLoc, 60, touchData, 0);

    GLES20.glUniform1fv(ratioLoc, this.ratioVec.length, this.ratioVec, 0);

    float wavePower = 0.32999998F;
    GLES20.glUniform1f(wavePowerLoc, wavePower);

    // Strides of 12 and 8 bytes are three and two floats, matching the tightly packed arrays from
    // buildMesh.
    GLES20.glVertexAttribPointer(aPositionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

    GLES20.glVertexAttribPointer(aTexCoorLoc, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);

    GLES20.glEnableVertexAttribArray(aPositionLoc);
    GLES20.glEnableVertexAttribArray(aTexCoorLoc);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

    // Unit 1 is bound only in two-texture mode, while the samplers below are set to units 0 and 1
    // either way.
    if (!this.singleTexture) {
      GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurTextureID);
    }

    GLES20.glUniform1i(textureLoc, 0);

    GLES20.glUniform1i(blurTextureLoc, 1);

    // vertexCount covers every triangle that buildMesh wrote.
    GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
  }

  public static final class RippleList {
    public Stack<Ripple> ripples = new Stack<>();
    public RippleList() {
    }
  }

  /**
   * One ripple slot: a normalized 0..1 position and a start time in milliseconds.
   */
  public static final class Ripple {
    public float x;
    public float y;
    public long startTime;

    public Ripple(float x, float y, long start) {
      this.x = x;
      this.y = y;
      this.startTime = 0;
    }

    /**
     * Restarts the slot, since draw measures its age from start.
     */
    public final void update(float x, float y, long start) {
      this.x = x;
      this.y = y;
      this.startTime = start;
    }
  }

  public static void unbindFramebuffer(int framebufferId) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
  }
}
