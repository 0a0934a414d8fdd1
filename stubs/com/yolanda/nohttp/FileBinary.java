/* Stand-in for the unserved NoHttp 1.0.x library (package com.yolanda.nohttp): only the members this app
   calls, doing their work on the Android framework. */
package com.yolanda.nohttp;

import java.io.File;

/**
 * A file sent as one part of a multipart/form-data request body.
 */
public class FileBinary {

    private final File file;

    public FileBinary(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
