/* Stand-in for tess-two's Android-only PNG codec library; on this machine Debian's leptonica brings its own codecs. */
