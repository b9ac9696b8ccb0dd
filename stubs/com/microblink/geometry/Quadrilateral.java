// Stand-in for the barcode recognizer library.
package com.microblink.geometry;

public class Quadrilateral {}
