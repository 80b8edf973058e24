/* Stand-in written for this project: the FFmpeg libraries (avutil, avcodec, ...) that the recorder and player load; empty. */
