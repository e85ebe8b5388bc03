package com.elvalio.itelmobiledialer.video.utility;

/**
 * Turns the camera's frames (NV21, as the sensor gives them) upright and into the encoder's
 * colour format (NV12, YUV420SemiPlanar).
 */
public class ColorFormatAndRotationHandler {
    static int width, height;
    // Clockwise degrees, set by CameraController.
    public static int rotation;

    public static void configure(int height, int width) {
        ColorFormatAndRotationHandler.height = height;
        ColorFormatAndRotationHandler.width = width;
    }

    public static int turnedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public static int turnedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public static void convert(byte[] nv21, byte[] out) {
        int size = width * height, ow = turnedWidth();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[index(x, y, width, height, ow)] = nv21[y * width + x];
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int o = size + 2 * index(x, y, width / 2, height / 2, ow / 2), s = size + y * width + 2 * x;
                out[o] = nv21[s + 1];
                out[o + 1] = nv21[s];
            }
        }
    }

    // Where pixel (x, y) of a w x h plane lands once turned, in a plane ow wide.
    static int index(int x, int y, int w, int h, int ow) {
        switch (rotation) {
            case 90:
                return x * ow + h - 1 - y;
            case 180:
                return (h - 1 - y) * ow + w - 1 - x;
            case 270:
                return (w - 1 - x) * ow + y;
            default:
                return y * ow + x;
        }
    }
}
