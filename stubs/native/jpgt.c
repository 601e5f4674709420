/* Stand-in for tess-two's Android-only JPEG codec library; on this machine Debian's leptonica brings its own codecs. */
