// Stand-in for Fresco's native JPEG transcoder factory
// (com.facebook.imagepipeline.nativecode.NativeJpegTranscoderFactory), which needs Android .so files
// that do not load on the JVM. A small stand-in written from Fresco's callers:
// NativeImageTranscoderFactory finds this class by name and calls the public
// (int, boolean, boolean) constructor reflectively. It behaves as Fresco's Java
// SimpleImageTranscoderFactory. It stands in for the host's native library, not for app code.
package com.facebook.imagepipeline.nativecode;

import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

public class NativeJpegTranscoderFactory extends SimpleImageTranscoderFactory {

    public NativeJpegTranscoderFactory(
            int maxBitmapSize, boolean useDownSamplingRatio, boolean ensureTranscoderLibraryLoaded) {
        // Both flags are dropped; Fresco's factory passes them on to its native JPEG transcoder.
        super(maxBitmapSize);
    }
}
