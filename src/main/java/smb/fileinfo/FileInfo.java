package smb.fileinfo;

import codec.ParsableStructure;

import codec.Writable;

/**
 * A file information level structure that can be decoded and encoded.
 */
public interface FileInfo extends ParsableStructure, Writable {

    /**
     * Level code that identifies which structure this is.
     */
    byte getInfoLevel();
}
