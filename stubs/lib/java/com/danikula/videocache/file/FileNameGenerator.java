// Stand-in for com.danikula.videocache.file.FileNameGenerator (AndroidVideoCache), which is not
// served on Maven Central. A small stand-in written from the app's callers.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
