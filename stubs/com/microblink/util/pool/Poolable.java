// Stand-in for the barcode recognizer library.
package com.microblink.util.pool;

public interface Poolable {
    void reset();
    void destroy();
}
