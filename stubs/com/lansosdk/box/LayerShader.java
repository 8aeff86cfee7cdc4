package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the video engine's native library (JNI entry points of its shader, GL-state,
 * video-decoder and tempo helpers), which can't be had here. It hands out handles and neutral
 * results that let the engine's Java run: a program or uniform lookup returns a location, a frame
 * pass may begin, a decoder handle reports its end at once, the tempo processor passes samples
 * through, and mono 16-bit samples are widened to stereo.
 */
public final class LayerShader {

    private static final AtomicLong handles = new AtomicLong(1);

    private LayerShader() {
    }

    static long newHandle() {
        return handles.getAndIncrement();
    }

    // ---- frame and render passes: always ready to draw ----
    public static boolean begin(float red, float green, float blue, float alpha, int mode) {
        return true;
    }

    public static void begin() {
    }

    public static boolean beginDraw(float red, float green, float blue, float alpha, int mode) {
        return true;
    }

    public static boolean beginFrame(float red, float green, float blue, float alpha, int mode) {
        return true;
    }

    public static boolean beginPass(float red, float green, float blue, float alpha, int mode) {
        return true;
    }

    public static boolean beginRender(int red, int green, int blue, int alpha, int mode) {
        return true;
    }

    public static boolean ensureReady(float red, float green, float blue, float alpha, int mode) {
        return true;
    }

    public static boolean setupPass(int x, int y, int width, int height, int mode) {
        return true;
    }

    public static void clear(int red, int green, int blue, int alpha, int mode) {
    }

    public static void clear(float red, float green, float blue, float alpha, int mode) {
    }

    public static void end() {
    }

    public static void endDraw() {
    }

    public static void endFrame() {
    }

    public static void endPass() {
    }

    public static void endRender() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void drawArrays(int count) {
    }

    public static void finish() {
    }

    public static void flush() {
    }

    public static void init() {
    }

    public static void setup() {
    }

    public static void prepareContext() {
    }

    public static void release() {
    }

    public static void releaseContext() {
    }

    public static void useScreenCoordinates() {
    }

    // ---- programs and their attribute/uniform locations ----
    public static int createProgram(int type) {
        return (int) newHandle();
    }

    public static void releaseProgramHandler(int program) {
    }

    public static int getPostion(int program) {
        return 0;
    }

    public static int getTexCoord(int program) {
        return 1;
    }

    public static int getPMatrix(int program) {
        return 2;
    }

    public static int getTMatrix(int program) {
        return 3;
    }

    public static int getAlphaHandler(int program) {
        return 4;
    }

    public static int getRedHandler(int program) {
        return 5;
    }

    public static int getGreenHandler(int program) {
        return 6;
    }

    public static int getBlueHandler(int program) {
        return 7;
    }

    public static int cen1(int program) {
        return 8;
    }

    public static int cen2(int program) {
        return 9;
    }

    public static int cen3(int program) {
        return 10;
    }

    public static int cen4(int program) {
        return 11;
    }

    public static int cen5(int program) {
        return 12;
    }

    public static int cen6(int program) {
        return 13;
    }

    public static int cen7(int program) {
        return 14;
    }

    public static int cen8(int program) {
        return 15;
    }

    public static int cen9(int program) {
        return 16;
    }

    public static int cen10(int program) {
        return 17;
    }

    public static int cen11(int program) {
        return 18;
    }

    public static int cen12(int program) {
        return 19;
    }

    public static int cen13(int program) {
        return 20;
    }

    public static int cen14(int program) {
        return 21;
    }

    public static int cen15(int program) {
        return 22;
    }

    public static int cen16(int program) {
        return 23;
    }

    /** Filter programs (green matting, blend, and the two vertex-flip passes). */
    public static int gxo8() {
        return (int) newHandle();
    }

    public static int vxo1() {
        return (int) newHandle();
    }

    public static int vxo2() {
        return (int) newHandle();
    }

    public static int vf1() {
        return (int) newHandle();
    }

    public static int vf2() {
        return (int) newHandle();
    }

    // ---- video decoder handle: opens, and reports its end at once ----
    public static long fox1(String path) {
        return path == null ? 0 : newHandle();
    }

    public static boolean fox4(long handle) {
        return true;
    }

    public static void fox3(long handle) {
    }

    // ---- tempo processor: passes the samples through unchanged ----
    public static long st1() {
        return newHandle();
    }

    /** Returns the number of bytes left in samples: all of them, unchanged. */
    public static int st2(long handle, byte[] samples, float tempo, float rate, int length, int channels,
                          int bytesPerSample, int sampleRate) {
        return handle == 0 ? 0 : length;
    }

    public static void st3(long handle) {
    }

    /** Widens mono 16-bit samples to stereo: output holds 2 * length bytes. */
    public static void gxo7(byte[] output, byte[] input, int length) {
        for (int i = 0; i + 1 < length && 2 * i + 3 < output.length; i += 2) {
            output[2 * i] = input[i];
            output[2 * i + 1] = input[i + 1];
            output[2 * i + 2] = input[i];
            output[2 * i + 3] = input[i + 1];
        }
    }
}
